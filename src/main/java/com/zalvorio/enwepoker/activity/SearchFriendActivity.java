/*
 * Friend search screen that reuses the club search layout, hiding its city title and tag view and
 * swapping in a friend-search hint. A non-empty keyword from the keyboard's search action or the
 * search button is sent to FriendApi.searchUser while a loading dialog is shown. The returned
 * users replace the contents of friendResults, which FriendAdapter displays. Tapping a user opens
 * FriendDetailActivity for an existing friend, or SayHiActivity to send a request otherwise; both
 * pass the user id as "fuid".
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.FriendAdapter;
import com.zalvorio.enwepoker.adapter.FriendPagerAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PagerSlidingTabStrip;
import com.zalvorio.enwepoker.customview.TagListView;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.fragment.SearchFragment;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.SelectableOption;
import com.zalvorio.enwepoker.model.UserInfo2;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友搜索页
 */

public class SearchFriendActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backButton; // 返回
    private EditText searchInput; // 搜索输入框
    private TextView searchButton; // 搜索按钮
    private FriendPagerAdapter tabAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FriendApi socialService;

    /**
     * Shared with friendAdapter and refilled in place, so the adapter's reference stays valid.
     */
    private ArrayList<UserInfo2> friendResults;
    private PullToRefreshListView friendListView;
    private FriendAdapter friendAdapter;
    private List<SelectableOption> friendList;
    private TitleView titleView;                           //标题栏
    private TextView groupListTitle;                    //常用城市
    private TagListView tagListView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }

    @Override
    protected void findViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_search_back);
        titleView = (TitleView) findViewById(R.id.search_club_title);
        tagListView = (TagListView) findViewById(R.id.tag_view);
        searchInput = (EditText) this.findViewById(R.id.et_search);
        searchButton = (TextView) this.findViewById(R.id.txt_search);
        titleView = (TitleView) findViewById(R.id.search_club_title);
        groupListTitle = (TextView) findViewById(R.id.txt_group_list_title);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_view_tabs);
        friendListView = (PullToRefreshListView) findViewById(R.id.club_search_list);
        viewPager = (ViewPager) this.findViewById(R.id.search_view_pager);
        titleView.setLeftFinish(this);
        titleView.setTitle(getString(R.string.search_friend));
        // The shared layout carries club-search widgets; these two are hidden because this screen
        // only lists users.
        groupListTitle.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
        searchInput.setHint(getResources().getString(R.string.search_friend_hint));

    }

    @Override
    protected void initData() {
        // The pager setup matches SearchClubActivity: two SearchFragments with "type" 1 and 2, and
        // the tab strip hidden right after binding.
        SearchFragment fragmentOne = new SearchFragment();
        Bundle bundleOne = new Bundle();
        bundleOne.putInt("type",1);
        fragmentOne.setArguments(bundleOne);
        SearchFragment fragmentTwo = new SearchFragment();
        Bundle bundleTwo = new Bundle();
        bundleTwo.putInt("type",2);
        fragmentTwo.setArguments(bundleTwo);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragmentOne);
        fragments.add(fragmentTwo);
        tabAdapter = new FriendPagerAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.GONE);
        friendResults = new ArrayList<>();
        friendAdapter = new FriendAdapter(this, friendResults);
        friendListView.setAdapter(friendAdapter);
        socialService = new FriendApi();
        friendList = new ArrayList<>();
    }

    @Override
    protected void initTitle() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit reveals only the search button; unlike the club screen, the cursor's
        // visibility is left alone.
        searchButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = searchInput.getText().toString();
                    searchFriends(name);
                }
                // false keeps the search action unconsumed, so default IME handling still follows.
                return false;
            }
        });
        searchInput.addTextChangedListener(this);
        // Clicks are resolved against friendResults in onItemClick.
        friendListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                ActivityNavigator.finish(this);
                break;
            case R.id.txt_search:
                //触发搜索事件
                String name = searchInput.getText().toString();
                searchFriends(name);
                break;
            default:
                break;
        }
    }

    /**
     * 触发搜索事件
     */
    private void searchFriends(final String name) {
        // null or "" shows a toast and skips the request; text made only of spaces is still sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(this, getString(R.string.enter_keyword));
        } else {
            LoadingDialog.showLoading(this);
            TaskExecutor.execute(new BaseRequestTask() {

                @Override
                public ResponseBean sendRequest() {
                    return socialService.searchUser(name);
                }

                @Override
                public void onSuccess(ResponseBean response) {
                    LoadingDialog.dismissLoading();
                    ArrayList<UserInfo2> userInfos = (ArrayList<UserInfo2>) response.getObject();
                    // A null or empty result clears the old users silently; unlike
                    // SearchClubActivity, no no-result toast is shown.
                    if (userInfos != null && userInfos.size() > 0) {
                        friendResults.clear();
                        friendResults.addAll(userInfos);
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        friendResults.clear();
                        friendAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(ResponseBean response) {
                    // On failure the previous results stay on screen; only the dialog is dismissed
                    // and the server's info text shown.
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(SearchFriendActivity.this, response.getInfo());
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by one, so a click at position 1 reads friendResults[0]. The
        // element itself is used, not a copy.
        UserInfo2 userInfo = friendResults.get(position - 1);

        if (userInfo.isFriend()) {
            Bundle bundle = new Bundle();
            // Both branches pass the same "fuid" key, which SayHiActivity reads as the target of
            // its request.
            bundle.putString("fuid", userInfo.getUserId());
            ActivityNavigator.startActivity(this, FriendDetailActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("fuid", userInfo.getUserId());
            ActivityNavigator.startActivity(this, SayHiActivity.class, bundle);
        }
    }

}
