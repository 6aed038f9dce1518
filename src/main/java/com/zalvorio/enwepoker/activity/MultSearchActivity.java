/*
 * Searches for clubs and users by one keyword and shows the two result lists on a two-page tabbed
 * pager. initData builds one SearchFragment per result type, with clubs on page 0 and users on
 * page 1, and keeps the tab strip hidden until a search succeeds. The search button and the
 * keyboard's search action both call search, which runs searchExact on a background task. On
 * success it fills or clears each fragment, picks a page and retitles the tabs with the result
 * counts.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendPagerAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PagerSlidingTabStrip;
import com.zalvorio.enwepoker.fragment.SearchFragment;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo2;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

/**
 * The search activity of friends and groups
 *
 */
public class MultSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private EditText searchInput;
    private TextView searchButton;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The adapter receives the fragments in list order, so page 0 shows clubs and page 1 shows
     * users; setCurrentItem and the titles in search depend on that order.
     */
    private FriendPagerAdapter pagerAdapter;
    private SearchFragment clubResultFragment;
    private SearchFragment userResultFragment;
    private ArrayList<Fragment> resultFragments;

    private FriendApi socialApi;

    private ArrayList<Group> clubResults;
    private ArrayList<UserInfo2> userResults;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mult_seartch;
    }

    @Override
    protected void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_search_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.txt_search);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_view_tabs);
        viewPager = (ViewPager) findViewById(R.id.search_view_pager);
    }

    @Override
    protected void initData() {
        // Club results
        clubResultFragment = new SearchFragment();
        Bundle groupBundle = new Bundle();
        // The "type" argument tells each SearchFragment which kind of result it holds: 1 for clubs
        // here, 2 for users below.
        groupBundle.putInt("type", 1);
        clubResultFragment.setArguments(groupBundle);

        // User results
        userResultFragment = new SearchFragment();
        Bundle userBundle = new Bundle();
        userBundle.putInt("type", 2);
        userResultFragment.setArguments(userBundle);

        // search result pager
        resultFragments = new ArrayList<Fragment>();
        resultFragments.add(clubResultFragment);
        resultFragments.add(userResultFragment);
        pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager(), resultFragments, this);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The tabs stay hidden until the first successful search, when onSuccess makes them
        // visible.
        tabStrip.setVisibility(View.GONE);

        socialApi = new FriendApi();
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // initiate search with keyboard
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    search(keyword);
                }
                // Returning false leaves the key event unconsumed, so the editor's default
                // handling still runs after the search starts.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                ActivityNavigator.finish(this);
                break;
            case R.id.txt_search:
                String keyword = searchInput.getText().toString();
                search(keyword);
                break;
        }
    }

    /**
     * search clubs and friends
     */
    private void search(final String keyword) {
        // Only an empty keyword is rejected here; the text is not trimmed, so a keyword of spaces
        // alone is still sent.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShortToast(MultSearchActivity.this, R.string.mult_search_club_friend_text_none);
        } else {
            LoadingDialog.showLoading(MultSearchActivity.this);
            TaskExecutor.execute(new BaseRequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    return socialApi.searchExact(keyword);
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    LoadingDialog.dismissLoading();
                    tabStrip.setVisibility(View.VISIBLE);
                    // The response carries four values: the user count in object, the club count
                    // in payload, the user list in meta and the club list in extras. Each list is
                    // read only when its count is above zero.
                    int userNum = (Integer) responseBean.getObject();
                    int clubNum = (Integer) responseBean.getPayload();
                    if (userNum > 0) {
                        userResults = (ArrayList<UserInfo2>) responseBean.getMeta();
                        userResultFragment.setFriendResults(userResults);
                    } else {
                        // A count of zero clears the fragment's list, so results from an earlier
                        // search are not left on screen.
                        userResultFragment.clearFriendResults();
                    }
                    if (clubNum > 0) {
                        clubResults = (ArrayList<Group>) responseBean.getExtras();
                        // The club count shown in the tab is replaced by the real size of the
                        // returned list.
                        clubNum = clubResults.size();
                        clubResultFragment.setGroupResults(clubResults);
                    } else {
                        clubResultFragment.clearGroupResults();
                    }
                    // The pager opens on the users page only when users were found and clubs were
                    // not. For example, userNum 3 and clubNum 0 select page 1, while any club
                    // result, or no result at all, selects page 0.
                    if (userNum > 0 && clubNum == 0) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    // The titles are rebuilt on every search with the new counts, and the tab
                    // strip must then be told the data changed so it redraws them.
                    pagerAdapter.setTitles(new String[]{"Club( " + clubNum + " )", "WePoker( " + userNum + " )"});
                    tabStrip.notifyDataSetChanged();
                }

                @Override
                public void onFail(ResponseBean responseBean) {
                    // On failure the earlier results and tab titles are kept, and only the
                    // server's message is shown.
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(MultSearchActivity.this, responseBean.getInfo());
                }
            });
        }
    }

}
