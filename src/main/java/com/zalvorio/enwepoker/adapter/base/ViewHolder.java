/*
 * Row helper for BaseListAdapter. A new row inflates the layout once and stores itself as the
 * view's tag, and a recycled row gets its holder back from that tag with the position updated.
 * Child views are found by id once and then served from a SparseArray cache. The setters return
 * the holder so calls can be chained.
 */
package com.zalvorio.enwepoker.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	private SparseArray<View> views;
	private View convertView;
	private Context context;
	private int layoutRes;
	private int position;

	public ViewHolder(Context context, ViewGroup parent, int layoutRes,int position) {
		this.context = context;
		this.layoutRes = layoutRes;
		this.position = position;
		views = new SparseArray<View>();

		convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		// The tag is what get() later casts back to a ViewHolder, so a recycled view must come
		// from this class.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutRes, position);
		} else {
			// On reuse the layoutRes argument isn't checked, so all rows of one adapter must share
			// one layout.
			holder = (ViewHolder)convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView (int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// The first lookup for an id searches the row's view tree. Later lookups hit the
			// cache.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * The id must name a TextView in this row's layout.
	 */
	public ViewHolder setText2(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource2(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

}
