/*
 * A header-free contact list. Each row shows avatar, nickname, phone note, and an add or invite
 * label chosen by isMuted. A tap opens SayHiActivity with the friend uid, or an SMS composer to
 * the note number with a preset body.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.SayHiActivity;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.HashMap;
import java.util.List;

/**
 * 手机联系人适配器(简单)
 * 
 */
public class PhoneContactSimpleAdapter extends BaseListAdapter<Friend> {
	private int useCount = 0;
	private HashMap<Integer, Integer> firstPositionByType = new HashMap<Integer, Integer>();
	private FriendApi contactHelper = new FriendApi();

	public PhoneContactSimpleAdapter(Activity context, List<Friend> items) {
		super(context, items, R.layout.item_phone_contact);
	}

	@Override
	public void convert(ViewHolder holder, Friend item) {

		// 设置头像
		imageLoader.displayImage(item.getIcon(),
		// 填充头像图像
				(ImageView) holder.getView(R.id.iv_phone_contact_header),
				// 显示头像加载选项
				ImageOptions.create(R.mipmap.head_default));
		// 设置昵称
		holder.setText2(R.id.txt_phone_contact_nickname, item.getNickname());
		holder.setText2(R.id.txt_phone, item.getNote());
		// 添加头
		TextView titleView = (TextView) holder.getView(R.id.txt_item_title);
		// 不显示title
		titleView.setVisibility(View.GONE);
		TextView addView = (TextView) holder.getView(R.id.txt_phone_contact_add);
		// 当痞客否已经使用
		if (item.isMuted()) {
			// The listener below branches on the same isMuted flag, so the label always matches
			// the action.
			addView.setText(activity.getString(R.string.add));
		} else {
			addView.setText(activity.getString(R.string.invite));
		}

		// 监听
		addView.setOnClickListener(new SimpleContactClickListener(item));
	}

	private class SimpleContactClickListener implements View.OnClickListener {

		private Friend friend;

		public SimpleContactClickListener(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onClick(View v) {
			if (friend.isMuted()) {
				Bundle bundle = new Bundle();
				bundle.putString("fuid", friend.getFriendUid());
				ActivityNavigator.startActivity(activity, SayHiActivity.class, bundle);
			} else {
				// The note is used as the phone number. ACTION_SENDTO with an smsto: URI opens a
				// messaging app, and the body is prefilled through the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:" + friend.getNote());
				Intent intent = new Intent(
						android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", activity.getResources().getString(R.string.apply_content));
				activity.startActivity(intent);
			}
		}

	}

}
