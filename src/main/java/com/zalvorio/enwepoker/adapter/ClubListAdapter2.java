/*
 * Binds club records to rows of a club list, with a section header shown only where a group's
 * unread-count value, used here as a category code from 1 to 5, differs from the previous row's.
 * Each row shows name, area, member count, a Glide-loaded icon, tag chips built at bind time, a
 * join button and a table count looked up in the gameTables map by group id. The mode string
 * steers the row: "2" hides every header, "0" hides the join button, and "1" or "2" decide what
 * tapping join opens. refresh re-binds every row after the caller changes the items or the map.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.GroupApplyActivity;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClubListAdapter2 extends BaseListAdapter<Group> {

	private ImageLoader imageLoader5;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions3;
	/**
	 * Compared with "0", "1" and "2" through mode.equals in convert and openGroupApply, so it must
	 * not be null.
	 */
	private String mode;
	/**
	 * Maps a group id to that group's tables; it may be null, and then every row hides the table
	 * count.
	 */
	private HashMap<String, ArrayList<GameTable>> gameTables;

	public ClubListAdapter2(Activity activity, List<Group> items,HashMap<String, ArrayList<GameTable>> gameTables, String mode) {
		super(activity, items, R.layout.item_recommend_club_layout);
		imageLoader5 = ImageLoader.getInstance();
		displayOptions3 = ImageOptions.create(R.mipmap.group_create_head_default);
		this.mode = mode;
		this.gameTables = gameTables;
	}
	
	@Override
	public void convert(ViewHolder holder, final Group group) {
		TextView txtGroupTitle = (TextView) holder.getView(R.id.txt_group_list_title);
		// Although read from getUnreadCount, the value is treated as a category code. Codes
		// outside 1 to 5 never call setText, so a recycled header keeps the text of the row it
		// last showed.
		int type = group.getUnreadCount();
		// The first row always starts a section, so its header is hidden only in mode "2".
		if (holder.getPosition() == 0) { // 第一条
			if (mode.equals("2")) {
				txtGroupTitle.setVisibility(View.GONE);
			}else {
				txtGroupTitle.setVisibility(View.VISIBLE);
			}
		} else {

			// Headers group rows only if the caller sorts items so that equal codes are adjacent.
			// For example, codes [1, 1, 3] show a header on row 0 and row 2 only.
			if (items.get(holder.getPosition() - 1).getUnreadCount() == type) {
				txtGroupTitle.setVisibility(View.GONE);
			} else {
				if (mode.equals("2")) {
					txtGroupTitle.setVisibility(View.GONE);
				}else {
					txtGroupTitle.setVisibility(View.VISIBLE);
				}
			}
		}
		if (type == 1) {
			txtGroupTitle.setText(activity.getString(R.string.creat_club_with_me));
		} else if (type == 2) {
			txtGroupTitle.setText(activity.getString(R.string.add_club_with_me));
		} else if (type == 3) {
			txtGroupTitle.setText(activity.getString(R.string.friend_club));
		} else if (type == 4){
			txtGroupTitle.setText(activity.getString(R.string.group_hot_tab));;
		} else if (type == 5){
			txtGroupTitle.setText(activity.getString(R.string.cureent_area_club));
		}
		holder.setText2(R.id.txt_group_list_name, group.getName());
		holder.setText2(R.id.txt_group_lis_address, group.getArea());
		holder.setText2(R.id.txt_people_num,
				group.getMemberNum() + "/" + group.getMaxNum());
		CircleImageView imgHead = (CircleImageView) holder.getView(R.id.iv_group_header);
		Glide.with(activity)
		.load(group.getIcon())
		.error(R.mipmap.group_create_head_default)
		.into(imgHead);
		
		// Row views are recycled, so the old chips are removed first; without this, chips would
		// pile up on every bind.
		LinearLayout mLinearLayout = (LinearLayout) holder.getView(R.id.ll_group_list_tags);
		ArrayList<String> noSysTags = group.getNoSysTags();
		ArrayList<String> sysTags = group.getSysTags();
		mLinearLayout.removeAllViews();
		// One LayoutParams object is shared by every chip in this row and gives each a 3 dp left
		// margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtils.dp2px(activity, 3.0F);
		// A null tag list is skipped. Non-system tags are added before system tags, so they appear
		// first from the left.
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
		// Both branches set text, colour and background, because a recycled button still carries
		// the previous row's style.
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
		// The listener is set whatever isIn returns. openGroupApply does nothing unless mode is
		// "1" or "2".
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGroupApply(group);
			}
		});
		TextView txt_game_num = (TextView) holder.getView(R.id.txt_game_num);
		 
		// This visibility is only a default, because the gameTables block below always decides the
		// count's final visibility.
		if (mode.equals("0")) {
			txt_game_num.setVisibility(View.VISIBLE);
			join.setVisibility(View.GONE);
		}else {
			txt_game_num.setVisibility(View.GONE);
			join.setVisibility(View.VISIBLE);
			
		}
		
		// The count is visible only when the map exists and holds a non-empty list for this group
		// id. For example, 1 table gives "1 Table" and 3 give "3 Tables"; otherwise the count is
		// hidden even in mode "0".
		if (gameTables != null) {
			ArrayList<GameTable> arrayList = gameTables.get(group.getGroupId());
			if (arrayList != null && arrayList.size() > 0) {
				txt_game_num.setVisibility(View.VISIBLE);
				int tableNum = arrayList.size();
				if(tableNum == 1){
					txt_game_num.setText(tableNum+" Table");
				}else{
					txt_game_num.setText(tableNum+" Tables");
				}
			}else {
				txt_game_num.setVisibility(View.GONE);
			}
		}else {
			txt_game_num.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both branches open GroupApplyActivity with a "flag" string that tells it which launch path
	 * was used. Mode "1" passes only the group id, while mode "2" passes the whole Group as a
	 * Serializable under "groupBean".
	 */
	private void openGroupApply(Group group) {
		if (mode.equals("1")) {
			Bundle bundle = new Bundle();
			bundle.putString("", group.getGroupId());
			bundle.putString("flag", "hotGroupActivity");
			ActivityNavigator.startActivity(activity, GroupApplyActivity.class, bundle);
		}else if (mode.equals("2")){
			Bundle bundle = new Bundle();
			bundle.putSerializable("groupBean", group);
			bundle.putString("flag", "searchResultActivity");
			ActivityNavigator.startActivity(activity, GroupApplyActivity.class, bundle);
		}
		
	}

	public void refresh() {
		notifyDataSetChanged();
	}
}
