/*
 * Lists the user's friends sorted by pinyin, with a side letter bar, an unread-request badge and a
 * header with new-friend, phone-contact and invite rows. initData loads the cached friends from
 * FriendDao first, and a pull-to-refresh replaces them with the server list, then rewrites the
 * database. Both paths keep the shared friends list, TApplication.configMap, the adapter and the
 * side bar in step. Broadcasts handled in handleBroadcast patch the list for deletions, additions
 * and remark changes. Invites go out through ShareSDK for WeChat and a Facebook share dialog, and
 * the ShareSDK results come back through a Handler as toasts.
 */
package com.zalvorio.enwepoker.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.AddFriendActivity;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.activity.NewFriendActivity;
import com.zalvorio.enwepoker.adapter.FriendListAdapter2;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.SideBar;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 联系人Fragment
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PlatformActionListener, PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView contactList;
    private SideBar sideBar;

    private View headerView;
    private RelativeLayout newFriendLayout;
    private RelativeLayout phoneContactLayout;
    private RelativeLayout inviteLayout;

    /**
     * The same list object is given to FriendListAdapter2, so it is always changed in place
     * (clear/addAll/remove) and then friendAdapter.refresh() is called, never replaced.
     */
    private ArrayList<Friend> friends;
    private FriendApi friendApi;
    private FriendDao friendDao;
    private FriendListAdapter2 friendAdapter;

    private LayoutInflater inflater;
    private TextView unreadBadge;

    com.facebook.share.widget.ShareDialog shareDialog;
    CallbackManager callbackManager;

    private SharePopupWindow sharePopup;
    @Override
    protected View createView() {
        inflater = LayoutInflater.from(getActivity());
        return rootView = inflater.inflate(R.layout.view_contact_layout, null);
    }

    @Override
    protected void initViews() {
        contactList = (PullToRefreshListView) rootView.findViewById(R.id.lv_contact);
        sideBar = (SideBar) rootView.findViewById(R.id.view_sidebar);

        // Inflated here and added as a list header; together with the refresh list's own header
        // this shifts the data rows by 2 positions.
        headerView = inflater.inflate(R.layout.view_conatct_lv_header, null);
        newFriendLayout = (RelativeLayout) headerView.findViewById(R.id.rl_contact_new);
        phoneContactLayout = (RelativeLayout) headerView.findViewById(R.id.rl_contact_phone);
        inviteLayout = (RelativeLayout) headerView.findViewById(R.id.rl_contact_invite);
        unreadBadge = (TextView) headerView.findViewById(R.id.txt_unread_msg);
        // Passing false makes the header not selectable as a list item; its rows handle clicks
        // through their own listeners.
        contactList.getRefreshableView().addHeaderView(headerView, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badge and side letters are refreshed on every resume so changes made in other screens
        // show up on return.
        updateUnreadBadge();
        showSideLetters(friends);
    }

    private void updateUnreadBadge() {
        // The unread count is read from preferences under "unread_friend_msg"; for example 150
        // shows "99+", 7 shows "7" and 0 or less hides the badge.
        int badge = PreferenceHelper.getInstance().getInt("unread_friend_msg", 0);
        if (badge > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            if (badge > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText(badge + "");
            }
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetter(String s) {
                // 该字母首次出现的位置
                int position = friendAdapter.getPositionForLetter(s.charAt(0));

                if (position != -1) {
                    //由于增加了一个HeaderView,所以实际位置需要加2
                    contactList.getRefreshableView().setSelection(position + 2);
                }
            }
        });


        contactList.setOnItemClickListener(this);
        contactList.setOnRefreshListener(this);
        newFriendLayout.setOnClickListener(this);
        phoneContactLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        friendApi = new FriendApi();
        friendDao = new FriendDao();
        friends = new ArrayList<Friend>();
        // Adapter is built over the friends list before loadFriends fills it, so the first render
        // uses the database copy.
        friendAdapter = new FriendListAdapter2(getActivity(), friends);
        contactList.setAdapter(friendAdapter);
        loadFriends();
        // Showing the refreshing state here lets the list start a server fetch through onRefresh
        // right after the local load.
        contactList.setRefreshing(true);

        //初始化第三方分享
        sharePopup = new SharePopupWindow(context,new ShareClickListener(),"0","1",2);

        shareDialog = new com.facebook.share.widget.ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();
        // A successful Facebook share closes the invite popup; cancel and error leave it open with
        // no message.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                dismissPopup((Sharer.Result) o);
            }

            public void dismissPopup(Sharer.Result result) {
                sharePopup.dismiss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

    }

    /*
     * 从数据库中加载联系人
     */
    private void loadFriends() {
        // Loads from the local database only; the result replaces the current list contents.
        ArrayList<Friend> friendTemp = friendDao.getAllFriends();
        friends.clear();
        friends.addAll(friendTemp);
        // Friends whose initial is "#" sort after all others; within each group order is by pinyin
        // string. For initials A, #, B the order becomes A, B, #.
        Collections.sort(friends, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFriends((Friend) lhs, (Friend) rhs);
            }
            private int compareFriends(Friend f1, Friend f2) {
                if ("#".equals(f1.getInitial()) && !"#".equals(f2.getInitial())) {
                    return 1;
                } else if (!"#".equals(f1.getInitial()) && "#".equals(f2.getInitial())) {
                    return -1;
                } else {
                    return f1.getPinyin().compareTo(f2.getPinyin());
                }
            }
        });

        // Must follow the sort and precede the adapter refresh so the map and the list describe
        // the same friends.
        cacheFriendMap();
        friendAdapter.refresh();
        showSideLetters(friends);
    }

    /**
     * 将好友信息放在map中，方便使用
     */
    private void cacheFriendMap() {
        // configMap is a static map on TApplication shared with other screens; it is emptied and
        // refilled so it holds exactly the current friends keyed by uid, with a later duplicate
        // uid overwriting an earlier one.
        if (TApplication.configMap == null) {
            TApplication.configMap = new HashMap<>();
        } else {
            TApplication.configMap.clear();
        }
        for (Friend friend : friends) {
            TApplication.configMap.put(friend.getFriendUid(), friend);
        }
    }

    /**
     * 显示侧边栏的字母列表
     */
    private void showSideLetters(ArrayList<Friend> friends) {
        // With no friends the bar keeps whatever letters it had before.
        if (friends.size() == 0) {//数据库里暂无联系人时，侧边栏不显示字母列表
            return;
        }
        ArrayList<String> letters = new ArrayList<String>();
        // Collects distinct initials in list order; because the list is sorted first, the bar
        // reads alphabetically with "#" last.
        for (Friend f : friends) {
            String temp = f.getInitial();
            if (!letters.contains(temp)) {
                letters.add(temp);
            }
        }
        String[] sideLetters = new String[letters.size()];
        for (int i = 0; i < letters.size(); i++) {
            sideLetters[i] = letters.get(i);
        }
        sideBar.setLetters(sideLetters);
    }

    @Override
    public void refreshData() {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the two header rows to index friends; the header itself is added as not
        // selectable, so a header tap does not reach this method.
        Friend f = friends.get(position - 2);
        Bundle b = new Bundle();
        b.putString("fuid", f.getFriendUid());
        // canEdit 1 lets the detail screen edit this friend.
        b.putInt("canEdit", 1);
        ActivityNavigator.startActivity(getActivity(), FriendDetailActivity.class, b);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        fetchFriendsFromServer();
    }

    /**
     * 请求获取好友信息
     */
    private void fetchFriendsFromServer() {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return friendApi.getFriendList();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // The response data is cast to a friend list without checks; it becomes both the
                // displayed list and the new database contents.
                ArrayList<Friend> friendTemps = (ArrayList<Friend>) response.getData();
                friends.clear();
                friends.addAll(friendTemps);

                Collections.sort(friends, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareFriends((Friend) lhs, (Friend) rhs);
                    }
                    private int compareFriends(Friend f1, Friend f2) {
                        if ("#".equals(f1.getInitial()) && !"#".equals(f2.getInitial())) {
                            return 1;
                        } else if (!"#".equals(f1.getInitial()) && "#".equals(f2.getInitial())) {
                            return -1;
                        } else {
                            return f1.getPinyin().compareTo(f2.getPinyin());
                        }
                    }
                });

                //先更新本地信息，再并刷新adapter
                cacheFriendMap();
                // Ends the pull animation before the list is redrawn with the new data.
                contactList.onRefreshComplete();
                friendAdapter.refresh();

                //再更新数据库
                friendDao.clearFriends();
                friendDao.saveFriends(friendTemps);
                showSideLetters(friends);
            }

            @Override
            public void onFail(ResponseBean response) {
                // On failure only the spinner stops; the list keeps its previous contents.
                contactList.onRefreshComplete();
            }
        });

    }

    @Override
    public void onClick(View v) {//点击事件
        switch (v.getId()) {
            case R.id.rl_contact_new:
                // Pending friend requests are cleared in MessageDao before the new-friend screen
                // opens.
                MessageDao.getInstance().clearFriendApplies();
                ActivityNavigator.startActivity(context, NewFriendActivity.class);
                break;
            case R.id.rl_contact_phone:
                Bundle bundle = new Bundle();
                // type 0 is passed to AddFriendActivity for the phone-contact entry.
                bundle.putInt("type", 0);
                ActivityNavigator.startActivity(context, AddFriendActivity.class, bundle);
                break;
            case R.id.rl_contact_invite:
                // Anchored to the activity's decor view so the popup covers the whole window.
                sharePopup.toggle(getActivity().getWindow().getDecorView());
                break;
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The two WeChat buttons share through ShareSDK; the QQ button opens the Facebook
                // link dialog.
                case R.id.wechat_text:
                    shareToPlatform(Wechat.NAME);
                    break;
                case R.id.wechat_fri_text:
                    shareToPlatform(WechatMoments.NAME);
                    break;
                case R.id.qq_fri_text:
                    shareAppLink();
                    break;
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // Each platform result becomes a message code for the handler: 1 WeChat, 2 Moments, 3 QQ;
        // 5 is cancel and 6 is error.
        if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        // The error text travels in msg.obj, but case 6 shows a fixed failure string.
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        Message msg = new Message();
        msg.what = 5;
        handler.sendMessage(msg);
    }

    private void shareToPlatform(String platformName) {

        Platform.ShareParams sp = new Platform.ShareParams();
        // Shares as a webpage card with title, text, the app icon bitmap and the app_share URL.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(getString(R.string.share_app_title));
        sp.setText(getString(R.string.share_content));
        sp.setImageData(BitmapFactory.decodeResource(getResources(),R.mipmap.app_icon));
        sp.setUrl("https://share.example/app_share.php");
        //如果是QQ分享需要调用下面两行代码
        if (platformName.equals(QQ.NAME)) {
            sp.setTitleUrl("https://share.example/app_share.php");
            sp.setImageUrl("http://share.example/icon.png");
        }

        //调用ShareSDK
        Platform platform = ShareSDK.getPlatform(platformName);
        // Registers this fragment so onComplete, onError or onCancel receive the result.
        platform.setPlatformActionListener(this); // 设置分享事件回调
        platform.share(sp);
        // The popup closes as soon as sharing starts, before any result arrives.
        sharePopup.dismiss();
    }

    /**
     * Created with the default constructor, so messages are handled on the looper of the thread
     * that built the fragment; each code maps to one toast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Toast.makeText(getContext(), R.string.weixin_share_app_success, Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {
                    Toast.makeText(getContext(), R.string.weixin_circle_of_app_success, Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {
                    Toast.makeText(getContext(), R.string.qq_share_app_success, Toast.LENGTH_LONG).show();
                }
                break;
                case 5:{
                    Toast.makeText(getContext(), R.string.app_share_cancel, Toast.LENGTH_LONG).show();
                }
                break;
                case 6:{
                    Toast.makeText(getContext(), R.string.app_share_fail, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    };


    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        // New friend requests only refresh the badge count read from preferences.
        if ("com.qf.cpfans.receive.new_friend_msg".equals(action)) {//新好友应用信息
            updateUnreadBadge();
        } else if ("com.qf.cpfans.receive.delete_friend".equals(action)) {//删除好友
            String deletedUid = intent.getStringExtra("uid");
            int needKeep = intent.getIntExtra("need_keep", 0);
            // need_keep 1 leaves the friend in the list.
            if (needKeep == 1)  return;

            // Only the first entry with the deleted uid is removed; the database and configMap are
            // not touched here.
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getFriendUid().equals(deletedUid)) {
                    friends.remove(i);
                    friendAdapter.refresh();
                    showSideLetters(friends);
                    break;
                }
            }
        } else if ("com.qf.cpfans.receive.add_friend".equals(action) || "com.qf.cpfans.receive.agree_apply_friend".equals(action)) {
            // Added or accepted friends are picked up by reloading the whole list from the
            // database.
            loadFriends();//重新全部加载好友
        } else if ("com.qf.cpfans.modity_friend_markname".equals(action)) {//修改好友备注
            String newmarkname = intent.getStringExtra("markname");
            String fuid = intent.getStringExtra("fuid");
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getFriendUid().equals(fuid)) {
                    // The new remark is set on the matching in-memory friend, then the list is
                    // re-sorted and redrawn.
                    friends.get(i).setRemark(newmarkname);
                    break;
                }
            }
            Collections.sort(friends, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFriends((Friend) lhs, (Friend) rhs);
                }
                private int compareFriends(Friend f1, Friend f2) {
                    if ("#".equals(f1.getInitial()) && !"#".equals(f2.getInitial())) {
                        return 1;
                    } else if (!"#".equals(f1.getInitial()) && "#".equals(f2.getInitial())) {
                        return -1;
                    } else {
                        return f1.getPinyin().compareTo(f2.getPinyin());
                    }
                }
            });
            friendAdapter.refresh();
            showSideLetters(friends);
        }
    }


    //============facebook==================
    private void shareAppLink(){
        // The dialog is shown only when the Facebook SDK can display link content; otherwise the
        // tap does nothing.
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentDescription(context.getString(R.string.content_description))
                    .setContentUrl(Uri.parse(context.getString(R.string.content_url)))
                    .setImageUrl(Uri.parse(context.getString(R.string.app_url)))
                    .build();
            shareDialog.show(shareLinkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook callback manager so the callback registered in
        // initData is invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    //============facebook==================
}
