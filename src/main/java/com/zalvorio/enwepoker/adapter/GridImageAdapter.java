/*
 * Feeds a GridView with one circular avatar per URL in the list it is given. For a newly inflated
 * row, getView finds the CircleImageView and has Glide load that position's URL into it, showing
 * head_default if the load fails. A recycled row is reused through the holder stored in its tag.
 * The URL list is kept by reference, and a null list yields an empty grid.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	private List<String> urls;

	public GridImageAdapter(Context context, List<String> urls) {
		super();
		this.context = context;
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = ImageOptions.create(R.mipmap.head_default);
		inflater = LayoutInflater.from(this.context);
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero items, so getView is never asked for a row.
		if (urls == null) {
			return 0;
		} else {
			return urls.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridImageViewHolder holder;
		if (convertView == null) {
			holder = new GridImageViewHolder();
			convertView = inflater.inflate(R.layout.item_grid_image, null);
			holder.icon = (CircleImageView)convertView
					.findViewById(R.id.iv_nick_icon);
			if (urls != null) {
				// The URL is read only while a new row is being inflated. Glide loads it
				// asynchronously.
				String userIcon = urls.get(position);
				Glide.with(context)
						.load(userIcon)
						.error(R.mipmap.head_default)
						.into(holder.icon);
			}
			// Storing the holder in the tag lets a recycled view be reused without another
			// findViewById.
			convertView.setTag(holder);
		} else {
			holder = (GridImageViewHolder) convertView.getTag();
		}

		return convertView;
	}

	class GridImageViewHolder {

		CircleImageView icon;

	}

}
