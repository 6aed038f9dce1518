/*
 * Lists the clubs in one city, whose name arrives in the "city_name" extra from
 * SearchClubActivity's city grid. initData fetches them through GroupApi.setGroupCity, and the
 * results replace the contents of cityGroups, the list shown by the adapter built in initTitle.
 * Tapping a club opens its chat if the user is a member, or the join request page otherwise. This
 * mirrors SearchClubActivity, except the Group is passed on without being copied.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.ClubListAdapter2;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果页面
 */

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String cityName;                                //城市名
    private TitleView titleView;                        //标题栏
    private PullToRefreshListView resultListView;
    private ArrayList<Group> cityGroups;
    /**
     * Handed to ClubListAdapter2 but never filled in this class, so the adapter always sees an
     * empty map.
     */
    private HashMap<String, ArrayList<GameTable>> memberMap;
    private ClubListAdapter2 resultAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.search_result_title);
        resultListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
    }

    @Override
    protected void initTitle() {
        // The list and adapter are created here, and loadCityResults' success callback writes into
        // them, so they must exist before that callback runs.
        cityGroups = new ArrayList<Group>();
        memberMap = new HashMap<String, ArrayList<GameTable>>();
        resultAdapter = new ClubListAdapter2(this, cityGroups, memberMap, "2");
        resultListView.setAdapter(resultAdapter);
        titleView.setTitle(getString(R.string.search_result));
        titleView.setLeftFinish(this);
    }

    @Override
    protected void initData() {
        cityName = getIntent().getStringExtra("city_name");
        // If the extra is missing, cityName stays null and is passed to the request unchanged.
        loadCityResults(cityName);
    }

    @Override
    protected void initListeners() {
        resultListView.setOnItemClickListener(this);
    }


    private void loadCityResults(final String name) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                // A fresh GroupApi is created for each request instead of being kept in a field.
                GroupApi api = new GroupApi();
                return api.setGroupCity(name);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ArrayList<Group> groups = (ArrayList<Group>) response.getObject();
                // Clearing first means a repeated load replaces the list rather than appending to
                // it.
                cityGroups.clear();
                cityGroups.addAll(groups);
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(SearchResultActivity.this, response.getInfo());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1, so a click at position 1 selects cityGroups[0].
        Group group = cityGroups.get(position-1);
        if (group.isIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("chater_uid", group.getGroupId());
            bundle.putString("title", group.getName());
            bundle.putString("header", group.getIcon());
            bundle.putInt("chat_type", 2);
            ActivityNavigator.startActivity(SearchResultActivity.this, ChatActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("groupBean", group);
            // The flag identifies this screen as the caller, distinct from the
            // "searchClubActivity" value.
            bundle.putString("flag", "searchResultActivity");
            ActivityNavigator.startActivity(this, GroupApplyActivity.class, bundle);
        }
    }
}
