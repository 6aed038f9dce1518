/*
 * Runs a chat screen for a single user, a group or a discussion. It loads stored messages from a
 * per-chat table into a pull-to-refresh list and sends text, picture and voice messages as nested
 * protobuf IMMessage frames through the shared ChatConnection. Each outgoing message is first
 * saved and appended with hits 0; then onSendSuccess, onSendFail or an upload failure sets it to 2
 * or 1 by matching the record's link timestamp. Two single-thread schedulers poll table and room
 * state every 10 seconds and hand results to the main-thread handler, which rewrites the status
 * fields of position-14 records. findViews must run before initTitle, which uses app, and
 * initTitle before initData, which reads chaterUid.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.ChatMessageAdapter;
import com.zalvorio.enwepoker.adapter.MoreGridAdapter;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.customview.DragLayout;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.emoji.Emojicon;
import com.zalvorio.enwepoker.emoji.EmojiconsFragment;
import com.zalvorio.enwepoker.emoji.EmojiconsHelper;
import com.zalvorio.enwepoker.emoji.EmojiTextWatcher;
import com.zalvorio.enwepoker.g.SendStatusListener;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.h.VoiceRecorder;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.PageInfo;
import com.zalvorio.enwepoker.model.PendingRequest;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.AudioMsgBriefInfo;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.IDType;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.IMMessage;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.MessageHead;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.MsgHead;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.MsgType;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.MsgUserBriefInfo;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.PicBriefInfo;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.SendMsgReq;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon.TextMsgInfo;
import com.zalvorio.enwepoker.service.SocketService;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.ImageUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener ,EmojiconsFragment.OnEmojiconClickListener ,EmojiconsHelper.OnEmojiconBackspaceListener ,SendStatusListener {
    private TitleView titleView;
    private PullToRefreshListView listView;
    private ImageView voiceButton;
    private ImageView emotionButton;
    private ImageView moreButton;
    private EditText inputEdit;
    private TextView voiceText;
    private ChatMessageAdapter chatAdapter;
    /**
     * Records shown by chatAdapter, oldest first. It is filled in initData, prepended by
     * pull-to-refresh and appended by sends and broadcasts, and the code calls
     * notifyDataSetChanged after each visible change.
     */
    private ArrayList<NewsDetail> messages;
    private RelativeLayout voiceIndicator;
    private ImageView voiceIconShow;
    private ImageView voiceLevelImage;
    private ImageView voiceCancelImage;
    private TextView voiceTipText;
    /**
     * True while the hold-to-talk voiceText replaces inputEdit; enterVoiceMode sets it and
     * exitVoiceMode clears it.
     */
    private boolean voiceMode =false;
    private DragLayout dragLayout;
    /**
     * Id of the other party (user, group or discussion) from the "chater_uid" extra. It names the
     * table "chat_"+id and the conversation "con_"+id, and Integer.parseInt reads it when building
     * protobuf target info, so it must be numeric.
     */
    private String chaterUid;
    private ChatConnection chatConnection;
    private MessageDao messageDao;
    private GridView moreGrid;
    private MoreGridAdapter moreAdapter;
    private boolean emotionVisible= false;
    private boolean moreVisible= false;
    private VoiceRecorder voiceRecorder;
    private UserApi userApi;
    private DeskApi deskApi;
    /**
     * Touch y below which a drag on voiceText counts as cancel; ACTION_MOVE and ACTION_UP compare
     * event.getY() against it.
     */
    private int cancelThreshold;
    private FrameLayout emojiconsContainer;
    private TApplication app;
    private LinearLayout bottomLayout;
    private GroupDao groupDao;
    private String headerUrl;
    private String chatTitle;
    /**
     * One of TYPE_SINGLE, TYPE_GROUP or TYPE_DISCUSS. Passing chatType-1 to getDeskListByType
     * gives 1 for groups and 2 for discussions, the same values enterGame receives.
     */
    private int chatType;
    private final int TYPE_SINGLE = 1;
    private final int TYPE_GROUP = 2;
    private final int TYPE_DISCUSS = 3;
    private long recordStartTime;
    /**
     * Guards ACTION_MOVE, ACTION_UP and ACTION_CANCEL so they act only after an ACTION_DOWN has
     * started a recording.
     */
    private boolean voiceRecording ;
    /**
     * When 1, the title back arrow opens MainActivity instead of finishing.
     */
    private int intentFlag;
    private String recordFileName;
    /**
     * A press held for this many milliseconds or fewer is rejected as too short, so exactly 1000
     * ms is also rejected.
     */
    private long minRecordMillis = 1000;
    /**
     * Deepest history page read from messageDao. initData reads page 0 and each pull-to-refresh
     * reads the next page.
     */
    private int historyPage = 0;
    private Button sendButton;
    /**
     * Scratch list that collectUnreadMessages rebuilds on every unread poll before it is sent to
     * deskApi.getDeskTimes.
     */
    private ArrayList<NewsDetail> unreadMessages;
    private int lastRecordType;
    /**
     * Milliseconds from press to release; divided by 1000 with truncation to get the seconds sent
     * with the audio.
     */
    private long recordDuration;

    /**
     * Indexed directly by the level from VoiceRecorder's AmplitudeListener, so level must be 0 to
     * 6 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] VOICE_LEVEL_ICONS = new int[] {
            R.mipmap.chat_voice_level01, R.mipmap.chat_voice_level02, R.mipmap.chat_voice_level03,
            R.mipmap.chat_voice_level04, R.mipmap.chat_voice_level05, R.mipmap.chat_voice_level06,
            R.mipmap.chat_voice_level07
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    @Override
    protected void findViews() {
        // Looks up every widget. The emoji fragment is installed here so the container already
        // holds it when showEmojicons makes it visible.
        titleView = (TitleView) findViewById(R.id.view_chat_title);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        listView = (PullToRefreshListView)findViewById(R.id.lv_chat_content);
        voiceButton = (ImageView) findViewById(R.id.iv_chat_voice);
        emotionButton = (ImageView) findViewById(R.id.iv_chat_emotion);
        moreButton = (ImageView) findViewById(R.id.iv_chat_more);
        voiceText= (TextView) findViewById(R.id.txt_chat_voice);
        inputEdit = (EditText) findViewById(R.id.et_chat_content);
        voiceIndicator = (RelativeLayout) findViewById(R.id.view_voice_indicator);
        voiceIconShow = (ImageView) findViewById(R.id.img_voice_icon_show);
        voiceLevelImage = (ImageView) findViewById(R.id.img_voice_level);
        voiceCancelImage = (ImageView) findViewById(R.id.iv_voice_cancel);
        voiceTipText = (TextView) findViewById(R.id.txt_voice_tip);
        dragLayout = (DragLayout) findViewById(R.id.chat_dragView);
        emojiconsContainer= (FrameLayout) findViewById(R.id.emojicons);
        moreGrid = (GridView)findViewById(R.id.gridview_chat_more);
        sendButton = (Button)findViewById(R.id.btn_chat_send);
        replaceEmojiconsFragment(false);
        // Cached application object; initTitle, onResume, onBackPressed and onDestroy all use it,
        // so it must be set before initTitle runs.
        app= (TApplication) getApplication();
        bottomLayout = (LinearLayout) findViewById(R.id.ll_chat_bottom);
    }

    /**
     * Replaces whatever fragment sits in R.id.emojicons with a new picker. The flag is passed
     * unchanged to EmojiconsHelper.createFragment.
     */
    private void replaceEmojiconsFragment(boolean isUseSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsHelper.createFragment(isUseSystemDefault))
                .commit();
    }

    @Override
    protected void initData() {
        // Builds the list state and adapter, computes the voice cancel line and starts the pollers
        // that match chatType.
        unreadMessages = new ArrayList<NewsDetail>();
        // Compares as strings by appending "" to the numeric own uid. A chat with oneself hides
        // the input bar and the game entry, so nothing can be sent from it.
        if(chaterUid.equals(TApplication.getUserInfo().getUid() + "")){
            bottomLayout.setVisibility(View.GONE);
            dragLayout.setVisibility(View.GONE);
        }
        voiceRecorder = VoiceRecorder.getInstance();
        userApi= new UserApi();
        deskApi =new DeskApi();
        // getLocationInWindow writes x into location[0] and y into location[1]. The threshold is y
        // minus 50dp in pixels; at density 3 and y 1800 that is 1800 - 150 = 1650.
        int location[] = new int[2];
        voiceText.getLocationInWindow(location);  //用location存储VoiceText的坐标
        cancelThreshold = location[1] - DensityUtils.dp2px(this, 50.0F);
        voiceRecorder.setAmplitudeListener(new VoiceRecorder.AmplitudeListener() {
            @Override
            public void onAmplitude(int level) {
                voiceLevelImage.setImageResource(VOICE_LEVEL_ICONS[level]);
            }
        });

        messages = new ArrayList<NewsDetail>();
        messageDao = MessageDao.getInstance();
        // A chat that has never stored a message has no table, so the list starts empty and no
        // page is read.
        boolean isExist = messageDao.isTableExists("chat_" + chaterUid);
        if (isExist){
            ArrayList<NewsDetail> temp = messageDao.getChatMessages("chat_" + chaterUid,historyPage);
            messages.addAll(temp);
        }
        chatAdapter = new ChatMessageAdapter(this,messages,chaterUid,chatType);
        listView.setAdapter(chatAdapter);
        // Posting delays the scroll until the list can handle it, so the view opens on the newest
        // message. With no messages the selection index is -1.
        listView.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
                listView.getRefreshableView().setSelection(messages.size()-1);
            }
        });
        chatConnection = ChatConnection.getInstance();
        moreAdapter = new MoreGridAdapter(this);
        moreGrid.setAdapter(moreAdapter);
        // Group and discussion chats poll both desk lists and room state; single chats poll only
        // room state. Any other chatType starts neither poller.
        if(chatType == TYPE_GROUP || chatType == TYPE_DISCUSS)
        {
            startHistoryPolling();
            startUnreadPolling();
        }else if (chatType == TYPE_SINGLE)
        {
            startUnreadPolling();
        }
    }

    /**
     * Busy flags keep runs from overlapping. historyBusy is also set by fetchHistoryPage, so a
     * scheduled history poll skips while a one-off fetch is running.
     */
    private boolean unreadBusy = false;
    private boolean historyBusy = false;
    private ScheduledExecutorService unreadScheduler;
    private ScheduledExecutorService historyScheduler;

    /**
     * Polls every 10 seconds with no initial delay on its own thread. It skips a run while busy or
     * paused and hands non-empty RoomConfig lists to the handler as what 3. An exception thrown
     * from a run stops later runs, because ScheduledExecutorService suppresses further executions
     * of a task that throws.
     */
    private void startUnreadPolling() {
        unreadScheduler = Executors.newScheduledThreadPool(1);
        unreadScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if(unreadBusy || unreadPaused){
                    return;
                }
                unreadBusy=true;
                collectUnreadMessages();
                // The API is called only when at least one position-14 record still has hint "0".
                if(unreadMessages.size()>0){
                    ResponseBean bean = deskApi.getDeskTimes(unreadMessages);
                    // Status "1" is handled as success. A null object or an empty list sends
                    // nothing to the handler.
                    if (bean.getStatus().equals("1")) {
                        if(bean.getObject() != null)
                        {
                            ArrayList<RoomConfig> beans = (ArrayList<RoomConfig>) bean.getObject();
                            if(beans.size()>0) {
                                HandlerUtils.sendMessage(handler, 3,beans);
                            }
                        }
                    } else if (bean.getStatus().equals("-999")) {
                        TApplication.initialized = false;
                        if(!TApplication.debuggable) {
                            TApplication.debuggable = true;
                            if (!ChatConnection.getInstance().isConnected() && !TApplication.offline) {
                                ChatConnection.getInstance().close();
                                PreferenceHelper.getInstance().putString("userinfo","");
                                if (!ActivityStackManager.getInstance().isAtEntryActivity()) {
                                    ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(), LoginActivity.class);
                                    ActivityStackManager.getInstance().getContext().stopService(new Intent(ActivityStackManager.getInstance().getContext(), SocketService.class));
                                    ActivityStackManager.getInstance().finishAllExceptLogin();
                                }
                            }
                            unreadScheduler.shutdown();
                        }
                    }
                }
                // If anything above throws, this line is skipped and unreadBusy stays true.
                unreadBusy=false;
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Rebuilds unreadMessages from position-14 records whose hint is still "0". Once
     * updateGameStatus or updateRoomStatus sets the hint to "1" or "2", the record drops out of
     * later polls.
     */
    private void collectUnreadMessages() {
        unreadMessages.clear();
        for(int i=0;i<messages.size();i++)
        {
            if(messages.get(i).getPosition() ==14 && messages.get(i).getHint().equals("0")){
                unreadMessages.add(messages.get(i));
            }
        }
    }

    /**
     * Same pattern as startUnreadPolling, but it fetches the desk list of type chatType-1. Any
     * non-null list, even an empty one, goes to the handler as what 2, so an empty result sets the
     * drag badge to 0.
     */
    private void startHistoryPolling(){
        historyScheduler = Executors.newScheduledThreadPool(1);
        historyScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if(historyBusy || historyPaused){
                    return;
                }
                historyBusy=true;
                ResponseBean bean = deskApi.getDeskListByType(chatType-1, chaterUid);
                if (bean.getStatus().equals("1")) {
                    ArrayList<GameTable> games = (ArrayList<GameTable>) bean.getObject();
                    if (games != null) {
                        HandlerUtils.sendMessage(handler, 2, games);
                    }
                } else if (bean.getStatus().equals("-999")) {
                    TApplication.initialized = false;
                    if(!TApplication.debuggable) {
                        TApplication.debuggable = true;
                        if (!ChatConnection.getInstance().isConnected() && !TApplication.offline) {
                            ChatConnection.getInstance().close();
                            PreferenceHelper.getInstance().putString("userinfo","");
                            if (!ActivityStackManager.getInstance().isAtEntryActivity()) {
                                ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(), LoginActivity.class);
                                ActivityStackManager.getInstance().getContext().stopService(new Intent(ActivityStackManager.getInstance().getContext(), SocketService.class));
                                ActivityStackManager.getInstance().finishAllExceptLogin();
                            }
                        }
                        historyScheduler.shutdown();
                    }
                }
                historyBusy=false;
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * One-off desk-list fetch triggered by an incoming group record. It sets historyBusy before
     * starting so the scheduled poll stays out, and clears the flag on both success and failure so
     * polling resumes.
     */
    private void fetchHistoryPage() {
        historyBusy = true;
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return deskApi.getDeskListByType(chatType - 1, chaterUid);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                if (response.getObject() != null) {
                    ArrayList<GameTable> beans = (ArrayList<GameTable>) response.getObject();
                    dragLayout.setNum(beans.size());
                    updateGameStatus(beans);
                }
                historyBusy = false;
            }

            @Override
            public void onFail(ResponseBean response) {
                historyBusy = false;
            }
        });
    }

    /**
     * For each position-14 record, finds tables whose invite code equals the record's content and
     * copies players, remaining time and seat limit into label, mark and value as strings. A table
     * with remainTime 0 or less sets hint to "1" if started, else "2". For example, remainTime 0
     * with the game started gives hint "1". The inner loop does not stop at a match, so with
     * duplicate invite codes the last table wins.
     */
    private void updateGameStatus(ArrayList<GameTable> beans) {
        for(int i=0;i<messages.size();i++)
        {
            NewsDetail info = messages.get(i);
            if(info.getPosition() == 14){
                for(int j=0;j<beans.size();j++){
                    if(beans.get(j).getInviteCode().equals(info.getContent())){
                        info.setLabel(beans.get(j).getPlayersNum() + "");
                        info.setMark(beans.get(j).getRemainTime() + "");
                        info.setValue(beans.get(j).getSeatLimit() + "");
                        if(beans.get(j).getRemainTime()<=0){
                            if(beans.get(j).isGameStarted()){
                                info.setHint("1");
                            }else {
                                info.setHint("2");
                            }
                        }
                    }
                }
            }
        }
        chatAdapter.notifyDataSetChanged();
    }
    /**
     * Same matching loop as updateGameStatus, but it compares RoomConfig titles with record
     * content. minBet, maxPlayers and maxBet go to label, mark and value. maxPlayers 0 or less
     * sets hint to "1" when enabled, else "2".
     */
    private void updateRoomStatus(ArrayList<RoomConfig> beans) {
        for(int i=0;i<messages.size();i++)
        {
            NewsDetail info = messages.get(i);
            if(info.getPosition() == 14){
                for(int j=0;j<beans.size();j++){
                    if(beans.get(j).getTitle().equals(info.getContent())){
                        info.setLabel(beans.get(j).getMinBet() + "");
                        info.setMark(beans.get(j).getMaxPlayers() + "");
                        info.setValue(beans.get(j).getMaxBet() + "");
                        if(beans.get(j).getMaxPlayers()<=0){
                            if(beans.get(j).isEnabled()){
                                info.setHint("1");
                            }else {
                                info.setHint("2");
                            }
                        }
                    }
                }
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Created during field initialization on the main thread, so its messages run there. This is
     * why both pollers post through it instead of touching views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs 500 ms after a cancelled or too-short recording. It hides the indicator,
                // stops the recorder and deletes the recording so nothing is uploaded.
                case 1:
                     voiceIndicator.setVisibility(View.GONE);
                     voiceRecorder.stopRecording();
                     voiceRecorder.deleteRecording();
                     break;
                // List from the history poller; its size becomes the drag layout badge before
                // statuses are rewritten.
                case 2://getDeskListByType
                {
                    ArrayList<GameTable> beans = (ArrayList<GameTable>)msg.obj;
                    dragLayout.setNum(beans.size());
                    updateGameStatus(beans);
                    break;
                }
                // Room configs from the unread poller.
                case 3://获得房间列表
                {
                    ArrayList<RoomConfig> beans = (ArrayList<RoomConfig>)msg.obj;
                    updateRoomStatus(beans);
                    break;
                }
            }
        }
    };
    private boolean unreadPaused;
    private boolean historyPaused;
    @Override
    protected void onStop() {
        super.onStop();
        historyPaused =true;
        unreadPaused =true;
    }

    @Override
    protected void initTitle() {
        // Reads the intent extras, sets the title and right icon for the chat type, and for
        // discussions fills any missing cached info from the server. initData calls
        // chaterUid.equals, so a missing "chater_uid" extra ends in a NullPointerException there.
        Intent intent= getIntent();
        groupDao = new GroupDao();
        chaterUid = intent.getStringExtra("chater_uid");
        headerUrl= intent.getStringExtra("header");
        chatTitle= intent.getStringExtra("title");
        // Falls back to TYPE_SINGLE when the extra is absent.
        chatType = intent.getIntExtra("chat_type", TYPE_SINGLE);
        intentFlag = intent.getIntExtra("intent_flag",0);
        titleView.setTitle(chatTitle);
        if(chatType==TYPE_SINGLE) {
            titleView.setRightImage(R.mipmap.chat_menber_icon);
        }else if(chatType==TYPE_GROUP) {
            titleView.setRightImage(R.mipmap.chat_group_icon);
        } else if(chatType==TYPE_DISCUSS) {
            titleView.setRightImage(R.mipmap.chat_group_icon);

            // For a discussion, info and members are fetched from the server only when the local
            // cache has none. handleBroadcast later reads members from this cache for avatars and
            // nicknames.
            Conversation discuss = groupDao.getDiscussGroup(chaterUid);
            ArrayList<GroupMember> members = groupDao.getDiscussGroupMembers(chaterUid);
            if(discuss==null){
                loadDiscussInfo(chaterUid);
            }
            if(members.size()==0){
                loadDiscussMembers(chaterUid);
            }
        }
        // Registers this chat's id with the application. onBackPressed and onDestroy clear it with
        // setToken(null).
        app.setToken(chaterUid);
    }
    /**
     * Replaces the cached discussion row by deleting and then saving. A failed request leaves the
     * cache empty, so the next opening of this chat tries again.
     */
    private void loadDiscussInfo(final String discussId) {
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                GroupApi api = new GroupApi();
                ResponseBean responseBean = api.getDiscussionInfo(discussId);
                return responseBean;
            }

            @Override
            public void onSuccess(ResponseBean response) {
                Conversation discuss = (Conversation)response.getObject();
                groupDao.deleteDiscussGroup(discussId);
                groupDao.saveDiscussGroup(discuss);
            }

            @Override
            public void onFail(ResponseBean response) {
            }
        });
    }
    /**
     * Replaces the cached member list for the discussion by deleting and then saving. A failed
     * request leaves it empty, so the next opening retries.
     */
    private void loadDiscussMembers(final String discussId) {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                GroupApi api = new GroupApi();
                ResponseBean responseBean = api.getDiscussionMembers(discussId);
                return responseBean;
            }

            @Override
            public void onSuccess(ResponseBean response) {
                ArrayList<GroupMember> discuss = (ArrayList<GroupMember>)response.getObject();
                groupDao.deleteDiscussGroupMembers(discussId);
                groupDao.saveDiscussGroupMembers(discuss);
            }

            @Override
            public void onFail(ResponseBean response) {
            }
        });
    }
    @Override
    protected void setListeners() {
        titleView.setRightIvClickListener(this);
        titleView.setLeftImageClickListener(this);
        voiceButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        voiceText.setOnTouchListener(new VoiceTouchListener());
        // Single chats open the create-game screen with the bundle directly. Groups and
        // discussions go through enterGame, which builds its own bundle after fetching the desk
        // list.
        dragLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFinish", true);
                bundle.putString("fuid", chaterUid);
                bundle.putString("title", chatTitle);
                bundle.putString("head", headerUrl);
                bundle.putInt("poker_type", chatType);
                if(chatType ==TYPE_SINGLE){
                    ActivityNavigator.startActivity(ChatActivity.this, CreatCardsActivity.class, bundle);
                }else if(chatType ==TYPE_GROUP){
                    enterGame(1);
                }else if(chatType ==TYPE_DISCUSS){
                    enterGame(2);
                }
            }
        });
        // Grid position 0 opens the gallery picker with request 100, whose result arrives in
        // onActivityResult with result code 1004. Position 1 asks for camera permission and opens
        // the camera with request 1001.
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                    {
                        // Clears earlier selections so a new pick starts empty.
                        PhotoPicker.getInstance().clearSelected();
                        Intent intent = new Intent(ChatActivity.this, ImageGridActivity.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 100);
                        break;
                    }
                    case 1:
                    {
                        requestCameraPermission();
                        break;
                    }
                }
            }
        });
        // Shows the send button only while the input has text and the more button otherwise, so
        // both never show at once.
        inputEdit.addTextChangedListener(new EmojiTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if(!TextUtils.isEmpty(s)){
                   sendButton.setVisibility(View.VISIBLE);
                   moreButton.setVisibility(View.INVISIBLE);
               }else {
                   sendButton.setVisibility(View.GONE);
                   moreButton.setVisibility(View.VISIBLE);
               }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEdit.getText().toString();
                sendTextMessage(content);
            }
        });
        // Touching the list closes any open panel and the keyboard. Returning false lets the list
        // still scroll.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(moreVisible){
                    hideMore();
                }
                if(emotionVisible){
                    hideEmojicons();
                }
                DensityUtils.setKeyboardVisible(false,ChatActivity.this);
                return false;
            }
        });
        // Pull-to-refresh reads the next older page from the local table and prepends it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isExist = messageDao.isTableExists("chat_"+chaterUid);
                        if (isExist){
                            int page = historyPage + 1;
                           ArrayList<NewsDetail> temp =  messageDao.getChatMessages("chat_"+chaterUid,page);
                            int size = temp.size();
                           // Every size passes this check, an empty page included, so historyPage
                           // moves forward on each pull whose table exists.
                           if(size >= 0){
                               historyPage++;
                               // Keeps the message that was on top in place. Example: 20 messages
                               // (lastIndex 19) plus 20 prepended gives size 40 and selection 40 -
                               // 1 - 19 = 20, the old first message.
                               int lastIndex = messages.size()-1;
                               messages.addAll(0, temp);
                               chatAdapter.notifyDataSetChanged();
                               listView.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       listView.getRefreshableView().setSelection(messages.size() - 1 - lastIndex);
                                   }
                               });
                           }
                        }
                        // Ends the refresh indicator in every case, including when the table does
                        // not exist.
                        listView.onRefreshComplete();
                    }
                });
            }
        });
    }
    /**
     * RESULT_OK with request 1001 is a camera shot. Result code 1004 with request 100 carries the
     * gallery picks under "extra_result_items", and each pick gets its own record and upload.
     * Result 1004 without data or from another request shows a prompt to select a picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    PhotoPicker picker = PhotoPicker.getInstance();
                    PageInfo info = new PageInfo();
                    readImageInfo(picker.getCameraFile().getAbsolutePath(), info);
                    // Arguments are evaluated first, so createPicRecord saves and shows the
                    // pending record before the upload starts.
                    uploadMedia(info, "1", createPicRecord(info));
                    break;
                }
            }
        }else if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                ArrayList<PhotoItem> photoList = (ArrayList<PhotoItem>) data.getSerializableExtra("extra_result_items");
                for (PhotoItem item : photoList) {
                    PageInfo info = new PageInfo();
                    readImageInfo(item.path,info);
                    uploadMedia(info,"1",createPicRecord(info));
                }
            } else {
                Toast.makeText(this, R.string.select_picture, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compresses the image to a new file named after the current millis, then decodes bounds only,
     * so no pixels are loaded. Height goes to total, width to pageSize, byte length to page, the
     * compressed path to footer, and thumbnailDir plus the same name to subtitle. Any exception is
     * caught and ignored, which leaves info partly filled.
     */
    private void readImageInfo(String path, PageInfo info) {
        String originFile = System.currentTimeMillis() + ".jpg";
        try{
            String pathName = ImageUtils.compressImage(path, originFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            info.setTotal(options.outHeight);
            info.setPageSize(options.outWidth);
            File file = new File(pathName);
            if(file.exists()){
                info.setPage((int) file.length());
            }
            info.setFooter(pathName);
            info.setSubtitle(StoragePaths.thumbnailDir+originFile);
        }catch (Exception e){

        }
    }

    /**
     * Uploads the file at info's footer with type "1" for pictures or "2" for audio. On success it
     * sends the matching brief message with the remote URL. On failure it marks the stored row and
     * the list record failed (hits 1). Matching parses each record's link as a long, so every
     * record in messages needs a numeric link.
     */
    private void uploadMedia(final PageInfo info,final String type,final PendingRequest request) {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return userApi.uploadFile(info.getFooter(),type);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // The response object holds the remote URL; for pictures the payload holds the
                // remote thumbnail path.
                String remoteUrl = (String) response.getObject();
                if (type.equals("1")) {
                    String thumbPath = (String)response.getPayload();
                    info.setTitle(remoteUrl);
                    info.setSubtitle(thumbPath);
                    // The stored row gets the remote URLs only while the socket is connected, but
                    // the brief is sent either way.
                    if(chatConnection.isConnected()){
                        messageDao.updateChatMedia("chat_"+chaterUid, remoteUrl, thumbPath, request.getTimestamp());
                    }
                    sendPicBrief(info, request);
                    LogUtils.log("qf", "chat \u4e0a\u4f20\u56fe\u7247\u8def\u5f84:" + remoteUrl);
                } else if (type.equals("2")) {
                    LogUtils.log("qf", "chat \u4e0a\u4f20\u8bed\u97f3\u8def\u5f84:" + remoteUrl);
                    info.setTitle(remoteUrl);
                    sendAudioBrief(info,request);
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                messageDao.markChatFailed(request.getName(),request.getTimestamp());
                for(NewsDetail msg:messages){
                    if(Long.parseLong(msg.getLink())==request.getTimestamp()){
                        msg.setHits(1);
                        break;
                    }
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Marks the stored row sent and sets the first list record whose link equals the request
     * timestamp to hits 2. Two records created in the same millisecond share a link, and only the
     * first one is updated.
     */
    @Override
    public void onSendSuccess(final PendingRequest request) {
        LogUtils.log("qf", "send message success :" + request.getTimestamp());
            messageDao.markChatSent(request.getName(),request.getTimestamp());
            for(NewsDetail msg:messages){
                if(Long.parseLong(msg.getLink())==request.getTimestamp()){
                    msg.setHits(2);
                    break;
                }
            }
            chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendFail(PendingRequest request) {
        LogUtils.log("qf", "send message fail :" + request.getTimestamp());
        messageDao.markChatFailed(request.getName(),request.getTimestamp());
        for(NewsDetail msg:messages){
            if(Long.parseLong(msg.getLink())==request.getTimestamp()){
                msg.setHits(1);
                break;
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsHelper.backspace(inputEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsHelper.input(inputEdit,emojicon);
    }

    /**
     * EasyPermissions calls this method again after request code 19 is granted.
     * onPermissionsGranted also opens the camera when CAMERA is in the granted list.
     */
    @AfterPermissionGranted(19)
    private void requestCameraPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            PhotoPicker.getInstance().openCamera(this,1001);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera),
                    19, Manifest.permission.CAMERA);
        }
    }

    /**
     * Request code 18 pairs with RECORD_AUDIO. Entering voice mode is possible only once the
     * permission is held.
     */
    @AfterPermissionGranted(18)
    private void requestRecordPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            enterVoiceMode();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.permission_record),
                    18, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Acts on each granted permission: CAMERA opens the camera with request 1001 and RECORD_AUDIO
     * switches to voice mode.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        for(String item:perms){
            if(Manifest.permission.CAMERA.equals(item)){
                PhotoPicker.getInstance().openCamera(this,1001);
            }else if(Manifest.permission.RECORD_AUDIO.equals(item)){
                enterVoiceMode();
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed and explains the denied permission. When several
     * were denied, the last matching one sets the text. The right button opens the system Settings
     * screen and ignores any failure to start it.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KickedDialog dialog = new KickedDialog(this);
        dialog.setTitleText(getString(R.string.permission_title));
        dialog.setDismissable(false);
        dialog.setLeftText(getString(R.string.permission_btn_cancel));
        dialog.setRightText(getString(R.string.permission_btn_setting));
        for(String item:perms){
            if(Manifest.permission.CAMERA.equals(item)){
                dialog.setContentText(getString(R.string.permission_camera));
            }else if(Manifest.permission.RECORD_AUDIO.equals(item)){
                dialog.setContentText(getString(R.string.permission_record));
            }
        }
        dialog.setListener(new KickedDialog.KickedDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                try {
                    Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(localIntent);
                }catch (Exception e){

                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The voice, more and emoji controls are mutually exclusive: opening one closes the others
        // and leaves voice mode.
        switch (view.getId()){
            case R.id.iv_chat_voice:{
                hideEmojicons();
                hideMore();
                if(voiceMode){
                    exitVoiceMode();
                    showTextInput();
                    voiceMode=false;
                }else {
                    // Voice mode is entered only through the permission check, so the recorder is
                    // never shown without RECORD_AUDIO.
                    requestRecordPermission();
                }
                break;
            }
            case R.id.iv_chat_more:{
                if(moreVisible){
                    hideMore();
                }else {
                    showMore();
                    if(voiceMode){
                        exitVoiceMode();
                        showTextInput();
                    }
                    if(emotionVisible){
                        hideEmojicons();
                    }
                }

                break;
            }
            case R.id.iv_chat_emotion:{
                if(emotionVisible){
                    hideEmojicons();
                }else {
                    showEmojicons();
                    if(voiceMode){
                        exitVoiceMode();
                        showTextInput();
                    }
                    if(moreVisible){
                        hideMore();
                    }
                }

                break;
            }
            // Tapping the text field closes the emoji and more panels so the keyboard can take
            // their place.
            case R.id.et_chat_content:{
                if(emotionVisible){
                    hideEmojicons();
                }
                if(moreVisible){
                    hideMore();
                }
                break;
            }
            case R.id.iv_title_left:{
              // Starts MainActivity with an extra naming this screen and does not finish this one.
              if(intentFlag ==1){
                  Intent intent = new Intent();
                  intent.putExtra("inent_acitivity", "chatActivity");
                  intent.setClass(ChatActivity.this, MainActivity.class);
                  startActivity(intent);
              }else {
                  finish();
              }
                break;
            }
            // Opens the settings screen for the chat kind, passing the id under the key each
            // screen reads.
            case R.id.iv_title_right:{
                Bundle bundle = new Bundle();
                if(chatType ==TYPE_SINGLE) {
                    bundle.putString("fuid", chaterUid);
                    ActivityNavigator.startActivity(ChatActivity.this, SingleChatSettingActivity.class,bundle);
                }else if(chatType ==TYPE_GROUP) {
                    bundle.putString("", chaterUid);
                    ActivityNavigator.startActivity(ChatActivity.this, GroupDetailActivity.class, bundle);
                }else if(chatType ==TYPE_DISCUSS){
                    bundle.putString("did", chaterUid);
                    bundle.putString("name", chatTitle);
                    ActivityNavigator.startActivity(ChatActivity.this, DiscussDetailActivity.class, bundle);
                }
                break;
            }
        }
    }

    /**
     * i is the desk type: 1 for groups, 2 for discussions. Groups always open the game list.
     * Discussions open it only when the fetched list is non-empty and otherwise open the
     * create-game screen. A failure closes the loading dialog and shows the server's info text.
     */
    private void enterGame(final int i) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return deskApi.getDeskListByType(i, chaterUid);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ArrayList<GameTable> beans = (ArrayList<GameTable>) response.getObject();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFinish", true);
                bundle.putString("fuid", chaterUid);
                bundle.putString("title", chatTitle);
                bundle.putString("head", headerUrl);
                bundle.putInt("poker_type", chatType);
                bundle.putSerializable("gameData",beans);
                if(i == 1){
                    ActivityNavigator.startActivity(ChatActivity.this, GameListActivity.class, bundle);
                }else {
                    if(beans!=null && beans.size()!=0){
                        ActivityNavigator.startActivity(ChatActivity.this, GameListActivity.class, bundle);
                    }else {
                        ActivityNavigator.startActivity(ChatActivity.this, CreatCardsActivity.class, bundle);
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(ChatActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Ignores empty text. Otherwise it clears the input, saves a record (position 11, hits 0) and
     * a conversation summary, appends the record and scrolls. It then wraps MsgHead and
     * TextMsgInfo in SendMsgReq, serializes that into the IMMessage body, and either sends it
     * tracked or, offline, marks the list record failed. The conversation broadcast goes out on
     * both paths.
     */
    public void sendTextMessage(String content){
        if(!TextUtils.isEmpty(content)){
            inputEdit.setText("");
            NewsDetail temp = new NewsDetail();
            // The current millis as a string is the record's key. The PendingRequest timestamp,
            // the dao update calls and the send callbacks all find the record through this value.
            temp.setLink(System.currentTimeMillis()+"");
            temp.setAuthor(content);
            temp.setImageUrl(TApplication.getUserInfo().getHeadUrl());
            temp.setIndex(1);
            temp.setPosition(11);
            temp.setTitle(TApplication.getUserInfo().getNickname());
            temp.setSubtitle(TApplication.getUserInfo().getUid()+"");
            temp.setHits(0);
            temp.setTagline("chat_"+chaterUid);
            Category category = new Category();
            category.setCode("con_"+chaterUid);
            category.setName(chatTitle);
            category.setTitle(temp.getLink());
            category.setCover(content);
            category.setCount(chatType);
            category.setDesc(headerUrl);
            category.setSelected(true);
            category.setUrl("chat_" + chaterUid);
            category.setColor(chaterUid);//存储chater的uid
            category.setTag(chaterUid);
            messageDao.saveConversation(category);
            long record_id =messageDao.insertChatMessage(category.getUrl(), temp);
            messages.add(temp);
            chatAdapter.notifyDataSetChanged();
            listView.getRefreshableView().setSelection(messages.size()-1);

            // Source is the logged-in uid and target is chaterUid, which Integer.parseInt rejects
            // with NumberFormatException if it is not numeric.
            MsgUserBriefInfo.Builder sourceInfo =MsgUserBriefInfo.newBuilder();
            sourceInfo.setCid(TApplication.getUserInfo().getUid());
            MsgUserBriefInfo.Builder targetInfo =MsgUserBriefInfo.newBuilder();
            targetInfo.setCid(Integer.parseInt(chaterUid));

            // Both ends get the same IDType taken from chatType. Any other chatType leaves the id
            // types unset.
            if(chatType== TYPE_SINGLE){
                targetInfo.setIdType(IDType.ID_SINGLE);
                sourceInfo.setIdType(IDType.ID_SINGLE);
            }else if (chatType== TYPE_GROUP){
                targetInfo.setIdType(IDType.ID_GROUP);
                sourceInfo.setIdType(IDType.ID_GROUP);
            }else if (chatType== TYPE_DISCUSS){
                targetInfo.setIdType(IDType.ID_DISCUSSION);
                sourceInfo.setIdType(IDType.ID_DISCUSSION);
            }

            MsgHead.Builder head = MsgHead.newBuilder();
            head.setSourceUserinfo(sourceInfo);
            head.setTargetUserinfo(targetInfo);
            head.setMsgType(MsgType.MSG_TEXT);
            // The cast keeps only the low 32 bits of the millis, so the value wraps and can be
            // negative.
            head.setTimestamp((int) System.currentTimeMillis());

            TextMsgInfo.Builder msgInfo= TextMsgInfo.newBuilder();
            msgInfo.setMsg(content);

            // The PendingRequest ties the send to this record. The connection reports back through
            // the listener, and the table name and timestamp locate the row.
            PendingRequest request = new PendingRequest();
            request.setTimestamp(Long.parseLong(temp.getLink()));
            request.setUserId(record_id);
            request.setName(category.getUrl());
            request.setEndpoint(category.getCode());
            request.setListener(this);

            SendMsgReq.Builder builder = SendMsgReq.newBuilder();
            builder.setMsgHead(head);
            builder.setMsgInfo(msgInfo.build().toByteString());
            // The PendingRequest's key travels in the session info of the request.
            builder.setSessionInfo(request.getRequestKey());

            MessageHead.Builder messageHead = MessageHead.newBuilder();
            messageHead.setCid(Integer.parseInt(""+TApplication.getUserInfo().getUid()));
            messageHead.setMessageBodyName("SendMsgReq");

            IMMessage.Builder imMsg = IMMessage.newBuilder();
            imMsg.setMessageHead(messageHead);
            imMsg.setMessageBody(builder.build().toByteString());
            // Offline sends never reach the connection. Only the in-memory record is marked
            // failed; the stored row keeps the hits 0 it was inserted with.
            if(!isNetworkConnected(this)){
                for(NewsDetail msg:messages){
                    if(Long.parseLong(msg.getLink())==request.getTimestamp()){
                        msg.setHits(1);
                        break;
                    }
                }
                chatAdapter.notifyDataSetChanged();
                listView.getRefreshableView().setSelection(messages.size()-1);
            }else {
                chatConnection.sendTracked(imMsg.build(), request);
            }

            // Broadcasts the updated conversation Category under the send-message action after
            // both branches.
            Intent intent =new Intent("com.qf.cpfans.send.message");
            intent.putExtra("conversactionBean",category);
            sendBroadcast(intent);
        }
    }
    //判断网络是否连接
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Picture version of the record setup in sendTextMessage, with position 13. Author holds the
     * localized picture label, summary the local file and keywords the local thumbnail. It saves,
     * shows and broadcasts the record, then returns the PendingRequest keyed by the same link for
     * uploadMedia.
     */
    private PendingRequest createPicRecord(PageInfo info){
        NewsDetail temp = new NewsDetail();
        temp.setLink(System.currentTimeMillis()+"");
        temp.setAuthor(getString(R.string.send_type_text_pic));//给摘要服务端赋值
        temp.setSummary(info.getFooter());//存放本地路径
        temp.setKeywords(info.getSubtitle());//存放本地缩略图路径
        temp.setImageUrl(TApplication.getUserInfo().getHeadUrl());
        temp.setIndex(1);
        temp.setPosition(13);
        temp.setTitle(TApplication.getUserInfo().getNickname());
        temp.setSubtitle(TApplication.getUserInfo().getUid() + "");
        temp.setHits(0);
        temp.setTagline("chat_" + chaterUid);

        Category category = new Category();
        category.setCode("con_"+chaterUid);
        category.setName(chatTitle);
        category.setTitle(temp.getLink());
        category.setCover(getString(R.string.send_type_text_pic));
        category.setCount(chatType);
        category.setDesc(headerUrl);
        category.setSelected(true);
        category.setUrl("chat_" + chaterUid);
        category.setColor(chaterUid);
        messageDao.saveConversation(category);
        long record_id =messageDao.insertChatMessage(category.getUrl(), temp);
        messages.add(temp);
        chatAdapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(messages.size()-1);
        Intent intent =new Intent("com.qf.cpfans.send.message");
        intent.putExtra("conversactionBean", category);
        sendBroadcast(intent);
        PendingRequest request = new PendingRequest();
        request.setTimestamp(Long.parseLong(temp.getLink()));
        request.setName(category.getUrl());
        request.setUserId(record_id);
        request.setEndpoint(category.getCode());
        request.setListener(this);

        return request;
    }

    /**
     * Resends only when the stored summary is a non-empty path not starting with "https". It
     * creates a new record and upload from the stored paths and leaves the old record in the list.
     */
    public void resendImage(NewsDetail bean){
        String path = bean.getSummary();
        if(!TextUtils.isEmpty(path)&&!path.startsWith("https")){
            PageInfo info = new PageInfo();
            info.setFooter(bean.getSummary());
            info.setSubtitle(bean.getKeywords());
            uploadMedia(info,"1",createPicRecord(info));
        }
    }

    /**
     * category holds the local audio path and source holds the duration in seconds, parsed with
     * Integer.parseInt. When the file no longer exists, a toast is shown and nothing is sent.
     * Otherwise a new record and upload are created.
     */
    public void resendAudio(NewsDetail bean){
        String path = bean.getCategory();
        if(!TextUtils.isEmpty(path)){
            PageInfo info = new PageInfo();
            info.setFlag(2);
            info.setFooter(path);
            File file = new File(path);
            if(file.exists()){
                info.setPage((int)file.length());
                info.setRank(Integer.parseInt(bean.getSource()));
                uploadMedia(info,"2",createAudioRecord(info));
            }else {
                ToastUtils.showShortToast(this,R.string.local_file_not_exist);
            }
        }
    }

    /**
     * Same envelope as sendTextMessage with MSG_PIC_BRIEF. The body carries byte size, width
     * (pageSize), height (total), the remote URL and the remote thumbnail, which uploadMedia wrote
     * into title and subtitle just before this call.
     */
    private void sendPicBrief(PageInfo info,PendingRequest request){
        MsgUserBriefInfo.Builder sourceInfo =MsgUserBriefInfo.newBuilder();
        sourceInfo.setCid(TApplication.getUserInfo().getUid());
        MsgUserBriefInfo.Builder targetInfo =MsgUserBriefInfo.newBuilder();
        targetInfo.setCid(Integer.parseInt(chaterUid));

        if(chatType== TYPE_SINGLE){
            targetInfo.setIdType(IDType.ID_SINGLE);
            sourceInfo.setIdType(IDType.ID_SINGLE);
        }else if (chatType== TYPE_GROUP){
            targetInfo.setIdType(IDType.ID_GROUP);
            sourceInfo.setIdType(IDType.ID_GROUP);
        }else if (chatType== TYPE_DISCUSS){
            targetInfo.setIdType(IDType.ID_DISCUSSION);
            sourceInfo.setIdType(IDType.ID_DISCUSSION);
        }

        MsgHead.Builder head = MsgHead.newBuilder();
        head.setSourceUserinfo(sourceInfo);
        head.setTargetUserinfo(targetInfo);
        head.setMsgType(MsgType.MSG_PIC_BRIEF);
        head.setTimestamp((int) System.currentTimeMillis());

        PicBriefInfo.Builder msgInfo= PicBriefInfo.newBuilder();
        msgInfo.setPicSize(info.getPage());
        msgInfo.setWidth(info.getPageSize());//宽
        msgInfo.setHeight(info.getTotal());//高
        msgInfo.setUrl(info.getTitle());
        msgInfo.setThumbleUrl(info.getSubtitle());

        SendMsgReq.Builder builder = SendMsgReq.newBuilder();
        builder.setMsgHead(head);
        builder.setMsgInfo(msgInfo.build().toByteString());
        builder.setSessionInfo(request.getRequestKey());

        MessageHead.Builder messageHead = MessageHead.newBuilder();
        messageHead.setCid(Integer.parseInt("" + TApplication.getUserInfo().getUid()));
        messageHead.setMessageBodyName("SendMsgReq");

        IMMessage.Builder imMsg = IMMessage.newBuilder();
        imMsg.setMessageHead(messageHead);
        imMsg.setMessageBody(builder.build().toByteString());
        chatConnection.sendTracked(imMsg.build(), request);
    }

    /**
     * Audio version of the record setup, with position 12. source holds the duration in seconds
     * and category holds the local path, which resendAudio reads back. It returns the
     * PendingRequest keyed by the record's link.
     */
    private PendingRequest createAudioRecord(PageInfo info){
        NewsDetail temp = new NewsDetail();
        temp.setLink(System.currentTimeMillis()+"");
        temp.setAuthor(getString(R.string.send_type_text_voice));//给摘要服务端赋值
        temp.setSource(info.getRank()+"");//音频时间秒
        temp.setDate(info.getTitle());//服务端地址
        temp.setImageUrl(TApplication.getUserInfo().getHeadUrl());
        temp.setIndex(1);
        temp.setPosition(12);
        temp.setTitle(TApplication.getUserInfo().getNickname());
        temp.setSubtitle(TApplication.getUserInfo().getUid() + "");
        temp.setHits(0);
        temp.setCategory(info.getFooter());//本地路径
        temp.setTagline("chat_" + chaterUid);

        Category category = new Category();
        category.setCode("con_"+chaterUid);
        category.setName(chatTitle);
        category.setTitle(temp.getLink());
        category.setCover(getString(R.string.send_type_text_voice));
        category.setCount(chatType);
        category.setDesc(headerUrl);
        category.setSelected(true);
        category.setUrl("chat_" + chaterUid);
        category.setColor(chaterUid);
        messageDao.saveConversation(category);
        long record_id =messageDao.insertChatMessage(category.getUrl(), temp);
        messages.add(temp);
        chatAdapter.notifyDataSetChanged();
        listView.getRefreshableView().setSelection(messages.size()-1);
        Intent intent =new Intent("com.qf.cpfans.send.message");
        intent.putExtra("conversactionBean", category);
        sendBroadcast(intent);
        PendingRequest request = new PendingRequest();
        request.setTimestamp(Long.parseLong(temp.getLink()));
        request.setName(category.getUrl());
        request.setUserId(record_id);
        request.setEndpoint(category.getCode());
        request.setListener(this);

        return request;
    }

    /**
     * Same envelope with MSG_AUDIO_BRIEF. The body carries the remote URL from title, the duration
     * in seconds from rank and the file size in bytes from page.
     */
    private void sendAudioBrief(PageInfo info,PendingRequest request){
        MsgUserBriefInfo.Builder sourceInfo =MsgUserBriefInfo.newBuilder();
        sourceInfo.setCid(TApplication.getUserInfo().getUid());
        MsgUserBriefInfo.Builder targetInfo =MsgUserBriefInfo.newBuilder();
        targetInfo.setCid(Integer.parseInt(chaterUid));

        if(chatType== TYPE_SINGLE){
            targetInfo.setIdType(IDType.ID_SINGLE);
            sourceInfo.setIdType(IDType.ID_SINGLE);
        }else if (chatType== TYPE_GROUP){
            targetInfo.setIdType(IDType.ID_GROUP);
            sourceInfo.setIdType(IDType.ID_GROUP);
        }else if (chatType== TYPE_DISCUSS){
            targetInfo.setIdType(IDType.ID_DISCUSSION);
            sourceInfo.setIdType(IDType.ID_DISCUSSION);
        }

        MsgHead.Builder head = MsgHead.newBuilder();
        head.setSourceUserinfo(sourceInfo);
        head.setTargetUserinfo(targetInfo);
        head.setMsgType(MsgType.MSG_AUDIO_BRIEF);
        head.setTimestamp((int) System.currentTimeMillis());

        AudioMsgBriefInfo.Builder msgInfo= AudioMsgBriefInfo.newBuilder();
        msgInfo.setUrl(info.getTitle());
        msgInfo.setAudioLength(info.getRank());
        msgInfo.setAudioSize(info.getPage());

        SendMsgReq.Builder builder = SendMsgReq.newBuilder();
        builder.setMsgHead(head);
        builder.setMsgInfo(msgInfo.build().toByteString());
        builder.setSessionInfo(request.getRequestKey());

        MessageHead.Builder messageHead = MessageHead.newBuilder();
        messageHead.setCid(Integer.parseInt("" + TApplication.getUserInfo().getUid()));
        messageHead.setMessageBodyName("SendMsgReq");

        IMMessage.Builder imMsg = IMMessage.newBuilder();
        imMsg.setMessageHead(messageHead);
        imMsg.setMessageBody(builder.build().toByteString());
        chatConnection.sendTracked(imMsg.build(), request);
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if("com.qf.cpfans.receive.message".equals(action)){
            ArrayList<NewsDetail> datas = (ArrayList<NewsDetail>) intent.getSerializableExtra("chatBean");
            // The last item decides which chat the whole batch belongs to, so an empty batch
            // throws IndexOutOfBoundsException here.
            NewsDetail msg = datas.get(datas.size() - 1);
            // Priority 1 or 4 matches on the sender in subtitle; priority 2 (group) and 3
            // (discussion) match on the id in detail.
            if(msg.getPriority()==1 || msg.getPriority()==4) {
                if(chaterUid.equals(msg.getSubtitle())){
                    for(int i=0;i<datas.size();i++) {
                        NewsDetail temp = datas.get(i);
                        temp.setImageUrl(headerUrl);
                        // An incoming position-14 record replaces the newest existing one with the
                        // same badge. The removed one is not put back in place, so the update
                        // appears at the end of the list.
                        if(temp.getPosition() == 14){
                            for(int j=messages.size()-1;j>=0;j--){
                                if(messages.get(j).getPosition()==14 && messages.get(j).getBadge().equals(temp.getBadge())){
                                    messages.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    messages.addAll(datas);
                    chatAdapter.notifyDataSetChanged();
                    listView.getRefreshableView().setSelection(messages.size() - 1);
                }
            }else if(msg.getPriority()==2) {
                if (chaterUid.equals(msg.getDetail())) {
                    for(int i=0;i<datas.size();i++) {
                        NewsDetail temp = datas.get(i);
                        // Group messages take avatar and nickname from the cached group member
                        // when one exists.
                        GroupMember member = groupDao.getGroupMember(temp.getDetail(), temp.getSubtitle());
                        if(member!=null) {
                            temp.setImageUrl(member.getIcon());
                            temp.setTitle(member.getNickname());
                        }
                        if(temp.getPosition() == 14){
                            for(int j=messages.size()-1;j>=0;j--){
                                if(messages.get(j).getPosition()==14 && messages.get(j).getBadge().equals(temp.getBadge())){
                                    messages.remove(j);
                                    break;
                                }
                            }
                            // A new game record in a group triggers a desk-list refresh unless one
                            // is already running.
                            if(!historyBusy){
                                fetchHistoryPage();
                            }
                        }
                    }
                    messages.addAll(datas);
                    chatAdapter.notifyDataSetChanged();
                    listView.getRefreshableView().setSelection(messages.size() - 1);
                }
            }else if(msg.getPriority()==3){
                if(chaterUid.equals(msg.getDetail())) {
                    for(int i=0;i<datas.size();i++) {
                        NewsDetail temp = datas.get(i);
                        // Discussion messages take avatar and nickname from the discussion member
                        // cache that initTitle fills.
                        GroupMember member =groupDao.getDiscussGroupMember(temp.getDetail(),temp.getSubtitle());
                        if(member!=null) {
                            temp.setImageUrl(member.getIcon());
                            temp.setTitle(member.getNickname());
                        }
                        if(temp.getPosition() == 14){
                            for(int j=messages.size()-1;j>=0;j--){
                                if(messages.get(j).getPosition()==14 && messages.get(j).getBadge().equals(temp.getBadge())){
                                    messages.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    messages.addAll(datas);
                    chatAdapter.notifyDataSetChanged();
                    listView.getRefreshableView().setSelection(messages.size()-1);
                }
            }
        }else if("com.qf.cpfans.exit_group".equals(action)){
            String gid =intent.getStringExtra("");
            if(chaterUid.equals(gid)){
                finish();
            }
        } else if("com.qf.cpfans.exit_discuss_group".equals(action)){
            String did =intent.getStringExtra("did");
            if(chaterUid.equals(did)){
                finish();
            }
        } else if("com.qf.cpfans.receive.update_discuss_group_info".equals(action)){
            Conversation conversation =(Conversation)intent.getSerializableExtra("discussGroupBean");
            if(chaterUid.equals(conversation.getId())){
                titleView.setTitle(conversation.getName());
            }

        }else if("com.qf.cpfans.receive.update_group_info".equals(action)){
            Group groupBean =(Group)intent.getSerializableExtra("groupBean");
            if(chaterUid.equals(groupBean.getGroupId())){
                titleView.setTitle(groupBean.getName());
            }
        } else if("com.qf.cpfans.receive.delete_friend".equals(action)){
            String uid =intent.getStringExtra("uid");
            if(chaterUid.equals(uid)){
                finish();
            }
        }else if("com.qf.cpfans.send_game_msg".equals(action)){
            NewsDetail detail = (NewsDetail) intent.getSerializableExtra("recordBean");
            if(chaterUid.equals(detail.getDetail())){
                messages.add(detail);
                chatAdapter.notifyDataSetChanged();
                listView.getRefreshableView().setSelection(messages.size()-1);
                dragLayout.setNum(dragLayout.getNum()+1);
            }
        }else if("com.qf.cpfans.remove_history".equals(action)){
            String fuid =intent.getStringExtra("fuid");
            if(chaterUid.equals(fuid)){
                // Clears only the in-memory list; the stored table is not touched here.
                messages.clear();
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hold-to-talk gesture on voiceText. Down starts a recording, move toggles the cancel hint,
     * and up cancels, rejects or uploads. It returns true for every event so the view keeps
     * getting the whole gesture.
     */
    private class VoiceTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //显示提示栏,图标和文字都恢复原样,然后开始录音
                    voiceIndicator.setVisibility(View.VISIBLE);
                    voiceCancelImage.setVisibility(View.GONE);
                    voiceIconShow.setVisibility(View.VISIBLE);
                    voiceLevelImage.setVisibility(View.VISIBLE);
                    voiceTipText.setText(R.string.voice_record_cancel1);
                    voiceText.setBackgroundResource(R.drawable.bg_voice_pressed);
                    recordStartTime = System.currentTimeMillis();
                    // The name is unique per millisecond. ACTION_UP looks for the file under
                    // StoragePaths.recordDir.
                    recordFileName = System.currentTimeMillis() + ".t";
                    voiceRecorder.startRecording(recordFileName);
                    voiceRecording = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if(voiceRecording) {
                        if (event.getY() < cancelThreshold) {
                            //提示松开取消录音,图标和文字提示都改变
                            voiceIconShow.setVisibility(View.GONE);
                            voiceLevelImage.setVisibility(View.GONE);
                            voiceCancelImage.setVisibility(View.VISIBLE);
                            voiceTipText.setText(R.string.voice_record_cancel2);
                            voiceTipText.setBackgroundColor(Color.argb(255, 124, 42, 42));
                            voiceText.setBackgroundResource(R.drawable.bg_chat_et_content);

                        } else {
                            //显示提示栏,图标和文字恢复原样
                            voiceIconShow.setVisibility(View.VISIBLE);
                            voiceLevelImage.setVisibility(View.VISIBLE);
                            voiceCancelImage.setVisibility(View.GONE);
                            voiceTipText.setText(R.string.voice_record_cancel1);
                            voiceTipText.setBackgroundColor(Color.TRANSPARENT);
                            voiceText.setBackgroundResource(R.drawable.bg_voice_pressed);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if(voiceRecording) {
                        // Released above the cancel line: shows the cancelled state and lets
                        // handler message 1 stop and delete the file after 500 ms.
                        if (event.getY() < cancelThreshold) {
                            //提示录音取消,图标和文字显示取消,0.5s后关闭提示栏
                            voiceTipText.setText(R.string.voice_record_already_cancel);
                            voiceTipText.setBackgroundColor(Color.TRANSPARENT);
                            voiceCancelImage.setVisibility(View.VISIBLE);
                            voiceCancelImage.setImageResource(R.mipmap.chat_voice_cancel);
                            handler.sendEmptyMessageDelayed(1, 500);

                        } else if((System.currentTimeMillis()-recordStartTime) <= minRecordMillis){
                            voiceIconShow.setVisibility(View.GONE);
                            voiceLevelImage.setVisibility(View.GONE);
                            voiceCancelImage.setVisibility(View.VISIBLE);
                            voiceCancelImage.setImageResource(R.mipmap.recording_short);
                            voiceTipText.setText(R.string.voice_record_time_short);
                            voiceTipText.setBackgroundColor(Color.TRANSPARENT);
                            handler.sendEmptyMessageDelayed(1, 500);
                        }else {
                            voiceRecorder.stopRecording();
                            //隐藏提示栏,关闭录音
                            voiceIndicator.setVisibility(View.GONE);
                            //录音结束
                            recordDuration =System.currentTimeMillis() -recordStartTime;
                            File file = new File(StoragePaths.recordDir+recordFileName);
                            if(file.exists()){
                                // An empty file is taken as a failed recording and reported with
                                // the permission message.
                                if(file.length()<=0){
                                    ToastUtils.showShortToast(ChatActivity.this,getString(R.string.activity_record_fail_permission));
                                }else if(file.length()/1024 <= 1024){
                                    lastRecordType =1;
                                    PageInfo info = new PageInfo();
                                    info.setFlag(2);
                                    info.setFooter(StoragePaths.recordDir+recordFileName);
                                    info.setPage((int) file.length());
                                    // Truncates to whole seconds, so 3,700 ms becomes 3.
                                    info.setRank((int)recordDuration/1000);
                                    uploadMedia(info, "2", createAudioRecord(info));
                                }else {
                                    ToastUtils.showShortToast(ChatActivity.this, getString(R.string.activity_chat_file_big));
                                }
                            }
                        }
                        // Restores the idle background and clears voiceRecording on every up path,
                        // so a later move cannot act on a finished gesture.
                        voiceText.setBackgroundResource(R.drawable.bg_chat_et_content);
                        voiceRecording=false;
                    }
                    break;
                // When the system takes the gesture away, the recording is dropped at once without
                // a delay.
                case MotionEvent.ACTION_CANCEL:
                    if(voiceRecording) {
                        voiceIndicator.setVisibility(View.GONE);
                        voiceRecorder.stopRecording();
                        voiceRecorder.deleteRecording();
                        voiceTipText.setBackgroundColor(Color.TRANSPARENT);
                        voiceText.setBackgroundResource(R.drawable.bg_chat_et_content);
                        voiceRecording=false;
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * Only swaps the icon and flag. Callers also call showTextInput to bring the text field back.
     */
    private void exitVoiceMode() {
        voiceButton.setImageResource(R.drawable.chat_voice_btn_selector);
        voiceMode=false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setEnabled(false);
        app.setToken(chaterUid);
        historyPaused =false;
        unreadPaused =false;
    }

    /**
     * Swaps the text field for the hold-to-talk view and hides the keyboard.
     */
    private void enterVoiceMode(){
        voiceButton.setImageResource(R.drawable.chat_keyboard_btn_selector);
        inputEdit.setVisibility(View.GONE);
        voiceText.setVisibility(View.VISIBLE);
        DensityUtils.setKeyboardVisible(false, this);
        voiceMode =true;
    }

    private void showTextInput(){
        inputEdit.setVisibility(View.VISIBLE);
        voiceText.setVisibility(View.GONE);
        voiceText.setBackgroundResource(R.drawable.bg_chat_et_content);
    }


    private void hideEmojicons() {
        emotionButton.setImageResource(R.drawable.chat_emotion_btn_selector);
        emojiconsContainer.setVisibility(View.GONE);
        emotionVisible= false;

    }


    private void showEmojicons() {
        emotionButton.setImageResource(R.drawable.chat_keyboard_btn_selector);
        emojiconsContainer.setVisibility(View.VISIBLE);
        emotionVisible= true;
        DensityUtils.setKeyboardVisible(false, this);
    }

    private void hideMore() {
        moreButton.setImageResource(R.drawable.chat_more_btn_selector);
        moreGrid.setVisibility(View.GONE);
        moreVisible= false;

    }

    private void showMore() {
        moreButton.setImageResource(R.drawable.chat_keyboard_btn_selector);
        moreGrid.setVisibility(View.VISIBLE);
        moreVisible= true;
        DensityUtils.setKeyboardVisible(false, this);

    }

    @Override
    public void onBackPressed() {
        if(moreVisible){
            hideMore();
        }else if(emotionVisible){
            hideEmojicons();
        }else {
            app.setEnabled(true);
            app.setToken(null);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.setEnabled(true);
        app.setToken(null);
        boolean isExist = messageDao.isTableExists("chat_"+chaterUid);
        if (isExist){
            for(int i=0;i<messages.size();i++)
            {
                NewsDetail info = messages.get(i);
                if(info.getPosition() == 14){
                    messageDao.updatePokerInfo("chat_"+chaterUid,info);
                }
            }
        }
        if(historyScheduler!=null){
            historyScheduler.shutdownNow();
            historyScheduler =null;
        }
        if(unreadScheduler!=null){
            unreadScheduler.shutdownNow();
            unreadScheduler =null;
        }
    }
}
