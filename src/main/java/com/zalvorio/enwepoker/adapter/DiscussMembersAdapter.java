/*
 * Binds group members to grid cells. A member with a uid gets its avatar loaded from its icon and
 * its nickname shown. A member with no uid gets the add-member icon and blank text.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * 讨论组成员 (DiscussDetailActivity grid): avatar and nickname; the trailing empty member (no uid)
 * is the "invite member" cell.
 */
public class DiscussMembersAdapter extends BaseListAdapter<GroupMember> {

	public DiscussMembersAdapter(Activity activity, List<GroupMember> items) {
		super(activity, items, R.layout.item_grid_cell);
	}

	@Override
	public void convert(ViewHolder holder, GroupMember item) {
		ImageView headView = holder.getView(R.id.iv_grid_cell);
		// The null uid marks the invite cell.
		if (item.getUid() == null) {
			// Cancels any avatar load still running for this recycled view, so that load cannot
			// later replace the add icon.
			imageLoader.cancelDisplayTask(headView);
			headView.setImageResource(R.mipmap.add_group_member);
			holder.setText2(R.id.txt_grid_cell, "");
		} else {
			imageLoader.displayImage(item.getIcon(), headView, ImageOptions.create(R.mipmap.head_default));
			holder.setText2(R.id.txt_grid_cell, item.getNickname());
		}
	}
}
