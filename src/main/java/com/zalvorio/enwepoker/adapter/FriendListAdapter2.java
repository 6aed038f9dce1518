package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * 好友列表 (ContactFragment): the list comes sorted by initial with "#" last; the initial shows on
 * the first row of each letter, for the SideBar jumps.
 */
public class FriendListAdapter2 extends BaseListAdapter<Friend> {

	public FriendListAdapter2(Activity activity, List<Friend> items) {
		super(activity, items, R.layout.item_friend_list);
	}

	@Override
	public void convert(ViewHolder holder, Friend item) {
		int position = holder.getPosition();
		TextView letterView = holder.getView(R.id.txt_item_firstname);
		if (position == 0 || !TextUtils.equals(items.get(position - 1).getInitial(), item.getInitial())) {
			letterView.setVisibility(View.VISIBLE);
			letterView.setText(item.getInitial());
		} else {
			letterView.setVisibility(View.GONE);
		}
		// The remark, when set, stands for the nickname.
		holder.setText2(R.id.txt_friend_nickname, TextUtils.isEmpty(item.getRemark()) ? item.getNickname() : item.getRemark());
		holder.setText2(R.id.txt_friend_sign, item.getUserSig());
		imageLoader.displayImage(item.getIcon(), (ImageView) holder.getView(R.id.iv_friend_header),
				ImageOptions.create(R.mipmap.head_default));
	}

	/**
	 * First row whose initial starts with the letter, or -1.
	 */
	public int getPositionForLetter(char letter) {
		for (int i = 0; i < items.size(); i++) {
			String initial = items.get(i).getInitial();
			if (!TextUtils.isEmpty(initial) && initial.toUpperCase().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
