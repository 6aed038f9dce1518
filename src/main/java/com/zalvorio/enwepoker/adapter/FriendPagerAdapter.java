/*
 * Backs a tabbed friend pager with a caller-supplied fragment list, one page per entry. Tab titles
 * come from a string-array resource, and setTitles can later replace them.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zalvorio.enwepoker.R;

import java.util.ArrayList;

public class FriendPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private String[] tabTitles;

	public FriendPagerAdapter(android.support.v4.app.FragmentManager fm,
			ArrayList<Fragment> fragments, Context context) {
		super(fm);
		this.fragments = fragments;
		tabTitles = context.getResources().getStringArray(R.array.friend_tab);
	}

	// 指定位置的页面
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	// 页面数量
	@Override
	public int getCount() {
		return fragments.size();
	}

	// 指定位置的标签标题
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the index onto the titles, so with 3 pages and 2 titles page 2 reuses
		// title 0.
		return tabTitles[position % tabTitles.length];
	}

	// Replaces the titles; the caller then has the tab strip re-read them.
	public void setTitles(String[] titles) {
		tabTitles = titles;
	}
}
