/*
 * Lists search results as either rooms (Group) or friends (UserInfo2), chosen by the integer type
 * argument: 1 for rooms, 2 for friends. refreshData reads that type, and initData then builds only
 * the matching list and adapter. Callers fill or empty that list in place through the set and
 * clear methods. Tapping a room opens its chat when the group reports the user is in it, and the
 * apply screen otherwise; tapping a friend opens the detail screen.
 */
package com.zalvorio.enwepoker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendAdapter;
import com.zalvorio.enwepoker.adapter.ClubListAdapter2;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.activity.GroupApplyActivity;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.UserInfo2;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;

/**
 * 搜索结果表
 */
public class SearchFragment extends BaseFragment {

	/** 返回数据类型（房间、好友） 1:代表房间  2:代表好友*/
	private int searchType;

	private ListView resultListView;

	/** 房间列表适配器 */
	private ClubListAdapter2 groupAdapter;

	/** 好友列表适配器 */
	private FriendAdapter friendAdapter;

	/** 房间对象列表 */
	private ArrayList<Group> groupList;

	/** 好友对象列表 */
	private ArrayList<UserInfo2> friendList;

	@Override
	protected View createView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.fragment_search_layout, null);
		return rootView;
	}

	@Override
	protected void initViews() {
		resultListView = (ListView) rootView.findViewById(R.id.lv_search_result);
	}

	@Override
	protected void setListeners() {
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes the list that matches searchType; a tap with any other type
				// value does nothing.
				if (searchType == 1) {
					Group group = groupList.get(position);
					if (group.isIn()) {
						bundle.putString("chater_uid", group.getGroupId());
						bundle.putString("title", group.getName());
						bundle.putString("header", group.getIcon());
						// chat_type 2 is passed together with the group id, name and icon.
						bundle.putInt("chat_type", 2);
						ActivityNavigator.startActivity(getActivity(), ChatActivity.class, bundle);
					} else {
						bundle.putSerializable("groupBean", group);
						ActivityNavigator.startActivity(context, GroupApplyActivity.class, bundle);
					}
				} else if (searchType == 2) {
					bundle.putString("fuid", friendList.get(position).getUserId());
					ActivityNavigator.startActivity(context, FriendDetailActivity.class, bundle);
				}
			}

		});
	}

	@Override
	protected void initData() {
		// searchType must already be read from the arguments. The set and clear methods need the
		// list for their own type, so room results go only to a type 1 fragment and friend results
		// only to a type 2 one.
		if (searchType == 1) {
			groupList = new ArrayList<Group>();
			groupAdapter = new ClubListAdapter2(getActivity(), groupList, null, "2");
			resultListView.setAdapter(groupAdapter);
		} else if (searchType == 2) {
			friendList = new ArrayList<UserInfo2>();
			friendAdapter = new FriendAdapter(getActivity(), friendList);
			resultListView.setAdapter(friendAdapter);
		}
	}

	@Override
	public void refreshData() {
		searchType = getArguments().getInt("type");
	}

	/**
	 * 设置房间搜索结果
	 * @param groupList 房间对象列表
	 */
	public void setGroupResults(ArrayList<Group> groupList) {
		// Copies the results into the list the adapter was built with, keeping that object rather
		// than replacing it, then redraws.
		this.groupList.clear();
		this.groupList.addAll(groupList);
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置好友搜索结果
	 * @param friendList 好友对象列表
	 */
	public void setFriendResults(ArrayList<UserInfo2> friendList) {
		this.friendList.clear();
		this.friendList.addAll(friendList);
		friendAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空好友搜索结果
	 */
	public void clearFriendResults() {
		this.friendList.clear();
		friendAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空房间搜索结果
	 */
	public void clearGroupResults() {
		this.groupList.clear();
		groupAdapter.notifyDataSetChanged();
	}

}
