/*
 * Lists recommended groups for the user's located city in a pull-to-refresh list. initData puts
 * the list into the refreshing state, onRefresh runs loadHotGroups through TaskExecutor, and a
 * successful result replaces the groups list and toggles an empty-state view. Tapping a group
 * opens its chat if the user is already in it, and otherwise opens the group apply screen.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.RecommendClubAdapter;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 热门群界面
 */
public class HotGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView listView;
    private TitleView titleView;
    private TextView emptyText;
    /**
     * Shown only after a successful load returns an empty list.
     */
    private View emptyView;
    private RecommendClubAdapter adapter;
    private ArrayList<Group> groups;
    private GroupApi groupApi;
    private String city;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot_group;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setTitle( R.string.recommend_club_tab );
        titleView.setLeftFinish(this);
        emptyText = (TextView) findViewById(R.id.txt_none_tip);
        emptyText.setText( R.string.none_hot_group );
        listView = (PullToRefreshListView) findViewById(R.id.lv_hot_group);
        emptyView = findViewById(R.id.layout_none_data);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        groups = new ArrayList<>();
        adapter = new RecommendClubAdapter( this, groups );
        listView.setAdapter( adapter );
        groupApi = new GroupApi();

        // Starts in the refreshing state; the actual loading happens in onRefresh through
        // loadHotGroups.
        listView.setRefreshing( true );
    }

    @Override
    protected void initListeners() {
        // The located city is read once. If it is empty, loadHotGroups substitutes the default
        // city string and keeps it in this field.
        city = ((TApplication)getApplicationContext()).getLocatedCity();
    }
    @Override
    protected void initTitle() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener( this );
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadHotGroups();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is offset by one against groups, so the first group is read for
        // position 1.
        Group group = groups.get( position - 1 );
        if ( group.isIn() ) {
            Bundle bundle = new Bundle();
            bundle.putString("chater_uid", group.getGroupId() );//群组id
            bundle.putString("title", group.getName() );//群名称 name
            bundle.putString("header", group.getIcon() );//群头像 icon
            bundle.putInt("chat_type", 2 );//聊天类型

            ActivityNavigator.startActivity( this, ChatActivity.class, bundle );
        } else {
            // Not a member: opens GroupApplyActivity with the group id and a flag naming this
            // screen.
            Bundle bundle = new Bundle();
            bundle.putString( "", group.getGroupId() );
            bundle.putString( "flag", "hotGroupActivity" );
            ActivityNavigator.startActivity( this, GroupApplyActivity.class, bundle );
        }
    }

    private void loadHotGroups() {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Runs in sendRequest. The fallback city is stored in city, so later refreshes
                // reuse it.
                if (TextUtils.isEmpty(city)) {
                    city = getString( R.string.default_location_city );
                }
                return groupApi.getGroupRecommendations( city );
            }

            @Override
            public void onSuccess( ResponseBean response) {
                listView.onRefreshComplete();
                // A null object leaves the current list and the empty view unchanged, although the
                // refresh indicator has already been stopped.
                if (response.getObject() != null) {
                    ArrayList list = (ArrayList) response.getObject();
                    // Replaces the list rather than appending to it, so each refresh shows only
                    // the latest result.
                    groups.clear();
                    groups.addAll(list);
                    adapter.notifyDataSetChanged();
                    if ( groups.size() == 0 ) {
                        emptyView.setVisibility( View.VISIBLE );
                    } else {
                        emptyView.setVisibility( View.GONE );
                    }
                }
            }

            @Override
            public void onFail( ResponseBean response) {
                // On failure the old list stays in place and the server's info text is shown.
                listView.onRefreshComplete();
                ToastUtils.showShortToast( HotGroupActivity.this, response.getInfo() );
            }
        });
    }
}
