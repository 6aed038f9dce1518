/*
 * Runs the screen that builds a discussion group from the user's friends. The friend list is read
 * from the local FriendDao and fetched from FriendApi only when that store is empty. Tapping a row
 * in the full list or the search list toggles the friend in selectedMembers, which feeds the
 * avatar grid and the count on the title's complete button. On complete, the selected uids plus
 * the user's own are turned into a member key, so an existing local group with the same members is
 * reopened instead of a new one being created. After a successful create, the group and its member
 * list are stored through GroupDao and the chat screen opens.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.adapter.InviteMemberAdapter;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleCropTransformation;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.Md5Utils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The lists and selectBean read in initTitle are created in initData, so the adapters only get
 * non-null lists if initData has already run.
 */
public class DiscussGroupCreateActivity extends BaseActivity {
    private TitleView view_title;

    private EditText et_invite_search;
    private GridView gv_member_select;
    private ListView lv_members;
    private ListView lv_search_members;

    /**
     * Both adapters show the same Friend objects, so a toggle made in search results also shows in
     * the full list.
     */
    private InviteMemberAdapter memberAdapter, searchAdapter;
    private SelectedMemberAdapter selectedAdapter;

    /**
     * Holds the full friend list; loadMembers refills this same object in place, so memberAdapter
     * keeps its reference.
     */
    private ArrayList<Friend> members;
    /**
     * Rebuilt by filterMembers on each non-empty search text, as a subset of members.
     */
    private ArrayList<Friend> searchResults;
    // 用于选中显示的列表
    private ArrayList<Friend> selectedMembers;
    /**
     * The friend passed in from a one-to-one chat, pre-selected and locked; it is null when no
     * such extra was given.
     */
    private Friend selectBean;
    private FriendDao contactManager;
    private FriendApi discussService;
    private GroupDao conversationStore;
    private TApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_member_layout;
    }

    @Override
    protected void initViews() {
        view_title = (TitleView) findViewById(R.id.view_title);

        et_invite_search = (EditText) findViewById(R.id.et_invite_search);
        gv_member_select = (GridView) findViewById(R.id.gv_member_select);
        lv_members = (ListView) findViewById(R.id.lv_members);
        lv_search_members = (ListView) findViewById(R.id.lv_search_members);
    }

    @Override
    protected void initTitle() {
        app = (TApplication) getApplication();
        conversationStore = new GroupDao();
        view_title.setLeftImage(R.mipmap.arrow_left_white);
        view_title.setLeftImageFinish(this);
        view_title.setTitle(R.string.create_discuss_group);
        // 创建之前，完成按钮不可点
        view_title.setRightTxtEable(false);
        view_title.setRightText(R.string.complete);

        contactManager = new FriendDao();
        discussService = new FriendApi();
        // Reads friends from the local store first; the network is used only when that returns an
        // empty list.
        members = contactManager.getAllFriends();
        if (members.size() == 0) { // 只有本地没有联系人时，再在网络获取数据
            loadMembers();
        }
        // selectBean is passed so the adapter can also treat the locked friend specially.
        memberAdapter = new InviteMemberAdapter(this, members, selectBean);
        searchAdapter = new InviteMemberAdapter(this, searchResults, selectBean);
        lv_members.setAdapter(memberAdapter);
        lv_search_members.setAdapter(searchAdapter);
        // The grid shows the same list object the click handlers edit, so each
        // notifyDataSetChanged redraws the current selection.
        selectedAdapter = new SelectedMemberAdapter(this, selectedMembers);
        gv_member_select.setAdapter(selectedAdapter);
    }

    @Override
    protected void initData() {
        // Both lists start empty here, except for the pre-selected friend added just below.
        selectedMembers = new ArrayList<Friend>();
        searchResults = new ArrayList<>();
        // 单人聊天的时候需要把被聊天人添加到新建群的名单
        Friend selectBean = (Friend) getIntent().getSerializableExtra("selectBean");
        if (selectBean != null) {
            // 这种情况下初始时就有一个选中
            selectBean.setSelected(true);
            this.selectedMembers.add(selectBean);
            this.selectBean = selectBean;
        }
    }

    /**
     * Fetches the friend list in the background and shows a loading dialog until the request
     * either succeeds or fails.
     */
    private void loadMembers() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return discussService.getFriendList();
            }

            @Override
            public void onSuccess(ResponseBean result) {
                LoadingDialog.dismissLoading();
                // Replacing contents rather than the list keeps memberAdapter bound to the same
                // object.
                ArrayList<Friend> list = (ArrayList<Friend>) result.getObject();
                members.clear();
                members.addAll(list);
                memberAdapter.notifyDataSetChanged();
                // 首先清空本地数据库联系人，再插入数据库
                contactManager.clearFriends();
                contactManager.saveFriends(members);
            }

            @Override
            public void onFail(ResponseBean result) {
                // On failure the list simply stays empty, with no retry or message.
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    protected void initListeners() {
        lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into members, since this list view is backed by
                // memberAdapter.
                Friend bean = members.get(position);
                // Friends are matched by uid, so the locked friend is found even when members
                // holds a different object for the same person.
                if (selectBean == null || !selectBean.getFriendUid().equals(bean.getFriendUid())) { // 这里表示发起单聊时点击好友头像的那个好友不可更改选择
                    bean.setSelected(!bean.isSelected());
                    memberAdapter.notifyDataSetChanged();
                    if (bean.isSelected()) {
                        selectedMembers.add(bean);
                    } else {
                        selectedMembers.remove(bean);
                    }
                    selectedAdapter.notifyDataSetChanged();

                    // The button text shows the count, for example two selected gives the complete
                    // label followed by "(2)"; at zero it is disabled and the plain label returns.
                    if (selectedMembers.size() > 0) {
                        view_title.setRightTxtEable(true);
                        view_title.setRightText(getString(R.string.complete) + "(" + selectedMembers.size() + ")");
                    } else {
                        view_title.setRightTxtEable(false);
                        view_title.setRightText(R.string.complete);
                    }
                }
            }
        });

        lv_search_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position here indexes searchResults, not members, since this list view is
                // backed by searchAdapter.
                Friend bean = searchResults.get(position);
                if (selectBean == null || !selectBean.getFriendUid().equals(bean.getFriendUid())) { // 这里表示发起单聊时点击好友头像的那个好友不可更改选择
                    bean.setSelected(!bean.isSelected());
                    searchAdapter.notifyDataSetChanged();
                    if (bean.isSelected()) {
                        selectedMembers.add(bean);
                    } else {
                        selectedMembers.remove(bean);
                    }
                    selectedAdapter.notifyDataSetChanged();

                    if (selectedMembers.size() > 0) {
                        view_title.setRightTxtEable(true);
                        view_title.setRightText(getString(R.string.complete) + "(" + selectedMembers.size() + ")");
                    } else {
                        view_title.setRightTxtEable(false);
                        view_title.setRightText(R.string.complete);
                    }
                }
            }
        });
        view_title.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
        et_invite_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text swaps back to the full list; any other text hides it and shows the
                // filtered results.
                if (TextUtils.isEmpty(s)) {
                    lv_search_members.setVisibility(View.GONE);
                    lv_members.setVisibility(View.VISIBLE);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    lv_search_members.setVisibility(View.VISIBLE);
                    lv_members.setVisibility(View.GONE);
                    filterMembers(s.toString());
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds searchResults from members. Nicknames are matched against the upper-cased query and
     * remarks against the query as typed; both checks use case-sensitive contains, so "ab" only
     * matches a nickname that holds "AB".
     */
    private void filterMembers(String filterStr) {
        searchResults.clear();
        for (int i = 0; i < members.size(); i++) {
            Friend bean = members.get(i);
            if (bean.getNickname().contains(filterStr.toUpperCase())) {
                searchResults.add(bean);
            } else if (bean.getRemark() != null && bean.getRemark().contains(filterStr)) {
                searchResults.add(bean);
            }
        }
    }

    /**
     * 创建群聊
     */
    private void createGroup() {
        // Kept as a guard, although the complete button is disabled while nothing is selected.
        if (selectedMembers.size() == 0) {
            ToastUtils.showShortToast(this, R.string.toast_create_discuss_group_error_none_select);
            return;
        }
        ArrayList<String> uids = new ArrayList<String>();
        // 将选中的成员的id加入列表
        for (Friend bean : selectedMembers) {
            uids.add(bean.getFriendUid());
        }
        // 将自己添加到新建群聊列表
        uids.add("" + TApplication.getUserInfo().getUid());
        // Sorting makes the key independent of selection order. The order is by string, not
        // number: uids "30" and "12" with own uid "7" sort to "12", "30", "7".
        Collections.sort(uids, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return compareStrings(str1, str2);
            }

            public int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        // Joins the sorted uids with no separator; the example above becomes "12307", which is
        // then hashed.
        StringBuilder sb = new StringBuilder();
        for (String uid : uids) {
            sb.append(uid);
        }
        String discussMemberKey = Md5Utils.md5(sb.toString());
        // A stored group with the same member key is opened directly, so no duplicate group is
        // created for the same set of members.
        Conversation conversation = conversationStore.getDiscussGroupByMemberKey(discussMemberKey);
        if (conversation != null) {
            openChat(conversation);
        } else {
            LoadingDialog.showLoading(this);
            TaskExecutor.execute(new BaseRequestTask() {

                @Override
                public ResponseBean sendRequest() {
                    // The first group name joins each selected nickname with "、" and ends with the
                    // user's own, for example "Ann、Bob、Me".
                    final StringBuilder membersName = new StringBuilder();
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        membersName.append(selectedMembers.get(i).getNickname()).append("、");
                    }
                    membersName.append(TApplication.getUserInfo().getNickname());
                    GroupApi discussService = new GroupApi();
                    // 初始生成讨论组名字
                    return discussService.createDiscussion(membersName.toString(), selectedMembers);
                }

                @Override
                public void onSuccess(ResponseBean result) {
                    LoadingDialog.dismissLoading();
                    Conversation bean = (Conversation) result.getObject();
                    // The new group id is stored on the application through setToken before the
                    // local records are written.
                    app.setToken(bean.getId());
                    ToastUtils.showShortToast(DiscussGroupCreateActivity.this, R.string.toast_create_discuss_group_success);
                    // 更新讨论组记录和群人员关系记录
                    conversationStore.saveDiscussGroup(bean);
                    // Adds the user to selectedMembers, so the member list saved next also
                    // includes them.
                    addSelfToSelected();
                    conversationStore.saveDiscussMemberList(selectedMembers, bean.getId(), "" + TApplication.getUserInfo().getUid());
                    openChat(bean);
                }

                @Override
                public void onFail(ResponseBean result) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(DiscussGroupCreateActivity.this, result.getInfo());
                }
            });
        }
    }

    // 把自己加入群
    private void addSelfToSelected() {
        // Builds a Friend from the logged-in user's profile so it can be stored with the other
        // members.
        Friend user = new Friend();
        user.setFriendUid("" + TApplication.getUserInfo().getUid());
        user.setNickname(TApplication.getUserInfo().getNickname());
        user.setIcon(TApplication.getUserInfo().getIcon());
        user.setGender(TApplication.getUserInfo().getGender());
        user.setPinyin(TApplication.getUserInfo().getPinyin());
        user.setInitial(TApplication.getUserInfo().getInitial());
        selectedMembers.add(user);
    }

    /**
     * Opens ChatActivity with the group id as chater_uid and its name and icon as title and
     * header; a null group opens nothing.
     */
    private void openChat(Conversation group) {
        if (group != null) {
            Bundle extras = new Bundle();
            extras.putString("chater_uid", group.getId());
            extras.putString("title", group.getName());
            extras.putString("header", group.getIcon());
            extras.putInt("chat_type", 3);
            ActivityNavigator.startActivity(this, ChatActivity.class, extras);
        }
    }

    /**
     * 已选成员缩略展示
     */
    private class SelectedMemberAdapter extends BaseListAdapter<Friend> {

        /**
         * Each item is drawn from the item_selected_member layout.
         */
        public SelectedMemberAdapter(Activity act, List<Friend> list) {
            super(act, list, R.layout.item_selected_member);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void convert(ViewHolder holder, Friend item) {

            // Loads the avatar as a circle-cropped bitmap and falls back to the default head image
            // when loading fails.
            Glide.with(activity)
                    .load(item.getIcon())
                    .asBitmap()
                    .error(R.mipmap.head_default)
                    .transform(new CircleCropTransformation(activity))
                    .into((ImageView) holder.getView(R.id.iv_member_header));
        }
    }
}
