/*
 * Shows a group's members, passed in as the "memberList" extra, and makes the tapped member a
 * group admin. Each tap triggers an addGroupAdmin request with a loading dialog. On success the
 * member's role is set to 1, the change is written through GroupDao, and the member is returned to
 * the caller under "groupManager" with RESULT_OK before the screen finishes. On failure the server
 * message is toasted and the screen stays open.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GroupMemberAdapter;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class AddGroupManagerActivity extends BaseActivity {
    private TitleView titleView;
    private ListView memberListView;
    private ArrayList<GroupMember> members;
    private GroupMemberAdapter memberAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_group_manager;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        memberListView = (ListView) findViewById(R.id.lv_members);

        titleView.setTitle(R.string.select_group_manager_title);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
    }

    @Override
    protected void initTitle() {
        // The adapter is built over the list that initData reads from the intent.
        memberAdapter = new GroupMemberAdapter(this, members, 0);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    protected void initData() {
        members = (ArrayList<GroupMember>) getIntent().getSerializableExtra("memberList");
    }

    @Override
    protected void initListeners() {
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into members, the same list the adapter
                // shows.
                GroupMember member = members.get(position);
                addManager(member);
            }
        });
    }

    private void addManager(final GroupMember member) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                GroupApi api = new GroupApi();
                return api.addGroupAdmin(member.getGid(), member.getUid());
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(AddGroupManagerActivity.this, R.string.toast_add_group_manager_success);
                // The role is updated locally only after the server accepts it, so the stored copy
                // and the returned extra both carry role 1.
                member.setRole(1);
                new GroupDao().updateGroupMember(member);
                Intent intent = new Intent();
                intent.putExtra("groupManager", member);
                AddGroupManagerActivity.this.setResult(RESULT_OK, intent);
                AddGroupManagerActivity.this.finish();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(AddGroupManagerActivity.this, responseBean.getInfo());
            }
        });
    }
}
