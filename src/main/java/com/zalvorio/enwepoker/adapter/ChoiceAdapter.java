/*
 * Adapts a fixed array to the WheelView adapter interface. The count is the array length, and each
 * index is drawn as one centred TextView with 18sp text. There is no empty item, and observer
 * registration does nothing.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvorio.enwepoker.customview.WheelViewAdapter;

/**
 * Text items of a WheelView (ChoicePopup): one centred line per item, item.toString().
 */
public class ChoiceAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;

	public ChoiceAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new one is built.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		textView.setPadding(0, 12, 0, 12);
		// String.valueOf prints "null" for a null element instead of throwing.
		textView.setText(String.valueOf(items[index]));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No view is supplied for empty slots.
		return null;
	}

	// The items are fixed, so there is never a change to report.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
