/*
 * Binds group members into a list with letter section headers and optional role badges. The
 * constructor counts members with role 1 or 2 into adminCount. In modes other than 1, the list is
 * expected to start with those rows: they show a badge and no header, and the row at position
 * adminCount always starts the first letter section. Mode 1 shows no badges, starts headers at row
 * 0, and compares and shows initials exactly as stored; other modes compare them ignoring case and
 * show them in upper case. findPositionByLetter finds the first row for a letter, for use by a
 * jump index.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.customview.CircleCropTransformation;
import com.zalvorio.enwepoker.model.GroupMember;

import java.util.List;

public class GroupMemberAdapter extends BaseListAdapter<GroupMember> {

	private int mode;
	/**
	 * Counted only once, from the list given to the constructor; later changes to items do not
	 * update it.
	 */
	private int adminCount = 0;

	public GroupMemberAdapter(Activity activity, List<GroupMember> items,
			int mode) {
		super(activity, items, R.layout.item_group_member);
		this.mode = mode;
		for (GroupMember groupMember : items) {
			if (groupMember.getRole() == 1 || groupMember.getRole() == 2) {
				++adminCount;
			}
		}
	}

	@Override
	public void convert(ViewHolder holder, GroupMember member) {
		ImageView memberRole = (ImageView) holder.getView(R.id.iv_member_role);
		TextView memberTitle = (TextView) holder.getView(R.id.txt_member_title);
		if (mode != 1) {
			if (member.getRole() == 1) {
				memberRole.setVisibility(View.VISIBLE);
				memberRole.setImageResource(R.mipmap.group_admin);
				memberTitle.setVisibility(View.GONE);
			} else if (member.getRole() == 2) {
				memberRole.setVisibility(View.VISIBLE);
				memberRole.setImageResource(R.mipmap.group_ower);
				memberTitle.setVisibility(View.GONE);
			} else {
				memberRole.setVisibility(View.GONE);
				// For example, with two admins at rows 0 and 1, row 2 always shows its header. Row
				// 3 shows one only if its initial differs from row 2's, where "a" and "A" count as
				// the same.
				if (holder.getPosition() == adminCount) {
					memberTitle.setVisibility(View.VISIBLE);
					memberTitle.setText(member.getInitial().toUpperCase());
				} else {
					// Initials must be non-null, because they are dereferenced here and in
					// toUpperCase.
					String initial = items.get(holder.getPosition() - 1)
							.getInitial();
					if (initial.equalsIgnoreCase(member.getInitial())) {
						memberTitle.setVisibility(View.GONE);
					} else {
						memberTitle.setVisibility(View.VISIBLE);
						memberTitle.setText(member.getInitial().toUpperCase());
					}
				}
			}
		} else {
			memberRole.setVisibility(View.GONE);
			// In mode 1 there are no admin rows to skip, so the first section starts at row 0. "a"
			// and "A" count as different letters here.
			if (holder.getPosition() == 0) {
				memberTitle.setVisibility(View.VISIBLE);
				memberTitle.setText(member.getInitial());
			} else {
				String initial = items.get(holder.getPosition() - 1)
						.getInitial();
				if (initial.equals(member.getInitial())) {
					memberTitle.setVisibility(View.GONE);
				} else {
					memberTitle.setVisibility(View.VISIBLE);
					memberTitle.setText(member.getInitial());
				}
			}
		}
		// An empty icon sets the default image directly instead of asking Glide to load it.
		if (!TextUtils.isEmpty(member.getIcon())) {
			Glide.with(activity)
			.load(member.getIcon())
			.error(R.mipmap.head_default)
			.transform(new BitmapTransformation[] { new CircleCropTransformation(activity) })
			.into((ImageView) holder.getView(R.id.iv_member_header));
		}
		else{
			holder.setImageResource2(R.id.iv_member_header, R.mipmap.head_default);
		}
		holder.setText2(R.id.txt_member_nickname, member.getNickname());
	}

	/**
	 * Android requires the view type to lie between 0 and getViewTypeCount() - 1, so every role
	 * value must fit the type count the adapter reports.
	 */
	@Override
	public int getItemViewType(int position) {

		return items.get(position).getRole();
	}
	
	/**
	 * Compares the given character code with the upper-cased first character of each initial. For
	 * example, 'B' (66) returns the first row whose initial starts with "b" or "B", and -1 when
	 * there is none. An empty initial throws on charAt(0).
	 */
	public int findPositionByLetter(int letter) {
		for (int i = 0; i < getCount(); i++) {
			if (items.get(i).getInitial().toUpperCase().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}
}
