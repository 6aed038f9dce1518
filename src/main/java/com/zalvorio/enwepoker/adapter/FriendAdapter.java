/*
 * Fills item_friend_list rows from UserInfo2 results. Each row gets the nickname, the user id and
 * the avatar, which is loaded from the icon URL with head_default passed to ImageOptions.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.UserInfo2;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * 用户搜索结果 (SearchFragment, SearchFriendActivity): avatar, nickname and ID; row clicks are
 * handled by the screens.
 */
public class FriendAdapter extends BaseListAdapter<UserInfo2> {

	public FriendAdapter(Activity activity, List<UserInfo2> items) {
		super(activity, items, R.layout.item_friend_list);
	}

	@Override
	public void convert(ViewHolder holder, UserInfo2 item) {
		holder.setText2(R.id.txt_friend_nickname, item.getNickname());
		// Prefixed, so user id 123 reads "ID: 123".
		holder.setText2(R.id.txt_friend_sign, "ID: " + item.getUserId());
		imageLoader.displayImage(item.getIcon(), (ImageView) holder.getView(R.id.iv_friend_header),
				ImageOptions.create(R.mipmap.head_default));
	}
}
