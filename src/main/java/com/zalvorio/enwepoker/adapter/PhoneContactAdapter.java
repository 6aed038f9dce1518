/*
 * Lists phone contacts in two sections: isMuted contacts, whose button opens SayHiActivity, and
 * the rest, whose button opens an SMS composer. A section header or initial-letter header shows
 * only on the row whose position is recorded for it in the two maps. The first row drawn for a
 * section or letter claims that position. recountUseCount recounts the isMuted contacts shown in
 * the first header and clears both maps, so headers are assigned afresh after the list changes.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.zalvorio.enwepoker.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 手机联系人适配器
 * 
 */
public class PhoneContactAdapter extends BaseListAdapter<Friend> {
	private Context context;
	/**
	 * Count of isMuted items. It changes only in recountUseCount and fills the first section's
	 * header.
	 */
	private int useCount = 0;
	/**根据开类型头第一条的位置*/
	private HashMap<Integer, Integer> firstPositionByType = new HashMap<Integer, Integer>();
	/**根据首字母第一条的位置*/
	private HashMap<String, Integer> firstPositionByName = new HashMap<String, Integer>();

	/**
	 * Holds a format string taking the count. It is swapped for the plural resource when the count
	 * is not 1.
	 */
	private String alreadyUseText;
	private FriendApi contactHelper = new FriendApi();
	
	public PhoneContactAdapter(Activity context, List<Friend> items) {
		super(context, items, R.layout.item_phone_contact);
		this.context = context;
		alreadyUseText = context.getString(R.string.alread_contact_use);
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
		// The note holds the number that the invite SMS is sent to.
		holder.setText2(R.id.txt_phone, item.getNote());
		TextView titleView = (TextView) holder.getView(R.id.txt_item_title);
		TextView firstNameView = (TextView) holder.getView(R.id.txt_item_firstname);
		TextView addView = (TextView) holder.getView(R.id.txt_phone_contact_add);
			// 当痞客否已经使用
			if (item.isMuted()) {
				firstNameView.setVisibility(View.GONE);
				LogUtils.log("Log", "=============format_use====" + alreadyUseText);
				// 填充文本
				if (useCount == 1) {
					titleView.setText(String.format(alreadyUseText, useCount));
				}else{
					// Any count other than exactly 1, including 0, uses the plural format.
					alreadyUseText = context.getString(R.string.more_contact_use);
					titleView.setText(String.format(alreadyUseText, useCount));
				}

				// 判断是否同一类型的第一条
				if (firstPositionByType.get(1) != null
						&& !firstPositionByType.get(1).equals(
								holder.getPosition())) {
					// Key 1 marks the isMuted section. Only the row recorded there shows the
					// header; if nothing is recorded yet, this row claims it.
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setVisibility(View.VISIBLE);
					// 推入集合
					firstPositionByType.put(1, holder.getPosition());
				}
				addView.setBackgroundResource(R.drawable.btn_yellow_bg);
				addView.setTextColor(activity.getResources().getColor(R.color.item_grey_color));
				addView.setText(R.string.add_phone_friend_add);
			} else {
				// 手机联系人判断前一条的值是不是和现在同一类型
				if (firstPositionByType.get(2) != null
						&& !firstPositionByType.get(2).equals(
								holder.getPosition())) {
					// Key 2 marks the other section. Inside it, a letter header shows when no row
					// holds that initial yet, or when this row is the one recorded for it.
					titleView.setVisibility(View.GONE);
					if (firstPositionByName.get(item.getInitial()) == null
							|| holder.getPosition() == firstPositionByName
									.get(item.getInitial())) {
						firstNameView.setVisibility(View.VISIBLE);
						firstNameView.setText(item.getInitial());
						firstPositionByName.put(item.getInitial(),
								holder.getPosition());
					} else {
						firstNameView.setVisibility(View.GONE);
					}
					} else {
						// 添加头
						titleView.setText(R.string.contact_no_use);
						// The row that opens the second section also always shows its initial and
						// records itself for that letter.
						firstNameView.setVisibility(View.VISIBLE);
						
						firstNameView.setText(item.getInitial());
						firstPositionByName.put(item.getInitial(),
								holder.getPosition());
						
					titleView.setVisibility(View.VISIBLE);
					// 推入集合
					firstPositionByType.put(2, holder.getPosition());
				}
				addView.setBackgroundResource(R.mipmap.btn_add_friend);
				addView.setTextColor(activity.getResources().getColor(R.color.item_main_head_color));
				addView.setText(R.string.add_phone_friend_invide);
			}

		// 监听
		addView.setOnClickListener(new PhoneContactClickListener(item));
	}

	/**
	 * 重新获取使用电话号码数
	 */
	public void recountUseCount() {
		// Must run after items change, because useCount and both header maps depend on the list
		// contents and order.
		useCount = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isMuted()) {
				useCount++;
			}
		}

		firstPositionByType.clear();
		firstPositionByName.clear();
		// 刷新适配器
		this.notifyDataSetChanged();
	}

	/**
	 * 添加或邀请按钮点击事件
	 */
	private class PhoneContactClickListener implements View.OnClickListener {
		private Friend friend;
		
		public PhoneContactClickListener(Friend friend) {
			this.friend = friend;
		}

		@Override
		public void onClick(View v) {
			// isMuted contacts open SayHiActivity with the friend uid under "fuid". The others get
			// an smsto: intent to the note number with the apply_content text.
			if (friend.isMuted()) {
				Bundle bundle = new Bundle();
				bundle.putString("fuid", friend.getFriendUid());
				ActivityNavigator.startActivity(activity, SayHiActivity.class, bundle);
			} else {
				Uri smsToUri = Uri.parse( "smsto:"+friend.getNote());  
				Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );  
				intent.putExtra( "sms_body", activity.getResources().getString(R.string.apply_content));  
				activity.startActivity( intent );
			}
		}
	}

	/**
	 * 根据首字母查找第一条的位置
	 * 
	 * @param index
	 *            首字母的字符值
	 * @return 位置，找不到时返回-1
	 */
	public int findPositionByLetter(int index) {
		// Compares the upper-cased first character of each initial to index, so 'B' (66) finds the
		// first initial starting with b or B. Each initial must be non-empty.
		for (int i = 0; i < getCount(); i++) {
			if(items.get(i).getInitial().toUpperCase().charAt(0) == index) {
				return i;
			}
		}
		return -1;
	}
}
