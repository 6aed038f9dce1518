/*
 * Shows the user's clubs in a pull-to-refresh list, first from the local GroupDao cache and then
 * from the server, and keeps the list and the cache in step. initData fills groupList from the
 * cache and puts the list into its refreshing state, and a pull calls onRefresh, which replaces
 * groupList and the cache from GroupApi and then reloads each group's members. On every resume a
 * DeskApi request for the current group ids delivers a map to the handler, which copies it into
 * groupMembersMap and TApplication.messageCache. The adapter holds groupList and groupMembersMap
 * by reference, so each change to them is followed by adapter.refresh or notifyDataSetChanged.
 * Broadcasts add, replace or remove single groups, refresh the unread badge or reload one group's
 * members.
 */
package com.zalvorio.enwepoker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.ClubListAdapter2;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.GroupCreateActivity;
import com.zalvorio.enwepoker.activity.GroupDealMsgActivity;
import com.zalvorio.enwepoker.activity.HotGroupActivity;
import com.zalvorio.enwepoker.activity.SearchClubActivity;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SideBar;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 群主页
 */
public class GroupListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView listView;
    private ClubListAdapter2 adapter;

    /**
     * Shared with the adapter, so it is cleared and refilled in place and never reassigned after
     * initData.
     */
    private ArrayList<Group> groupList;
    /**
     * Filled only by the handler from the DeskApi response. It is shared with the adapter the same
     * way as groupList.
     */
    private HashMap<String, ArrayList<GameTable>> groupMembersMap;
    private SideBar sideBar;
    /**
     * Inflated header that holds the tabs, the unread badge and the empty view, so the empty
     * message appears inside the list above any rows.
     */
    private View headerView;

    private RelativeLayout hotTab;
    private RelativeLayout msgTab;
    private RelativeLayout createTab;
    private ImageView msgTabIcon;
    private TextView unreadMsgText;
    private LayoutInflater inflater;
    private LinearLayout emptyView;
    /**
     * Remote source for the group list, single group info, member lists and the create limit.
     */
    private GroupApi groupRemote;
    /**
     * Local cache that mirrors groupList and stores each group's members.
     */
    private GroupDao groupLocalStore;
    private DeskApi memberService;
    @Override
    protected View createView() {
        // Kept in a field because initViews reuses it to inflate the header, so createView must
        // run first.
        inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.view_group_layout, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_group);
        sideBar = (SideBar) rootView.findViewById(R.id.view_sidebar);

        headerView = inflater.inflate(R.layout.view_group_lv_header, null);
        hotTab = (RelativeLayout) headerView.findViewById(R.id.rl_group_hot_tab);
        msgTab = (RelativeLayout) headerView.findViewById(R.id.rl_group_msg_tab);
        createTab = (RelativeLayout) headerView.findViewById(R.id.rl_group_create_tab);
        msgTabIcon = (ImageView) headerView.findViewById(R.id.iv_group_msg_tab);
        unreadMsgText = (TextView) headerView.findViewById(R.id.txt_unread_msg);
        emptyView = (LinearLayout) headerView.findViewById(R.id.group_empty_view);
        // The header goes onto the inner ListView as non-selectable. This shifts item positions,
        // which onItemClick corrects for.
        ListView lv = listView.getRefreshableView();
        lv.addHeaderView(headerView, null, false);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        createTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);
        headerView.findViewById(R.id.rl_group_deal_msg).setOnClickListener(this);
    }

    @Override
    protected void initData() {

        groupRemote=new GroupApi();
        groupLocalStore=new GroupDao();
        groupMembersMap=new HashMap<>();
        groupList = new ArrayList<>();
        // The adapter is built over the same list and map objects that later code fills, so it
        // must exist before loadCachedGroups.
        adapter = new ClubListAdapter2(getActivity(), groupList, groupMembersMap, "0");
        listView.setAdapter(adapter);

        // Cached groups are shown right away, before any network answer.
        loadCachedGroups();
        memberService=new DeskApi();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for table data for whatever groups are listed at that moment, and
        // re-reads the badge count.
        loadGroupInfo();
        showUnreadMsg();
    }

    /**
     * Shows the stored count of unread club messages (join requests, invitations) on the header's
     * badge; a count of zero hides it.
     */
    private void showUnreadMsg() {
        // Read from preferences with default 0. For example, 3 shows "3", while 0 or a missing key
        // hides the badge.
        int count = PreferenceHelper.getInstance().getInt("unread_group_msg", 0);
        unreadMsgText.setText(count + "");
        unreadMsgText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Guards loadGroupInfo so only one table request is outstanding. A resume that arrives while
     * one is running is skipped. It is reset in both callbacks so the next resume can try again.
     */
    private boolean loading=false;

    private void loadGroupInfo(){
       if(!loading){
           loading=true;
           TaskExecutor.execute(new BaseRequestTask(){
               @Override
               public ResponseBean sendRequest() {
                   // Ids are collected from groupList when the request runs. With no groups, an
                   // empty id list is sent.
                   ArrayList<String> ids = new ArrayList<>();
                   if(groupList!=null){
                       for(int i=0;i<groupList.size();i++){
                           ids.add(groupList.get(i).getGroupId());
                       }
                   }
                   return memberService.getDeskListsByIds(1, ids);
               }

               @Override
               public void onSuccess(ResponseBean response) {
                  loading=false;
                   // Only status "1" updates the map. Any other status leaves the previous table
                   // data showing.
                   if(response.getStatus().equals("1")){
                       HashMap<String, ArrayList<GameTable>> map=(HashMap<String, ArrayList<GameTable>>)response.getObject();
                       // Handed to the handler as what 0, which is the only case it handles.
                       HandlerUtils.sendMessage(handler,0,map);
                   }
               }

               @Override
               public void onFail(ResponseBean response) {
                   loading=false;
               }
           });
       }
    }
    /**
     * 加载本地缓存的群
     */
    private void loadCachedGroups(){
        // The cached list replaces the current contents. The adapter is refreshed before the
        // refresh state is set, so cached rows show while the server load is pending.
        ArrayList<Group> groups=groupLocalStore.getAllGroups();
        groupList.clear();
        groupList.addAll(groups);
        adapter.refresh();
        listView.setRefreshing(true);
    }
    @Override
    public void refreshData() {

    }


    @Override
    public void onItemClick(AdapterView<?> view, View item, int position, long id) {
        // Subtracts 2 from the ListView position to reach the groupList index, skipping the header
        // rows ahead of the first group. For example, the first group at position 2 maps to index
        // 0.
        Group group=groupList.get(position-2);
        //跳转至群聊天界面
        Bundle bundle=new Bundle();
        // The group id is passed as the chat partner id, so the chat screen opens a group
        // conversation for that id.
        bundle.putString("chater_uid", group.getGroupId());
        bundle.putString("title", group.getName());
        bundle.putString("header", group.getIcon());
        bundle.putInt("chat_type", 2);
        bundle.putInt("intent_flag", 1);
        ActivityNavigator.startActivity(getActivity(), ChatActivity.class, bundle);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        refreshGroups();
    }

    /**
     * Loads the full group list from the server. onRefreshComplete runs on both success and
     * failure, so the pull indicator always stops.
     */
    private void refreshGroups(){
        TaskExecutor.execute(new BaseRequestTask(){
            @Override
            public ResponseBean sendRequest() {
                return groupRemote.getGroupList();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                listView.onRefreshComplete();
                // A null object only shows the empty view. groupList and the cache keep their
                // previous contents.
                if(response.getObject()==null){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    ArrayList<Group> groups = (ArrayList<Group>) response.getObject();
                    groupList.clear();
                    groupList.addAll(groups);
                    adapter.refresh();

                    // The cache is cleared before saving, so groups the server no longer returns
                    // are dropped from it.
                    groupLocalStore.clearGroups();
                    groupLocalStore.saveGroups(groups);
                    // One member request is started per group. For example, 5 groups start 5
                    // separate loadGroupMembers tasks.
                    for(Group group:groupList){
                        loadGroupMembers(group.getGroupId());
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                listView.onRefreshComplete();
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Maps each header tab id to its screen. The create tab first checks the server limit.
        switch (view.getId()){
            case R.id.rl_group_hot_tab://搜索俱乐部
                ActivityNavigator.startActivity(context, SearchClubActivity.class);
                break;
            case R.id.rl_group_msg_tab://热门群
                ActivityNavigator.startActivity(context, HotGroupActivity.class);
                break;
            case R.id.rl_group_create_tab:
                createGroup();
                break;
            case R.id.rl_group_deal_msg:
                ActivityNavigator.startActivity(context, GroupDealMsgActivity.class);
                break;
        }
    }

    /**
     * 创建群
     */
    private void createGroup(){
        // The loading dialog is dismissed in both callbacks, so it never stays up after the
        // request ends.
        LoadingDialog.showLoading(getActivity());
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupRemote.getUserGroupCount();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // The current count comes from the response object and the limit from its payload.
                // For example, count 3 with max 3 shows the "too many" toast, while count 2 with
                // max 3 opens the create screen with both numbers.
                int count=(Integer)response.getObject();
                int max=(Integer)response.getPayload();
                if(count>=max){
                    ToastUtils.showShortToast(getActivity(), R.string.group_create_much);
                }else{
                    Intent intent=new Intent(getActivity(), GroupCreateActivity.class);
                    intent.putExtra("create_num",count);
                    intent.putExtra("limit_num",max);
                    // Request code 1006 is the one that onActivityResult matches to insert the new
                    // group.
                    startActivityForResult(intent, 1006);
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(getActivity(), response.getInfo());
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only RESULT_OK with code 1006 is handled. A cancelled create changes nothing.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case 1006:
                    Group group = (Group) data.getSerializableExtra("groupBean");
                    // The new group goes to the top of the list with unread count 1 and is cached.
                    // No member load is started for it, unlike addGroup.
                    group.setUnreadCount(1);
                    groupList.add(0,group);
                    adapter.refresh();
                    emptyView.setVisibility(View.GONE);
                    groupLocalStore.saveGroup(group);
                    break;
            }
        }
    }
    /**
     * Removes only the first group whose id matches and then returns. An unknown id leaves the
     * list and empty view unchanged. The removal is not written to the cache here.
     */
    private void removeGroup(String groupId){
        for(int i=0;i<groupList.size();i++){
            if(groupList.get(i).getGroupId().equals(groupId)){
                groupList.remove(i);
                if(groupList==null || groupList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
                adapter.refresh();
                return;
            }
        }
    }
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        // A join notice for a group already in the list is ignored, so duplicates are not added.
        // Otherwise the group's details are fetched by addGroup.
        if ("com.qf.cpfans.receive.update_group_add_message".equals(action)) {
            String groupId=intent.getStringExtra("gid");
            for(int i=0;i<groupList.size();i++){
                if(groupList.get(i).getGroupId().equals(groupId)){
                    return;
                }
            }
            addGroup(groupId);
        } else if ("com.qf.cpfans.receive.update_group_info".equals(action)) {
            // The matching group is replaced at the same index, so list order is kept. A group
            // that is not listed is ignored.
            Group group = (Group) intent.getSerializableExtra("groupBean");
            for(int i=0;i<groupList.size();i++){
                if(groupList.get(i).getGroupId().equals(group.getGroupId())){
                    groupList.remove(i);
                    groupList.add(i,group);
                    adapter.refresh();
                    break;
                }
            }
        } else if("com.qf.cpfans.receive.update_group_msg".equals(action)){
            showUnreadMsg();

        }else if("com.qf.cpfans.exit_group".equals(action)){
            // The group id read from the intent decides which row removeGroup drops.
            String groupId=intent.getStringExtra("");
            removeGroup(groupId);
        }else if("com.qf.cpfans.update_group_member".equals(action)){
            String groupId=intent.getStringExtra("gid");
            // Only refreshes the cached members of the given group. The list itself is not
            // touched.
            loadGroupMembers(groupId);
        }
    }
    /**
     * 添加群
     * @param groupId 群id
     */
    private void addGroup(String groupId){
        // Fetches one group's details, appends it to the end of groupList, caches it and then
        // loads its members. Failure is silently ignored.
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupRemote.getGroupInfo(groupId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                Group group = (Group) response.getObject();
                // Role "2" sets unread count 1. Every other role value sets 2.
                if(group.getRole().equals("2")){
                    group.setUnreadCount(1);
                }else{
                    group.setUnreadCount(2);
                }
                groupList.add(group);
                if(groupList==null || groupList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
                adapter.refresh();
                groupLocalStore.saveGroup(group);
                loadGroupMembers(group.getGroupId());
            }

            @Override
            public void onFail(ResponseBean response) {

            }
        });
    }

    /**
     * 获取群成员
     * @param gid 群id
     */
    private void loadGroupMembers(final String gid){
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupRemote.getGroupMembers(gid);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                ArrayList members=(ArrayList)response.getObject();
                groupLocalStore.deleteGroupMembers(gid);
                groupLocalStore.saveGroupMembers(members);
            }

            @Override
            public void onFail(ResponseBean response) {

            }
        });
    }


    /**
     * Runs map updates on the handler's thread. It clears and refills the map instead of
     * reassigning it, so the adapter's reference stays valid, then mirrors the same entries into
     * the application-wide messageCache.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://获取群信息回调
                    groupMembersMap.clear();
                    groupMembersMap.putAll((Map<String, ArrayList<GameTable>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    TApplication.messageCache.clear();
                    TApplication.messageCache.putAll(groupMembersMap);
                    break;
            }
        }
    };
}
