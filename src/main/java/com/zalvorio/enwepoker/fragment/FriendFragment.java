package com.zalvorio.enwepoker.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendPagerAdapter;
import com.zalvorio.enwepoker.customview.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 好友页: tab 1 of MainActivity. Two pages, contacts (ContactFragment) and clubs
 * (GroupListFragment), titled by R.array.friend_tab.
 */
public class FriendFragment extends BaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_friend, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.friend_view_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.friend_view_pager);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        fragments.add(new ContactFragment());
        fragments.add(new GroupListFragment());
        // The pages are children of this fragment, so they are hidden and shown with the tab.
        viewPager.setAdapter(new FriendPagerAdapter(getChildFragmentManager(), fragments, getActivity()));
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void refreshData() {
    }
}
