/*
 * Fills item_friend_list rows from Articles. The title goes in the name slot, the description in
 * the sign slot and the article image in the avatar slot. The time slot shows the article time.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.Article;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * 系统消息 (SystemMsgActivity), despite the name: image, title, description and time (seconds as
 * text) of each Article.
 */
public class FriendListAdapter extends BaseListAdapter<Article> {

	public FriendListAdapter(Activity activity, List<Article> items) {
		super(activity, items, R.layout.item_friend_list);
	}

	@Override
	public void convert(ViewHolder holder, Article item) {
		holder.setText2(R.id.txt_friend_nickname, item.getTitle());
		holder.setText2(R.id.txt_friend_sign, item.getDesc());
		TextView timeView = holder.getView(R.id.txt_friend_time);
		// Set visible on every bind; the same row layout also serves the other friend lists.
		timeView.setVisibility(View.VISIBLE);
		// The time is text in seconds. An empty value shows blank; otherwise it is multiplied to
		// milliseconds, so "90" becomes 90000 before formatting. A non-numeric value makes
		// Long.parseLong throw.
		timeView.setText(TextUtils.isEmpty(item.getTime()) ? "" : DateCardFormatUtils.formatDateOrTime(Long.parseLong(item.getTime()) * 1000));
		imageLoader.displayImage(item.getImage(), (ImageView) holder.getView(R.id.iv_friend_header),
				ImageOptions.create(R.mipmap.conversaction_system_icon));
	}
}
