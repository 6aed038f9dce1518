/*
 * Shows a group's administrators and lets a permitted user demote them or add new ones. The member
 * list passed in the Intent is split by role into administrators (role 1) and ordinary members
 * (role 0). Only administrators are shown, followed by a footer row that opens a picker fed with
 * the ordinary members. A swipe menu offers removal depending on the current user's role, and a
 * successful removal updates the displayed list and the local GroupDao record. The title's right
 * button only toggles the adapter's manage mode.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GroupManagerAdapter;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenu;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuCreator;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuItem;
import com.zalvorio.enwepoker.customview.pulltorefresh.SwipeMenuListView;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 群组管理界面
 */
public class GroupManagerActivity extends BaseActivity {
    private TitleView titleView;
    private TextView memberCountText;
    private SwipeMenuListView memberList;

    /**
     * Members exactly as received in the Intent; getCurrentUserRole reads the current user's role
     * from here.
     */
    private ArrayList<GroupMember> allMembers;
    /**
     * Both lists are built by role in initData, and a member whose role is neither 0 nor 1 lands
     * in neither.
     */
    private ArrayList<GroupMember> administrators;
    private ArrayList<GroupMember> ordinaryMembers;
    private GroupManagerAdapter memberAdapter;
    private GroupApi groupApi;
    private String groupId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_manager;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        memberCountText = (TextView) findViewById(R.id.txt_group_manager_num);
        memberList = (SwipeMenuListView) findViewById(R.id.lv_group_manager);
        titleView.setTitle(R.string.group_manager_title);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
    }

    @Override
    protected void initTitle() {
        // The footer row sits below the administrator rows and acts as the add button.
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_group_manager_footer_layout, null);
        memberList.addFooterView(footerView);
        groupApi = new GroupApi();
        // The adapter is backed by administrators, so row positions map straight onto that list,
        // which the swipe handler relies on.
        memberAdapter = new GroupManagerAdapter(this, administrators);
        memberList.setAdapter(memberAdapter);

        setupSwipeMenu();
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The picker is handed only the role-0 members.
                bundle.putSerializable("memberList", ordinaryMembers);
                // initData fills ordinaryMembers and every role-0 member is also in allMembers.
                // Request code 1007 is matched in onActivityResult to add the chosen member.
                ActivityNavigator.startActivityForResult(GroupManagerActivity.this, AddGroupManagerActivity.class, bundle, 1007);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled; the member returned under groupManager is appended
        // to administrators and shown.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1007:
                    GroupMember member = (GroupMember) data.getSerializableExtra("groupManager");
                    administrators.add(member);
                    memberAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        allMembers = (ArrayList<GroupMember>) getIntent().getSerializableExtra("memberList");
        groupId = getIntent().getStringExtra("");
        administrators = new ArrayList<>();
        ordinaryMembers = new ArrayList<>();
        // Example: roles [2, 1, 0, 0, 1] give 2 administrators and 2 ordinary members, and the
        // role-2 member goes to neither list.
        for(GroupMember member : allMembers){
            if(member.getRole() == 1){
                administrators.add(member);
            } else if(member.getRole() == 0){
                ordinaryMembers.add(member);
            }
        }
        // Shows the administrator count over the whole group; 2 administrators among 5 members
        // appends 2/5 to the label.
        memberCountText.setText(getString(R.string.administrator) + administrators.size() + "/" + allMembers.size());
    }

    @Override
    protected void initListeners() {
        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the adapter's manage mode. Entering it sets the label to
                // group_manager_edit, and leaving it sets confirm.
                if(!memberAdapter.isManageMode()) {
                    titleView.setRightText(R.string.group_manager_edit);
                    memberAdapter.setManageMode(true);
                } else{
                    titleView.setRightText(getString(R.string.confirm));
                    memberAdapter.setManageMode(false);
                }
            }
        });
    }

    /**
     * 获取当前用户的角色
     */
    private int getCurrentUserRole(){
        // Role-0 entries are skipped because they would return 0 anyway. The current uid is turned
        // into a string to compare with member uids. Example: if the user's uid is 42 and the
        // entry with uid 42 has role 2, this returns 2; a user missing from the list also yields
        // 0.
        for(GroupMember member : allMembers){
            if(member.getRole() == 0){
                continue;
            }
            if(member.getUid().equals(TApplication.getUserInfo().getUid()+"")){
                return member.getRole();
            }
        }
        return 0;
    }

    /**
     * 删除管理员
     */
    private void removeMember(final GroupMember member) {
        // Demotes one administrator on the server. The list and the local state change only after
        // the request succeeds.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupApi.removeGroupAdmin(member.getGid(), member.getUid());
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // The member leaves the displayed list, gets role 0 and is written back through
                // GroupDao. When the member came from the Intent list, it is the same object held
                // in allMembers, so getCurrentUserRole sees the new role too.
                administrators.remove(member);
                memberAdapter.notifyDataSetChanged();
                member.setRole(0);
                GroupDao groupDao = new GroupDao();
                groupDao.updateGroupMember(member);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // On failure the server's message is shown and the administrator list is left as
                // it was.
                ToastUtils.showShortToast(GroupManagerActivity.this, response.getInfo());
            }
        });
    }


    private void setupSwipeMenu() {
        // The creator is asked for a menu per row view type and decides from the current user's
        // role. Role 2 adds a remove item on every type except 2, role 1 adds one on every type
        // except 1 and 2, and any other role adds nothing.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The logging and each role check rescan allMembers, so one call can scan the list
                // up to three times.
                LogUtils.log("Log", "===============come on================");
                LogUtils.log("Log", "================grole============" + getCurrentUserRole());

                if (getCurrentUserRole() == 2) {
                    if (menu.getViewType() != 2) {
                        // The remove item is 90 by 60 dp, converted to pixels for the current
                        // screen, with a fixed background colour and a delete icon.
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                GroupManagerActivity.this);
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                        // set item width
                        deleteItem.setWidth(DensityUtils.dp2px(GroupManagerActivity.this, 90));
                        //set item height
                        deleteItem.setHeight(DensityUtils.dp2px(GroupManagerActivity.this, 60));
                        // set a icon
                        deleteItem.setIcon(R.mipmap.ic_delete);
                        deleteItem.setTitle(R.string.remove_manger);
                        deleteItem.setTitleColor(getResources().getColor(R.color.white));
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }

                } else if (getCurrentUserRole() == 1) {
                    if (menu.getViewType() != 2 && menu.getViewType() != 1) {
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                GroupManagerActivity.this);
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                0x3F, 0x25)));
                        // set item width
                        deleteItem.setWidth(DensityUtils.dp2px(GroupManagerActivity.this, 90));
                        //set item height
                        deleteItem.setHeight(DensityUtils.dp2px(GroupManagerActivity.this, 60));
                        // set a icon
                        deleteItem.setIcon(R.mipmap.ic_delete);
                        deleteItem.setTitle(R.string.remove_manger);
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }
                }
            }
        };
        // set creator
        memberList.setMenuCreator(creator);

        // listener item click event
        memberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item either menu adds, so it means remove. The position
                // indexes administrators because that list backs the adapter.
                switch (index) {
                    case 0:
                        // delete
                        GroupMember member = administrators.get(position);
                        removeMember(member);
                        break;
                }
            }
        });

    }
}
