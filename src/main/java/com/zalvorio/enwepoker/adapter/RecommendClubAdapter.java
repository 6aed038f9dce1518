/*
 * Binds recommended clubs to the same row layout that the club list uses. Rows are grouped by each
 * group's remark string, which also serves as the header text, and a header is shown wherever the
 * remark differs from the previous row's. Each row shows name, area, member count, a Glide-loaded
 * icon, tag chips and a join button that is always visible. Tapping join calls openGroupApply,
 * which opens GroupApplyActivity for that group.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.GroupApplyActivity;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendClubAdapter extends BaseListAdapter<Group> {

	public RecommendClubAdapter(Activity activity, List<Group> items) {
		super(activity, items, R.layout.item_recommend_club_layout);
	}
	
	@Override
	public void convert(ViewHolder holder, final Group group) {
		TextView txtGroupTitle = (TextView) holder.getView(R.id.txt_group_list_title);
		// The remark is used both as the section label and as the grouping key.
		String type = group.getRemark();
		if (holder.getPosition() == 0) { // 第一条
			txtGroupTitle.setVisibility(View.VISIBLE);
		} else {

			// TextUtils.equals treats two null remarks as equal. For example, remarks ["Hot",
			// "Hot", "Nearby"] show headers on row 0 and row 2 only, so equal remarks must be
			// adjacent in the list.
			if (TextUtils.equals(items.get(holder.getPosition() - 1).getRemark(), type)) {
				txtGroupTitle.setVisibility(View.GONE);
			} else {
				txtGroupTitle.setVisibility(View.VISIBLE);
			}
		}
		// The text is set on every row, including rows whose header is hidden, so a recycled view
		// never keeps a stale label.
		txtGroupTitle.setText(type);
		holder.setText2(R.id.txt_group_list_name, group.getName());
		holder.setText2(R.id.txt_group_lis_address, group.getArea());
		holder.setText2(R.id.txt_people_num,
				group.getMemberNum() + "/" + group.getMaxNum());
		CircleImageView imgHead = (CircleImageView) holder.getView(R.id.iv_group_header);
		Glide.with(activity)
		.load(group.getIcon())
		.error(R.mipmap.group_create_head_default)
		.into(imgHead);
		
		LinearLayout mLinearLayout = (LinearLayout) holder.getView(R.id.ll_group_list_tags);
		ArrayList<String> noSysTags = group.getNoSysTags();
		ArrayList<String> sysTags = group.getSysTags();
		// Old chips are cleared first because the row view is recycled; otherwise tags would pile
		// up on every bind.
		mLinearLayout.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A single LayoutParams with a 3 dp left margin is shared by every chip in the row.
		lp.leftMargin = DensityUtils.dp2px(activity, 3.0F);
		// A null tag list is skipped. Non-system tags come before system tags.
		if (group.getNoSysTags() != null) {
			for (String tag : noSysTags) {
				TextView mkdFormSignText = new TextView(activity);
				mkdFormSignText.setLayoutParams(lp);
				mkdFormSignText.setText(tag);
				mkdFormSignText.setGravity(android.view.Gravity.CENTER);
				mkdFormSignText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				mkdFormSignText.setTextColor(0xff666666);
				mkdFormSignText.setBackgroundResource(R.drawable.sign_bg);
				mLinearLayout.addView(mkdFormSignText);
			}
		}
		if (group.getSysTags() != null) {
			for (String tag : sysTags) {
				TextView mkdFormSignText = new TextView(activity);
				mkdFormSignText.setLayoutParams(lp);
				mkdFormSignText.setText(tag);
				mkdFormSignText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				mkdFormSignText.setTextColor(0xff666666);
				mkdFormSignText.setGravity(android.view.Gravity.CENTER);
				mkdFormSignText.setBackgroundResource(R.drawable.sign_bg);
				mLinearLayout.addView(mkdFormSignText);
			}
		}
		TextView join = (TextView) holder.getView(R.id.txt_add_club);
		// Visibility is reset on every bind because this layout's join button may have been hidden
		// by another adapter's mode.
		join.setVisibility(View.VISIBLE);
		// Both branches restyle the button, since a recycled row keeps the previous group's look.
		if (group.isIn()) {
			join.setText(R.string.ready_club_add);
			join.setBackgroundResource(R.drawable.btn_translate_bg);
			join.setTextColor(Color.parseColor("#999999"));
		} else {
				join.setEnabled(true);
				join.setText(R.string.club_add);
				join.setTextColor(Color.parseColor("#151515"));
				join.setBackgroundResource(R.drawable.btn_yellow_bg);
		}
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGroupApply(group);
			}
		});
		TextView txt_game_num = (TextView) holder.getView(R.id.txt_game_num);
	}
	
	/**
	 * Every tap opens the apply screen with the group id and the "hotGroupActivity" flag, whether
	 * or not the user has already joined.
	 */
	private void openGroupApply(Group group) {
		
			Bundle bundle = new Bundle();
			bundle.putString("", group.getGroupId());
			bundle.putString("flag", "hotGroupActivity");
			ActivityNavigator.startActivity(activity, GroupApplyActivity.class, bundle);
		
	}
}
