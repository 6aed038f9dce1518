package com.zalvorio.enwepoker.customview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView. convertView is a recycled item view (from WheelRecycler) or null.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * View for the blank rows above the first and below the last item of a non-cyclic wheel;
	 * null gives a plain blank row.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
