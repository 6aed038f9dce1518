package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.FootButtonView;
import com.zalvorio.enwepoker.db.DatabaseManager;
import com.zalvorio.enwepoker.fragment.CardFragment;
import com.zalvorio.enwepoker.fragment.CareerFragment;
import com.zalvorio.enwepoker.fragment.ConversationListFragment;
import com.zalvorio.enwepoker.fragment.FriendFragment;
import com.zalvorio.enwepoker.fragment.MineFragment;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.service.LocationService;
import com.zalvorio.enwepoker.service.SocketService;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.FileUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.util.ArrayList;

/**
 * Home screen with five tabs. Each tab's fragment is kept under fragmentTags[position]. Positions
 * 0-4 are used the same way by onClick, showFragment and the saved "fragment_position".
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Index of the tab last shown. It is -1 before anything is shown, so the first showFragment
     * call never short-circuits.
     */
    public int currentTab = -1;
    private int clickPosition = 1;
    private FootButtonView msgButton;
    private FootButtonView friendButton;
    private ImageView cardButton;
    private FootButtonView recordButton;
    private FootButtonView mineButton;
    private ConversationListFragment conversationFragment;
    private FriendFragment friendFragment;
    private CardFragment cardFragment;
    private CareerFragment maskFragment;
    private MineFragment settingFragment;
    /**
     * Static, so the two-press exit window survives the activity being recreated.
     */
    private static long lastBackPressTime = 0;
    /**
     * Index equals tab position. After recreation these tags re-bind fragments the FragmentManager
     * restored, so renaming a tag leaves the old fragment attached but unreachable.
     */
    private String[] fragmentTags = {"conversaction_tag", "friend_tag", "card_tag", "mask_tag", "setting_tag"};
    private ArrayList<FootButtonView> tabButtons;
    /**
     * Held so initData can tell a fresh start from a recreation.
     */
    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so it is already set for anything that runs during it.
        this.savedState = savedInstanceState;

        adjustStatusBar();
        super.onCreate(savedInstanceState);
    }

    /**
     * adjust statusbar when current device is older than Android 5.0
     */
    private void adjustStatusBar() {
        // Below API 21 only. The window is laid out under the status bar, and the content is
        // padded by the system status_bar_height so nothing sits behind it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup myLayout = (ViewGroup) this.findViewById(android.R.id.content);
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            myLayout.setPadding(0, getResources().getDimensionPixelSize(statusBarHeightId), 0, 0);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViews() {
        msgButton = (FootButtonView) findViewById(R.id.main_footbar_msgbtn);
        friendButton = (FootButtonView) findViewById(R.id.main_footbar_friendbtn);
        cardButton = (ImageView) findViewById(R.id.main_footbar_cardbtn);
        recordButton = (FootButtonView) findViewById(R.id.main_footbar_recordbtn);
        mineButton = (FootButtonView) findViewById(R.id.main_footbar_minebtn);
        // One database file per user id, e.g. user 42 opens "42cpfans.db", so accounts on one
        // device do not share rows.
        DatabaseManager.createDatabase(TApplication.getUserInfo().getUserId() + "cpfans.db");
        TApplication.offline = false;
        TApplication.debuggable = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String uid = bundle.getString("uid");
            String gid = bundle.getString("gid");
            String inviteCode = bundle.getString("invide_code");
            String inent_activity = bundle.getString("inent_acitivity");
            if (!TextUtils.isEmpty(uid)) {
                Bundle b = new Bundle();
                b.putString("fuid", uid);
                ActivityNavigator.startActivity(this, FriendDetailActivity.class, b);
            } else if (!TextUtils.isEmpty(gid)) {
                Bundle b = new Bundle();
                b.putString("", gid);
                ActivityNavigator.startActivity(this, GroupApplyActivity.class, b);
            } else if (!TextUtils.isEmpty(inviteCode)) {
                // TexasAPI is re-initialised with the current token and channel before every desk
                // entry.
                TexasAPI.init(this, TApplication.getGameInfo().getAppId(), TApplication.getUserInfo().getUserId() + "", TApplication.getGameInfo().getAppKey());
                TexasAPI.setPyqDelegate(new MyPokerListener(this));
                TexasAPI.enter_desk(inviteCode, 1);
            }
            if (!TextUtils.isEmpty(inent_activity) && inent_activity.equals("chatActivity")) {
                showFragment(0);
            }
        }
    }

    @Override
    protected void initTitle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String uid = bundle.getString("uid");
            String gid = bundle.getString("gid");
            String inviteCode = bundle.getString("invide_code");
            if (!TextUtils.isEmpty(uid)) {
                Bundle b = new Bundle();
                b.putString("fuid", uid);
                ActivityNavigator.startActivity(this, FriendDetailActivity.class, b);
            } else if (!TextUtils.isEmpty(gid)) {
                Bundle b = new Bundle();
                b.putString("", gid);
                ActivityNavigator.startActivity(this, GroupApplyActivity.class, b);
            } else if (!TextUtils.isEmpty(inviteCode)) {
                TexasAPI.init(this, TApplication.getGameInfo().getAppId(), TApplication.getUserInfo().getUserId() + "", TApplication.getGameInfo().getAppKey());
                TexasAPI.setPyqDelegate(new MyPokerListener(this));
                TexasAPI.enter_desk(inviteCode, 1);
            }
        }
        // localMode is one-shot. It is cleared after entering, so later starts ask the server
        // instead.
        if (TApplication.localMode) {
            TexasAPI.init(this, TApplication.getGameInfo().getAppId(), TApplication.getUserInfo().getUserId() + "", TApplication.getGameInfo().getAppKey());
            TexasAPI.setPyqDelegate(new MyPokerListener(this));
            TexasAPI.enter_desk();
            TApplication.localMode = false;
        } else {
            requestAndEnterDesk();
        }
    }

    /**
     * Asks the server whether the user is still at a desk. Only status 1 re-enters it. A failure
     * is ignored and the user stays on this screen.
     */
    private void requestAndEnterDesk() {
        // check the current user is in poker-desk or not,connect to pocker server
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                UserApi userApi = new UserApi();
                return userApi.getUserStatus();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // Expects an Integer payload. A null object would throw when unboxed.
                int status = (Integer) responseBean.getObject();
                if (status == 1) {
                    TexasAPI.init(MainActivity.this, TApplication.getGameInfo().getAppId(), TApplication.getUserInfo().getUserId() + "", TApplication.getGameInfo().getAppKey());
                    TexasAPI.setPyqDelegate(new MyPokerListener(MainActivity.this));
                    TexasAPI.enter_desk();
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {

            }
        });
    }

    @Override
    protected void initData() {
        // List index is the tab position. Position 2 is always handled through cardButton in
        // showFragment, so the entry at index 2 is never read.
        tabButtons = new ArrayList<>();
        tabButtons.add(msgButton);
        tabButtons.add(friendButton);
        tabButtons.add(recordButton);
        tabButtons.add(recordButton);
        tabButtons.add(mineButton);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedState != null) {
            // The value saved by onSaveInstanceState. currentTab is moved away from it so the
            // showFragment calls below redraw instead of returning early. A saved 0 needs -1,
            // since 0 would match.
            clickPosition = savedState.getInt("fragment_position");
            if (clickPosition == 0) {
                currentTab = -1;
            } else {
                currentTab = 0;
            }
            LogUtils.log("qf", "mainactivity oncreate savedInstanceState:" + clickPosition + ",current_Fragment:" + currentTab);
            // Reuse fragments the FragmentManager already restored, so showFragment does not add a
            // second copy under the same tag.
            conversationFragment = (ConversationListFragment) fragmentManager.findFragmentByTag(fragmentTags[0]);
            friendFragment = (FriendFragment) fragmentManager.findFragmentByTag(fragmentTags[1]);
            cardFragment = (CardFragment) fragmentManager.findFragmentByTag(fragmentTags[2]);
            maskFragment = (CareerFragment) fragmentManager.findFragmentByTag(fragmentTags[3]);
            settingFragment = (MineFragment) fragmentManager.findFragmentByTag(fragmentTags[4]);
        }
        LogUtils.log("qf", "mainactivity oncreate:" + clickPosition + ",current_Fragment:" + currentTab);
        // retryCount picks the start tab once. 2 opens the card tab and 4 opens messages. 3 opens
        // HotGroupActivity and keeps clickPosition. 0 or 1 opens friends, and any other value
        // keeps clickPosition. It is reset to 0 right after.
        if (TApplication.retryCount != 0 && TApplication.retryCount != 1) {
            if (TApplication.retryCount == 2) {
                clickPosition = 2;
            } else if (TApplication.retryCount == 4) {
                clickPosition = 0;
            } else if (TApplication.retryCount == 3) {
                ActivityNavigator.startActivity(this, HotGroupActivity.class);
            }
        } else {
            clickPosition = 1;
        }
        TApplication.retryCount = 0;

        // default selected Fragment
        showFragment(0);
        // Tab 0 is always shown first. When clickPosition is also 0, this second call does nothing
        // because currentTab already matches.
        showFragment(clickPosition);

        // Request codes 17 and 18 are the ones onRequestPermissionsResult switches on. Change both
        // places together.
        requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 17);
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 18);
        // Start socket service
        startService(new Intent(this, SocketService.class));
    }

    /**
     * If the permission is already granted, its follow-up runs at once. Otherwise it runs from
     * onRequestPermissionsResult after the user grants. Only codes 17 and 18 have a follow-up.
     */
    private void requestPermission(String permission, int requestCode) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            if (requestCode == 17) {
                startService(new Intent(this, LocationService.class));
            } else if (requestCode == 18) {
                FileUtils.initAppDirectory();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 17: {
                // grantResults can be empty when the request is cancelled, so the length is
                // checked before indexing.
                if (grantResults.length > 0) {
                    LogUtils.log("qf", "read contacts permission result:" + grantResults[0]);
                }
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, LocationService.class));
                }
                break;
            }
            case 18: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtils.initAppDirectory();
                }
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back in initData and onRestoreInstanceState.
        savedInstanceState.putInt("fragment_position", currentTab);
        LogUtils.log("qf", "==================mainactivity onSaveInstanceState:" + currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Same -1/0 reset as initData, so showFragment does not skip the restored tab.
        clickPosition = savedInstanceState.getInt("fragment_position");
        if (clickPosition == 0) {
            currentTab = -1;
        } else {
            currentTab = 0;
        }
        showFragment(clickPosition);
        LogUtils.log("qf", "==================mainactivity onRestoreInstanceState:" + currentTab + ",click_position:" + clickPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are re-read on every resume, so counts that changed while another screen was in
        // front show up. The friend badge is the sum of the friend and group unread counts.
        refreshMessageCount();
        // display the unread message in title tabs
        friendButton.setMessNumber(PreferenceHelper.getInstance().getInt("unread_friend_msg", 0) + PreferenceHelper.getInstance().getInt("unread_group_msg", 0));
    }

    @Override
    protected void setListeners() {
        msgButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The card button is an ImageView but still maps to tab 2, between friends and record.
        switch (v.getId()) {
            case R.id.main_footbar_msgbtn:
                showFragment(0);
                break;
            case R.id.main_footbar_friendbtn:
                showFragment(1);
                break;
            case R.id.main_footbar_recordbtn:
                showFragment(3);
                break;
            case R.id.main_footbar_minebtn:
                showFragment(4);
                break;
            case R.id.main_footbar_cardbtn:
                showFragment(2);
                break;
        }
    }

    /**
     * Does nothing when position is already current. Otherwise it hides every existing tab
     * fragment and shows or creates the requested one in a single transaction. Each fragment is
     * created on first visit and tagged with fragmentTags[position]. The card tab swaps its image
     * instead of toggling a FootButtonView.
     */
    private void showFragment(int position) {
        if (currentTab != position) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideAllFragments(fragmentTransaction);
            if (currentTab >= -1) {
                if (position == 2) {
                    cardButton.setImageResource(R.mipmap.tab_game_selected);
                } else {
                    if (position <= tabButtons.size() - 1) {
                        tabButtons.get(position).setChecked(true);
                    }
                }

                if (currentTab == 2) {
                    cardButton.setImageResource(R.mipmap.tab_game_unselected);
                } else {
                    // Excludes -1, so on the first call no button is unchecked.
                    if (currentTab <= tabButtons.size() - 1 && currentTab >= 0) {
                        tabButtons.get(currentTab).setChecked(false);
                    }
                }
            }
            switch (position) {
                case 0:
                    if (conversationFragment == null) {
                        conversationFragment = new ConversationListFragment();
                        fragmentTransaction.add(R.id.rlayouy_content, conversationFragment, fragmentTags[position]);
                    } else {
                        fragmentTransaction.show(conversationFragment);
                    }
                    break;
                case 1:
                    if (friendFragment == null) {
                        friendFragment = new FriendFragment();
                        fragmentTransaction.add(R.id.rlayouy_content, friendFragment, fragmentTags[position]);
                    } else {
                        fragmentTransaction.show(friendFragment);
                    }
                    break;
                case 2:
                    if (cardFragment == null) {
                        cardFragment = new CardFragment();
                        fragmentTransaction.add(R.id.rlayouy_content, cardFragment, fragmentTags[position]);
                    } else {
                        fragmentTransaction.show(cardFragment);
                    }
                    break;
                case 3:
                    if (maskFragment == null) {
                        maskFragment = new CareerFragment();
                        fragmentTransaction.add(R.id.rlayouy_content, maskFragment, fragmentTags[position]);
                    } else {
                        fragmentTransaction.show(maskFragment);
                    }
                    break;
                case 4:
                    if (settingFragment == null) {
                        settingFragment = new MineFragment();
                        fragmentTransaction.add(R.id.rlayouy_content, settingFragment, fragmentTags[position]);
                    } else {
                        fragmentTransaction.show(settingFragment);
                    }
                    break;
            }
            fragmentTransaction.commit();
            // Updated only after the transaction is committed, so an early return above leaves the
            // previous tab recorded.
            currentTab = position;
        }

    }

    /**
     * hide all fragments
     */
    public void hideAllFragments(FragmentTransaction fragmentTransaction) {
        // A null transaction is ignored.
        if (fragmentTransaction == null) {
            return;
        }
        if (conversationFragment != null) {
            fragmentTransaction.hide(conversationFragment);
        }
        if (friendFragment != null) {
            fragmentTransaction.hide(friendFragment);
        }
        if (cardFragment != null) {
            fragmentTransaction.hide(cardFragment);
        }
        if (maskFragment != null) {
            fragmentTransaction.hide(maskFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows a toast. A second press within 2000 ms exits. The flag is
            // cleared, the chat connection closed and the socket service stopped before the
            // activity stack is torn down. Returning true consumes the key, so back never just
            // finishes this screen.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showShortToast(this, R.string.toast_exit_pro);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // finish current activity and exit application
                TApplication.initialized = false;
                ChatConnection.getInstance().close();
                stopService(new Intent(this, SocketService.class));
                ActivityStackManager.getInstance().exitApp((Context) this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        LogUtils.log("qf", "action:" + action);
        // Action strings must match the senders exactly. An unmatched action is only logged.
        if ("com.qf.cpfans.receive.update_group_msg".equals(action) || "com.qf.cpfans.receive.new_friend_msg".equals(action)) {
            friendButton.setMessNumber(PreferenceHelper.getInstance().getInt("unread_friend_msg", 0) + PreferenceHelper.getInstance().getInt("unread_group_msg", 0));
        } else if ("com.qf.cpfans.receive.message".equals(action) || "com.qf.cpfans.receive.add_friend".equals(action) || "com.qf.cpfans.authority.msg".equals(action)) {
            refreshMessageCount();
        } else if ("com.qf.cpfans.already_authority.msg".equals(action) || "com.qf.cpfans.exit_group".equals(action)) {
            refreshMessageCount();
        }
    }

    public void refreshMessageCount() {
        int unReadNum = MessageDao.getInstance().getTotalUnreadNum();
        msgButton.setMessNumber(unReadNum);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
