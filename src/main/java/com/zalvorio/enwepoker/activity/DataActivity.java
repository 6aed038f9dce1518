/*
 * Hosts four data fragments in a swipeable pager with a tab strip above it. findViews binds the
 * title, tab strip and pager, and initData then builds the fragments and the adapter, so it
 * depends on findViews running first.
 */
package com.zalvorio.enwepoker.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendPagerAdapter;
import com.zalvorio.enwepoker.customview.PagerSlidingTabStrip;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.fragment.AllInFragment;
import com.zalvorio.enwepoker.fragment.LevelGroupFragment;
import com.zalvorio.enwepoker.fragment.OpponentDataFragment;
import com.zalvorio.enwepoker.fragment.RecordDataFragment;

import java.util.ArrayList;

public class DataActivity extends BaseFragmentActivity{
	private TitleView titleView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private RecordDataFragment overviewFragment;
	private OpponentDataFragment rankingFragment;
	private AllInFragment historyFragment;
	private LevelGroupFragment chartFragment;
	private FriendPagerAdapter pagerAdapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_data_layout;
	}
	@Override
	protected void initTitle() {

	}
	@Override
	protected void findViews() {
		titleView = (TitleView) findViewById(R.id.view_data_title);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.data_view_tabs);
		viewPager = (ViewPager) findViewById(R.id.data_view_pager);
	}
	@Override
	protected void initData() {
		// The title is set here, while initTitle is left empty.
		titleView.setTitle("数据");
		titleView.setLeftFinish(this);
		// List order sets page order: record data, opponent data, all-in, then level groups.
		fragments = new ArrayList<>();
		overviewFragment = new RecordDataFragment();
		rankingFragment = new OpponentDataFragment();
		historyFragment = new AllInFragment();
		chartFragment = new LevelGroupFragment();
		fragments.add(overviewFragment);
		fragments.add(rankingFragment);
		fragments.add(historyFragment);
		fragments.add(chartFragment);
		pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager(), fragments, getApplicationContext());
		viewPager.setAdapter(pagerAdapter);
		// Attached after the pager has its adapter, so the strip has the pages to build its tabs
		// from.
		tabStrip.setViewPager(viewPager);
	}
	@Override
	protected void setListeners() {
		
	}

}
