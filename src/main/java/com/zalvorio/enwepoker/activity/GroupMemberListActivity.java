/*
 * Lists the members of a group or discussion group, sorted by role and then by pinyin, with a
 * letter side bar for jumping through the list. The members are copied from the detail screen's
 * cache and sorted in initData. That same list backs the adapter, the swipe handler and the side
 * bar. For a group (type 0), the current user's role decides which rows offer a delete item, and a
 * successful removal drops the member locally and sends a broadcast. Tapping a row opens that
 * member's friend detail.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GroupMemberAdapter;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SideBar;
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
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 群成员列表
 */
public class GroupMemberListActivity extends BaseActivity {
    private TitleView titleView;
    private SwipeMenuListView memberList;
    private SideBar letterSideBar;

    private ArrayList<GroupMember> members;
    private GroupMemberAdapter memberAdapter;
    /**
     * 1 means a discussion group. Any other value reads groupId from the Intent, but only 0 builds
     * swipe menus.
     */
    private int memberType;
    private GroupApi groupApi;
    /**
     * Stays null for type 1, since only the non-discussion branch of initData sets it.
     */
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        memberList = (SwipeMenuListView) findViewById(R.id.lv_group_members);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        letterSideBar = (SideBar) findViewById(R.id.view_sidebar);
    }

    @Override
    protected void initTitle() {
        memberAdapter = new GroupMemberAdapter(this, members, memberType);
        memberList.setAdapter(memberAdapter);
        groupApi = new GroupApi();
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Discussion groups, and any type other than 0, get no menu items.
                if(memberType == 0) {

                    // Role 2 can remove rows of any view type but 2; role 1 only rows of types
                    // other than 1 and 2; any other role gets nothing.
                    if (getCurrentUserRole() == 2) {
                        if (menu.getViewType() != 2) {
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    GroupMemberListActivity.this);
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                    0x3F, 0x25)));
                            // set item width
                            deleteItem.setWidth(dpToPx(90));
                            //set item height
                            deleteItem.setHeight(dpToPx(60));
                            // set a icon
                            deleteItem.setIcon(R.mipmap.ic_delete);
                            // add to menu
                            menu.addMenuItem(deleteItem);
                        }

                    } else if (getCurrentUserRole() == 1) {
                        if (menu.getViewType() != 2 && menu.getViewType() != 1) {
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    GroupMemberListActivity.this);
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                    0x3F, 0x25)));
                            // set item width
                            deleteItem.setWidth(dpToPx(90));
                            //set item height
                            deleteItem.setHeight(dpToPx(60));
                            // set a icon
                            deleteItem.setIcon(R.mipmap.ic_delete);
                            // add to menu
                            menu.addMenuItem(deleteItem);
                        }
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
                switch (index) {
                    case 0:
                        // delete
                        GroupMember member = members.get(position);
                        deleteMember(groupId, member.getUid());
                        break;
                }
            }
        });
        // The side bar letters are built only here; later removals do not rebuild them.
        updateLetterIndex(members);
    }

    /**
     * 更新右侧索引
     */
    private void updateLetterIndex(ArrayList<GroupMember> members) {
        // An empty list leaves the side bar with whatever letters it already had.
        if (members.size() == 0) {
            return;
        }
        ArrayList<String> indexs = new ArrayList<>();
        for (GroupMember member : members) {
            // Only ordinary members contribute letters, each letter once and in list order;
            // initials A, A, C, # give A, C, #.
            if(member.getRole() != 0){
                continue;
            }
            String sortLetter = member.getInitial();
            if (!indexs.contains(sortLetter)) {
                indexs.add(sortLetter);
            }
        }
        // setLetters takes a String[], so the collected letters are copied into an array of the
        // same length.
        String[] letters = new String[indexs.size()];
        for (int i = 0; i < indexs.size(); i++) {
            letters[i] = indexs.get(i);
        }
        letterSideBar.setLetters(letters);
    }

    /**
     * 删除群成员
     */
    private void deleteMember(final String groupId, final String uid) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Removes a single uid from the group on the server; the local list changes only
                // on success.
                return groupApi.removeGroupMembers(groupId, uid);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // Only the first member with that uid is removed, then the loop stops.
                for(int i = 0; i < members.size(); i++){
                    if(uid.equals(members.get(i).getUid())){
                        members.remove(i);
                        break;
                    }
                }
                memberAdapter.notifyDataSetChanged();
                // The broadcast lets any registered receiver react to the removal; its action is
                // joined from two literals.
                sendBroadcast(new Intent("com.qf.cpfans.remove_group" + "_member"));
                ToastUtils.showShortToast(GroupMemberListActivity.this, R.string.delet_member_tip);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupMemberListActivity.this, response.getInfo());
            }
        });
    }


    /**
     * 获取当前用户的角色
     */
    private int getCurrentUserRole() {
        // Same rule as the manager screen: role-0 entries are skipped, and a user who is absent or
        // ordinary yields 0.
        for (GroupMember member : members) {
            if (member.getRole() == 0) {
                continue;
            }
            if (member.getUid().equals(TApplication.getUserInfo().getUid() + "")) {
                return member.getRole();
            }
        }
        return 0;
    }

    private int dpToPx(int dp) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the display density, and the cast
        // truncates; at density 2.75, 90 dp gives 247.5, stored as 247.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void initData() {
        members = new ArrayList<>();
        // Copying into a fresh list means the sort and later removals change this screen's list,
        // not the cached list object; the GroupMember objects themselves are shared.
        ArrayList<GroupMember> dataCache = (ArrayList<GroupMember>) GroupDetailActivity.DataCache.get2("");
        members.addAll(dataCache);
        memberType = getIntent().getIntExtra("type", 0);
        // Type 1 titles the screen for a discussion group; every other type reads groupId and uses
        // the group title.
        if(memberType == 1){
            titleView.setTitle(R.string.create_discuss_group_member);
        } else {
            groupId = getIntent().getStringExtra("");
            titleView.setTitle(R.string.group_member_list);
        }

        // Sorts in place before display, so adapter positions, swipe positions and side bar
        // letters all follow this order.
        Collections.sort(members, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMembers((GroupMember) lhs, (GroupMember) rhs);
            }

            private int compareMembers(GroupMember lhs, GroupMember rhs) {
                int result = -1;
                // A higher role sorts first. For example, a role-1 lhs against a role-0 rhs
                // returns -1, so administrators come before ordinary members.
                if (lhs.getRole() > rhs.getRole()) {
                    return result;
                } else if (lhs.getRole() == rhs.getRole()) {
                    // Within one role, a "#" initial goes after any lettered initial.
                    if ("#".equals(lhs.getInitial()) && !"#".equals(rhs.getInitial())) {
                        result = 1;
                    } else if ("#".equals(lhs.getInitial()) || !"#".equals(rhs.getInitial())) {
                        result = lhs.getPinyin().compareTo(rhs.getPinyin());
                    }
                } else {
                    result = 1;
                }
                return result;
            }
        });
    }

    @Override
    protected void initListeners() {
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes members, and the member's uid is passed as fuid to the
                // friend detail screen.
                GroupMember member = members.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("fuid", member.getUid());
                ActivityNavigator.startActivity(GroupMemberListActivity.this, FriendDetailActivity.class, bundle);
            }
        });
        letterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetter(String s) {
                //该字母首次出现的位置
                int position = memberAdapter.findPositionByLetter(s.charAt(0));
                // -1 means the adapter found no position for that letter, so the list stays where
                // it is.
                if (position != -1) {
                    memberList.setSelection(position);
                }
            }
        });

    }
}
