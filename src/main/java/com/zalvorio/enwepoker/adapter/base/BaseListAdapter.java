/*
 * Generic BaseAdapter for list screens. A subclass supplies one row layout and a convert method
 * that fills a row. getView gets a new or recycled row through ViewHolder.get, then calls convert
 * with the item at that position. The item list is kept by reference, so callers change it in
 * place and then notify the adapter.
 */
package com.zalvorio.enwepoker.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> items;
	protected Activity activity;
	private int layoutRes;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;
	protected LayoutInflater inflater;
	
	public BaseListAdapter(Activity activity,List<T> items,int layoutRes){
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		// The caller's list is stored as-is, so later additions or removals by the caller are what
		// getCount and getItem see.
		this.items = items;
		this.layoutRes = layoutRes;

		imageLoader = ImageLoader.getInstance();
		this.displayOptions = displayOptions;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id doesn't stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(activity, convertView, parent, layoutRes, position);
		convert(holder, getItem(position));
        // The returned view is the one the holder inflated or recovered, already filled by
        // convert.
        return holder.getConvertView();
	}
	
	public abstract void convert(ViewHolder holder, T item);
}
