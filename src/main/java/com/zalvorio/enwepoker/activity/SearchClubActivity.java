/*
 * Club search screen that first shows a four-column grid of hot cities, then replaces it with a
 * list of matching clubs once a keyword search succeeds. Cities come from FriendApi.getHotCity
 * when data is initialised. Searches go through FriendApi.searchGroup from either the keyboard's
 * search action or the search button, and both paths refuse an empty keyword. The club list is
 * shared with ClubListAdapter2 and refilled in place, so the adapter is notified after every
 * change. Tapping a city opens SearchResultActivity with the city's name; tapping a club opens the
 * club chat or the join request page, depending on membership.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zalvorio.enwepoker.adapter.CityGridAdapter;
import com.zalvorio.enwepoker.adapter.ClubListAdapter2;
import com.zalvorio.enwepoker.adapter.FriendPagerAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PagerSlidingTabStrip;
import com.zalvorio.enwepoker.customview.SpaceItemDecoration;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.fragment.SearchFragment;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class SearchClubActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, CityGridAdapter.CityClickListener {
    private ImageView backButton;                           // 返回
    private EditText searchInput;                           // 搜索输入框
    private TextView searchButton;                          // 搜索按钮
    private FriendPagerAdapter tabAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FriendApi clubService;
    /**
     * Backing list owned by clubAdapter. It is cleared and refilled in place rather than replaced,
     * because the adapter holds this same reference.
     */
    private ArrayList<Group> clubs;
    private PullToRefreshListView clubListView;
    private ClubListAdapter2 clubAdapter;
    private TextView groupListTitle;                    //常用城市
    /**
     * Backing list for cityAdapter. loadCities appends to it, and onCityClick indexes it directly
     * with the grid position.
     */
    private ArrayList<String> cityNames;
    private CityGridAdapter cityAdapter;
    private RecyclerView cityRecyclerView;
    /**
     * Gap handed to SpaceItemDecoration for the city grid.
     */
    private int spacing = 5;
    private TitleView titleView;                           //标题栏

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_layout;
    }
    @Override
    protected void findViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_search_back);
        titleView = (TitleView) findViewById(R.id.search_club_title);
        searchInput = (EditText) this.findViewById(R.id.et_search);
        searchButton = (TextView) this.findViewById(R.id.txt_search);
        titleView = (TitleView) findViewById(R.id.search_club_title);
        groupListTitle = (TextView) findViewById(R.id.txt_group_list_title);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.search_view_tabs);
        clubListView = (PullToRefreshListView) findViewById(R.id.club_search_list);
        cityRecyclerView = (RecyclerView) findViewById(R.id.city_recycler_view);
        viewPager = (ViewPager) this.findViewById(R.id.search_view_pager);

        titleView.setLeftFinish(this);
        titleView.setTitle(getString(R.string.search_club));
    }

    @Override
    protected void initData() {
        // Builds two SearchFragment pages that differ only in their "type" argument (1 and 2) and
        // binds them to the pager and tab strip; the strip itself is hidden straight after.
        SearchFragment fragmentOne = new SearchFragment();
        Bundle bundleOne = new Bundle();
        bundleOne.putInt("type", 1);
        fragmentOne.setArguments(bundleOne);
        SearchFragment fragmentTwo = new SearchFragment();
        Bundle bundleTwo = new Bundle();
        bundleTwo.putInt("type", 2);
        fragmentTwo.setArguments(bundleTwo);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragmentOne);
        fragments.add(fragmentTwo);
        tabAdapter = new FriendPagerAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.GONE);
        clubs = new ArrayList<>();
        // The third argument is null here, whereas SearchResultActivity passes a map; both screens
        // pass "2" as the last argument.
        clubAdapter = new ClubListAdapter2(SearchClubActivity.this, clubs, null, "2");
        clubListView.setAdapter(clubAdapter);
        clubService = new FriendApi();
        cityNames = new ArrayList<>();
        cityAdapter = new CityGridAdapter(this,cityNames);
        // Four city cells per row, separated by the SpaceItemDecoration gap added next.
        GridLayoutManager layoutManager=new GridLayoutManager(this,4);
        cityRecyclerView.setLayoutManager(layoutManager);
        cityRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
        cityRecyclerView.setAdapter(cityAdapter);
        cityAdapter.setCityClickListener(this);
        // Runs once per initData, so the grid is filled once per screen instance; cityNames is
        // only appended to, never cleared.
        loadCities();
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clubListView.setOnItemClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String names = searchInput.getText().toString();
                    searchClubs(names);
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the search key still runs after the request starts.
                return false;
            }
        });
        // The watcher callbacks are this activity's own TextWatcher methods below.
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_back:
                ActivityNavigator.finish(this);
                break;
            case R.id.txt_search:           //搜索按钮点击事件
                String names = searchInput.getText().toString();
                searchClubs(names);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索俱乐部
     */
    private void searchClubs(final String names) {
        // TextUtils.isEmpty is true for both null and "", so a blank field only shows a toast and
        // sends nothing. A keyword made only of spaces is not empty and is sent.
        if (TextUtils.isEmpty(names)) {
            ToastUtils.showShortToast(this, getString(R.string.enter_keyword));
        } else {
            LoadingDialog.showLoading(this);
            TaskExecutor.execute(new BaseRequestTask() {

                @Override
                public ResponseBean sendRequest() {
                    return clubService.searchGroup(names);
                }

                @Override
                public void onSuccess(ResponseBean response) {
                    LoadingDialog.dismissLoading();
                    // The first successful search switches the screen from city mode to result
                    // mode: the city title and grid are hidden, and nothing in this class shows
                    // them again.
                    groupListTitle.setVisibility(View.GONE);
                    cityRecyclerView.setVisibility(View.GONE);
                    clubListView.setVisibility(View.VISIBLE);
                    // The unchecked cast expects searchGroup to have put an ArrayList<Group> in
                    // the response; a null object falls to the else branch.
                    ArrayList<Group> groupList = (ArrayList<Group>) response.getObject();
                    if (groupList != null && groupList.size() > 0) {
                        clubs.clear();
                        clubs.addAll(groupList);
                        clubAdapter.notifyDataSetChanged();
                    } else {
                        // Empty or missing results still clear the previous list, so old matches
                        // never sit beside the no-result toast.
                        clubs.clear();
                        clubAdapter.notifyDataSetChanged();
                        ToastUtils.showShortToast(SearchClubActivity.this, R.string.no_result);
                    }
                }

                @Override
                public void onFail(ResponseBean response) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(SearchClubActivity.this, response.getInfo());
                }
            });
        }
    }

    /**
     * 加载城市
     */
    private void loadCities() {

        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return clubService.getHotCity();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ArrayList<String> city = (ArrayList<String>) response.getObject();
                // Appends rather than replaces, which is enough because this runs once per
                // initData.
                cityNames.addAll(city);
                cityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(ResponseBean response) {
                // A failed city load only hides the dialog: the grid stays empty and no toast is
                // shown.
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including deleting text, makes the search button and cursor visible; neither
        // is hidden again here.
        searchButton.setVisibility(View.VISIBLE);
        searchInput.setCursorVisible(true);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCityClick(View v, int pos) {
        // pos indexes cityNames directly, unlike the club list, which subtracts one.
        String cityName = cityNames.get(pos);
        Bundle bundle = new Bundle();
        // "city_name" is the key SearchResultActivity reads in initData.
        bundle.putString("city_name", cityName);
        ActivityNavigator.startActivity(this, SearchResultActivity.class, bundle);
    }

    @Override
    public void onCityLongClick(View v, int pos) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one before indexing clubs, so position 1 maps to
        // clubs[0]. The copy, not the adapter's own element, is what gets passed on.
        Group group =copyGroupInfo(clubs,position-1);
        if (group.isIn()) {
            Bundle bundle = new Bundle();
            // Members go straight to the club chat, keyed by group id, with the name and icon
            // passed for the chat header.
            bundle.putString("chater_uid", group.getGroupId());
            bundle.putString("title", group.getName());
            bundle.putString("header", group.getIcon());
            //此处以2表示为俱乐部
            bundle.putInt("chat_type", 2);
            ActivityNavigator.startActivity(this, ChatActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            // Non-members get the copied Group as a Serializable, plus a flag identifying this
            // screen as the caller.
            bundle.putSerializable("groupBean", group);
            bundle.putString("flag", "searchClubActivity");
            ActivityNavigator.startActivity(this, GroupApplyActivity.class, bundle);
        }
    }
    //复制
    private Group copyGroupInfo(ArrayList<Group> groups,int position){
        // Builds a new Group from thirteen fields of groups.get(position). Each loop pass
        // overwrites group with a fresh copy of that same element, so the result is a single copy;
        // an empty list returns null. Any field not set here keeps whatever new Group() gives it.
        Group group = null;
        for (int i = 0;i<groups.size();i++){
            group = new Group();
            group.setGroupId(groups.get(position).getGroupId());
            group.setName(groups.get(position).getName());
            group.setArea(groups.get(position).getArea());
            group.setCreateTime(groups.get(position).getCreateTime());
            group.setUpdateTime(groups.get(position).getUpdateTime());
            group.setAuth(groups.get(position).isAuth());
            group.setIcon(groups.get(position).getIcon());
            group.setMemberNum(groups.get(position).getMemberNum());
            group.setMaxNum(groups.get(position).getMaxNum());
            group.setIntro(groups.get(position).getIntro());
            group.setNoSysTags(groups.get(position).getNoSysTags());
            group.setSysTags(groups.get(position).getSysTags());
            group.setIn(groups.get(position).isIn());
        }
        return group;

    }
}
