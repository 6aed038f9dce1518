/*
 * A two-cell grid adapter. getCount comes from ICONS, and each position pairs an icon with a label
 * string. getItem returns the label text, and rows reuse inflated item_grid_cell views.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

/**
 * Cells of the chat "more" grid (ChatActivity): position 0 the album, 1 the camera.
 */
public class MoreGridAdapter extends BaseAdapter {
	/**
	 * ICONS and LABELS pair by index. The count comes from ICONS, so LABELS must be at least as
	 * long.
	 */
	private static final int[] ICONS = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_camera};
	private static final int[] LABELS = {R.string.picker_title, R.string.layout_take_photo};
	private Activity activity;

	public MoreGridAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resolved label text, not the resource id.
		return activity.getString(LABELS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no view to recycle; a reused view just has its icon and text
		// replaced.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_grid_cell, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_grid_cell)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.txt_grid_cell)).setText(LABELS[position]);
		return convertView;
	}
}
