/*
 * Lets the user pick contacts to invite into a group or a discussion group. It loads local
 * friends, drops any whose uid already appears among the group's existing members, and shows the
 * rest in the full list. Typing in the search box swaps that list for a filtered one built from
 * the same Friend objects. Either list toggles a selected flag on the shared Friend, and the
 * handlers keep selectedMembers, the top grid and the title's confirm button in step. Pressing the
 * enabled button sends one request for the whole selection and closes the screen on success.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.InviteMemberAdapter;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员
 */
public class GroupInviteMemberActivity extends BaseActivity {
    private TitleView titleView;
    private ListView memberList, searchResultList;
    private EditText searchEditText;
    private GridView selectedGrid;

    private ArrayList<Friend> allMembers;//所有联系人
    private ArrayList<Friend> searchResults;//搜索结果
    private ArrayList<Friend> selectedMembers;//已选成员
    private ArrayList<GroupMember> existingMembers;//群组已有成员，用于过滤不可邀请的成员

    /**
     * Target group or discussion id read from the launching Intent. It is sent with the invite
     * and, for discussions, used as the key when the new members are saved locally.
     */
    private String groupId;
    private InviteMemberAdapter memberAdapter;//无搜索内容时显示的adapter
    private InviteMemberAdapter searchAdapter;//有搜索内容时显示的adapter
    private SelectedMemberAdapter selectedAdapter;//已选择的显示在顶部的adapter
    private int inviteType;//0-邀请进群 1-邀请进讨论组

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_member_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        searchEditText = (EditText) findViewById(R.id.et_invite_search);
        selectedGrid = (GridView) findViewById(R.id.gv_member_select);
        memberList = (ListView) findViewById(R.id.lv_members);
        searchResultList = (ListView) findViewById(R.id.lv_search_members);
    }


    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setTitle(R.string.invite_member_title);
        // The confirm button starts disabled; the click handlers enable it once at least one
        // member is selected.
        titleView.setRightTxtEable(false);
        titleView.setRightText(R.string.complete);
        memberAdapter = new InviteMemberAdapter(this, allMembers, null);
        memberList.setAdapter(memberAdapter);
        searchAdapter = new InviteMemberAdapter(this, searchResults, null);
        searchResultList.setAdapter(searchAdapter);
        // The grid adapter holds this same list object. The click handlers only add to it and
        // remove from it, never replace it, so one notifyDataSetChanged keeps the grid current.
        selectedMembers = new ArrayList<>();
        selectedAdapter = new SelectedMemberAdapter(this, selectedMembers);
        selectedGrid.setAdapter(selectedAdapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("");
        existingMembers = (ArrayList<GroupMember>) GroupDetailActivity.DataCache.get2("");
        // A type other than 0 or 1 is still sent as a group invite in submitInvite, but on success
        // it gets neither a toast nor a result code.
        inviteType = intent.getIntExtra("type", 0);
        allMembers = new ArrayList<>();
        searchResults = new ArrayList<>();
        loadInvitableMembers();
    }

    /**
     * Builds allMembers from every local friend minus those already in the group. The copy is
     * filled first and the loop walks members instead, so removing entries from allMembers never
     * shifts the loop index. Example: 5 friends, 2 of whose friendUid matches an existing member's
     * uid, leave 3 entries. The inner break stops at the first match because one match is enough
     * to exclude the friend.
     */
    private void loadInvitableMembers() {
        FriendDao friendDao = new FriendDao();
        ArrayList<Friend> members = friendDao.getAllFriends();
        allMembers.addAll(members);
        for (int i = 0; i < members.size(); i++) {
            Friend friend = members.get(i);
            for (int j = 0; j < existingMembers.size(); j++) {
                if (friend.getFriendUid().equals(existingMembers.get(j).getUid())) {
                    // remove(Object) drops the first entry that equals this friend.
                    allMembers.remove(friend);
                    break;
                }
            }
        }
    }

    @Override
    protected void initListeners() {

        // The position indexes allMembers, the list behind the full-list adapter. The selected
        // flag lives on the Friend itself, so the same object in searchResults shows the same
        // state.
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend member = allMembers.get(position);
                member.setSelected(!member.isSelected());
                memberAdapter.notifyDataSetChanged();
                if (member.isSelected()) {
                    selectedMembers.add(member);
                } else {
                    selectedMembers.remove(member);
                }
                selectedAdapter.notifyDataSetChanged();
                // The label carries the count, so 3 selected gives Confirm(3); at zero the button
                // is disabled and the plain label is restored.
                if (selectedMembers.size() > 0) {
                    titleView.setRightTxtEable(true);
                    titleView.setRightText("Confirm(" + selectedMembers.size() + ")");
                } else {
                    titleView.setRightTxtEable(false);
                    titleView.setRightText(R.string.complete);
                }
            }
        });

        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInvite();
            }
        });

        // Same flow as the full list, but the position indexes searchResults. Both lists hold the
        // same Friend objects, so a member picked here is still ticked when the full list returns.
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend member = searchResults.get(position);
                member.setSelected(!member.isSelected());
                searchAdapter.notifyDataSetChanged();
                if (member.isSelected()) {
                    selectedMembers.add(member);
                } else {
                    selectedMembers.remove(member);
                }
                selectedAdapter.notifyDataSetChanged();
                if (selectedMembers.size() > 0) {
                    titleView.setRightTxtEable(true);
                    titleView.setRightText("Confirm(" + selectedMembers.size() + ")");
                } else {
                    titleView.setRightTxtEable(false);
                    titleView.setRightText(R.string.complete);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box returns to the full list and refreshes it, so selections made
                // while searching are drawn.
                if(TextUtils.isEmpty(s)){
                    searchResultList.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                    memberAdapter.notifyDataSetChanged();
                } else{
                    // Each edit rebuilds searchResults from scratch before the search adapter
                    // redraws.
                    searchResultList.setVisibility(View.VISIBLE);
                    memberList.setVisibility(View.GONE);
                    filterMembers(s.toString());
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds searchResults in allMembers order and adds each friend at most once. The nickname
     * is tested against the upper-cased query, while the remark is tested against the query as
     * typed. With query "ab", a nickname containing "AB" matches, but a remark matches only if it
     * contains "ab". A null remark is skipped, not tested.
     */
    private void filterMembers(String searchStr) {
        searchResults.clear();
        for(int i = 0; i < allMembers.size(); i++){
            Friend friend = allMembers.get(i);
            if(friend.getNickname().contains(searchStr.toUpperCase())){
                searchResults.add(friend);
            } else if(friend.getRemark() != null && friend.getRemark().contains(searchStr)){
                searchResults.add(friend);
            }
        }
    }

    private void submitInvite() {
        // Stops on an empty selection; the title button is also disabled in that state.
        if(selectedMembers.size() == 0){
            return;
        }
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                // Type 1 pulls the selection into a discussion; 0 and any other value go through
                // the group invite.
                if(inviteType == 0) {
                    return new GroupApi().inviteToGroup(groupId, selectedMembers);
                } else if(inviteType == 1){
                    return new GroupApi().pullIntoDiscussion(groupId, selectedMembers);
                } else{
                    return new GroupApi().inviteToGroup(groupId, selectedMembers);
                }


            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                if(inviteType == 0) {
                    ToastUtils.showShortToast(GroupInviteMemberActivity.this, R.string.toast_invite_member_success);
                } else if(inviteType == 1){
                    GroupDao groupDao = new GroupDao();
                    groupDao.saveDiscussMemberList(selectedMembers, groupId, "-1");
                    ToastUtils.showShortToast(GroupInviteMemberActivity.this, R.string.toast_invite_discuss_member_success);
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupInviteMemberActivity.this, responseBean.getInfo());
            }
        });
    }


    /**
     * 顶部已选成员adapter
     */
    private class SelectedMemberAdapter extends BaseListAdapter<Friend> {

        /**
         * Receives the same selectedMembers list that the click handlers edit.
         */
        public SelectedMemberAdapter(Activity activity, List<Friend> dataList) {
            super(activity, dataList, R.layout.item_selected_member);
        }

        /**
         * Each cell shows only the friend's avatar, center-cropped, with the default head image
         * while it loads.
         */
        @Override
        public void convert(ViewHolder holder, Friend friend) {
            ImageView imgIcon = (ImageView) holder.getView(R.id.iv_member_header);
            Glide.with(activity)
                    .load(friend.getIcon())
                    .centerCrop()
                    .placeholder(R.mipmap.head_default)
                    .into(imgIcon);
        }
    }
}
