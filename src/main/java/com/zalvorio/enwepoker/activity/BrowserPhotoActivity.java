/*
 * Shows the photos named in the photos string list extra in a swipeable pager, opening at the
 * index given by current_photo.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

public class BrowserPhotoActivity extends BaseActivity{

	private ViewPager viewPager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser_photo;
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		ArrayList<String> list = intent.getStringArrayListExtra("photos");
		// Without the current_photo extra the pager starts at the first photo, index 0.
		int current = intent.getIntExtra("current_photo",0);
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(this,list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(current);
	}

	@Override
	protected void initListeners() {

	}

}
