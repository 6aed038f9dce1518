/*
 * Runs as a long-lived Android service that owns the chat socket. It opens the shared
 * ChatConnection on create, receives every decoded IMMessage through onMessage, and reconnects or
 * closes the socket as connectivity and screen-on broadcasts arrive. Sync pushes are answered with
 * a sync request, and each sync response is acknowledged and then handed to messageHandler, which
 * splits the batch into single, group, discussion, update and authority messages. Chat batches
 * become NewsDetail rows plus a Category summary, which are saved through MessageDao, broadcast
 * inside the app package and followed by an optional ringtone and vibration. Update messages edit
 * friend, group and discussion data, adjust unread counters in preferences and queue server
 * refreshes through the same handler, while a kick notice clears the stored user info, shows a
 * dialog and stops the service.
 */
package com.zalvorio.enwepoker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.SingleButtonDialog;
import com.zalvorio.enwepoker.g.ImMessageListener;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.protobuf.ImProtoCommon;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the connection's ImMessageListener. onMessage parses replies and answers them itself,
 * but it hands batch processing and kick handling to messageHandler.
 */
public class SocketService extends Service implements ImMessageListener {

	/**
	 * Shared MessageDao holding conversation summaries, per-conversation chat tables and friend
	 * and group application records.
	 */
	private MessageDao conversationDao;
	private FriendDao friendDao;
	private FriendApi dataCache;
	private GroupDao groupDao;
	private NotificationManager notificationManager;
	private TApplication app;
	private GroupApi apiService;
	private Vibrator vibrator;
	/**
	 * Time in ms of the previous vibrateIfNeeded call. It moves on every call, whether or not an
	 * alert played, and starts at 0, so the first call always passes the 2000 ms gap.
	 */
	private long lastVibrateTime;
	/**
	 * Singleton connection. This service becomes its listener in onCreate and closes it on
	 * destroy, on network loss and when kicked.
	 */
	private ChatConnection connection;
	private int maxRetryCount = 100;
	private NetworkReceiver networkReceiver;
	/**
	 * Prepared once by initMediaPlayer with the default notification sound; it is null when
	 * preparation threw IOException.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Per-batch buckets filled by dispatchSyncMsgs. They are created lazily and cleared at the
	 * start of each batch, so no message carries over into the next one.
	 */
	private ArrayList<ImProtoCommon.PushMsg> singleChatMsgs;
	private ArrayList<ImProtoCommon.PushMsg> groupChatMsgs;
	private ArrayList<ImProtoCommon.PushMsg> discussChatMsgs;
	private ArrayList<ImProtoCommon.PushMsg> syncUpdateMsgs;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the service, which is the main thread. What codes 1, 2 and 3 start group info,
	 * discussion member and discussion info reloads, 7 dispatches a parsed sync batch and 8
	 * handles a kick.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String groupId = (String) msg.obj;
				fetchGroupInfo(groupId);
				break;
			case 2:
				String discussId = (String) msg.obj;
				fetchGroupMembers(discussId);
				break;
			case 3:
				String discussGroupId = (String) msg.obj;
				fetchDiscussGroupInfo(discussGroupId);
				break;
			case 7:
				ImProtoCommon.SyncMsgRes res = (ImProtoCommon.SyncMsgRes) msg.obj;
				dispatchSyncMsgs(res);
				break;
			case 8:
				// Marks the app uninitialised and closes the socket; the offline flag is set only
				// in non-debuggable builds.
				TApplication.initialized = false;
				connection.close();
				if (!TApplication.debuggable) {
					TApplication.offline = true;
				}
				PreferenceHelper.getInstance().putString("userinfo", "");
				// The dialog uses whatever context ActivityStackManager reports now. Its confirm
				// button opens LoginActivity and finishes the other activities, unless the entry
				// activity is already showing.
				SingleButtonDialog dialog = new SingleButtonDialog(
						ActivityStackManager.getInstance().getContext());
				dialog.setConfirmListener(new SingleButtonDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						if (!ActivityStackManager.getInstance().isAtEntryActivity()) {
							ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(),
									LoginActivity.class);
							ActivityStackManager.getInstance().finishAllExceptLogin();
						}
					}
				});
				dialog.show();
				// The service stops right after show, without waiting for confirmation; onDestroy
				// then closes the connection again and unregisters the receiver.
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the DAOs and API helpers before connecting. The listener is set before connect so
	 * that messages on the new connection reach onMessage, and the network receiver is registered
	 * last for onDestroy to remove.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		app = (TApplication) getApplication();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		initMediaPlayer();
		friendDao = new FriendDao();
		groupDao = new GroupDao();
		conversationDao = MessageDao.getInstance();
		apiService = new GroupApi();
		dataCache = new FriendApi();
		connection = ChatConnection.getInstance();
		connection.setListener(this);
		connection.connect();
		registerNetworkReceiver();
	}

	/**
	 * Both branches put the service in the foreground under id 1001; on API 18 and above it also
	 * starts SocketInnerService, which uses the same id. The return value is Service's default
	 * start mode.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(1001, new Notification());
		} else {
			startService(new Intent(this, SocketInnerService.class));
			startForeground(1001, new Notification());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Listens for connectivity changes and screen-on; onDestroy unregisters this same receiver
	 * instance.
	 */
	private void registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("android.intent.action.SCREEN_ON");
		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, intentFilter);
	}

	/**
	 * Started-only service, so binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Routes on the head's body name; any name not listed is logged and otherwise ignored. A kick
	 * notice is only posted as what 8, so its dialog and shutdown run on messageHandler's thread.
	 */
	@Override
	public void onMessage(ImProtoCommon.IMMessage msg) {
		String bodyName = msg.getMessageHead().getMessageBodyName();
		LogUtils.log("qf", "socket callback " + "messageReceived:" + bodyName);
		if (bodyName.equals("UserLoginRes")) {
			handleUserLoginRes(msg);
		} else if (bodyName.equals("SendMsgRes")) {
			handleSendMsgRes(msg);
		} else if (bodyName.equals("SyncMsgPush")) {
			replySyncPush(msg);
		} else if (bodyName.equals("SyncMsgRes")) {
			handleSyncMsgRes(msg);
		} else if (bodyName.equals("NotifyBekicked")) {
			HandlerUtils.sendMessage(messageHandler, 8);
		}
	}

	/**
	 * Parses a sync response, posts it to messageHandler as what 7, then acknowledges it at once
	 * with the same syncNo and info. The ack therefore goes out before the batch is processed, and
	 * a later failure in processing does not hold it back. A body that fails to parse is dropped
	 * silently and gets no ack.
	 */
	private void handleSyncMsgRes(ImProtoCommon.IMMessage msg) {
		ImProtoCommon.SyncMsgRes res;
		try {
			res = ImProtoCommon.SyncMsgRes.parseFrom(msg.getMessageBody());
			HandlerUtils.sendMessage(messageHandler, 7, res);
			ImProtoCommon.SyncMsgAck.Builder builder = ImProtoCommon.SyncMsgAck.newBuilder();
			builder.setSyncNo(res.getSyncNo());
			builder.setInfo(res.getInfo());
			ImProtoCommon.MessageHead.Builder headB = ImProtoCommon.MessageHead.newBuilder();
			headB.setMessageBodyName("SyncMsgAck");
			headB.setCid(TApplication.getUserInfo().getUid());
			ImProtoCommon.IMMessage.Builder builders = ImProtoCommon.IMMessage.newBuilder();
			builders.setMessageHead(headB);
			builders.setMessageBody(builder.build().toByteString());
			connection.send(builders.build());
		} catch (InvalidProtocolBufferException e) {
		}
	}

	/**
	 * 初始化消息分派
	 */
	private void resetMessageLists() {
		// Makes sure all four bucket lists exist and are empty before a batch is split.
		if (singleChatMsgs == null) {
			singleChatMsgs = new ArrayList<>();
		} else {
			singleChatMsgs.clear();
		}
		if (groupChatMsgs == null) {
			groupChatMsgs = new ArrayList<>();
		} else {
			groupChatMsgs.clear();
		}
		if (discussChatMsgs == null) {
			discussChatMsgs = new ArrayList<>();
		} else {
			discussChatMsgs.clear();
		}
		if (syncUpdateMsgs == null) {
			syncUpdateMsgs = new ArrayList<>();
		} else {
			syncUpdateMsgs.clear();
		}
	}

	/**
	 * 处理同步消息
	 */
	private void dispatchSyncMsgs(ImProtoCommon.SyncMsgRes res) {
		// Classifies each push by from_type and buckets it, then hands each bucket to its handler;
		// authority pushes are handled inline during classification. An
		// InvalidProtocolBufferException or JSONException thrown by any handler ends the whole
		// batch, so the buckets not yet processed are skipped.
		List<ImProtoCommon.PushMsg> msgArray = res.getMsgsList();
		resetMessageLists();
		try {
			// 分派消息
			for (ImProtoCommon.PushMsg msg : msgArray) {
				ImProtoCommon.MsgUserBriefInfo send_uid = msg.getMsgHead().getSourceUserinfo();
				ImProtoCommon.MsgUserBriefInfo receive_uid = msg.getMsgHead().getTargetUserinfo();

				// from_type starts as the sender's id type. Sender cid 0 with target id type 1
				// gives 1 (group), while sender cid 0 with target id type 0 gives 3 (update).
				// Sender cid 1002 gives 4 whatever its id type, and any other sender keeps its own
				// id type, so 0 leads to single chat.
				int from_type = send_uid.getIdType().getNumber();
				if (send_uid.getCid() == 0) {
					from_type = receive_uid.getIdType().getNumber();
					if (from_type == 0) {
						from_type = 3;
					}
					LogUtils.log("qf", "send_uid为0 receive_uid为" + receive_uid + ",from_type:"
							+ from_type);

				} else if (send_uid.getCid() == 1002) {
					from_type = 4;
				}
				// Types outside 0 to 4 are dropped.
				switch (from_type) {
				case 0:
					singleChatMsgs.add(msg);
					break;
				case 1:
					groupChatMsgs.add(msg);
					break;
				case 2:
					discussChatMsgs.add(msg);
					break;
				case 3:
					syncUpdateMsgs.add(msg);
					break;
				case 4:
					handleAuthorityMsg(msg);
					break;
				default:
					break;
				}
			}

			// 单聊消息
			if (singleChatMsgs.size() > 0) {
				// Single chats are keyed by the sender's cid, while group and discussion chats
				// below are keyed by the target cid. HashMap iteration handles the conversations
				// in no fixed order; the order within a conversation is restored by the sort in
				// each handler.
				HashMap<String, ArrayList<ImProtoCommon.PushMsg>> chatmap = new HashMap<String, ArrayList<ImProtoCommon.PushMsg>>();
				for (ImProtoCommon.PushMsg msg : singleChatMsgs) {
					String cid = String.valueOf(msg.getMsgHead().getSourceUserinfo().getCid());
					// 是否已经有这个人的消息
					ArrayList<ImProtoCommon.PushMsg> array = chatmap.get(cid);
					if (array == null) {
						array = new ArrayList<>();
						chatmap.put(cid, array);
					}
					array.add(msg);
				}

				for (Map.Entry<String, ArrayList<ImProtoCommon.PushMsg>> item : chatmap.entrySet()) {
					handleSingleChatMsgs(item.getKey(), item.getValue());
				}
			}

			// 群组消息
			if (groupChatMsgs.size() > 0) {
				// Group pushes are keyed by the target cid, which is used as the group id.
				HashMap<String, ArrayList<ImProtoCommon.PushMsg>> chatmap = new HashMap<String, ArrayList<ImProtoCommon.PushMsg>>();
				for (ImProtoCommon.PushMsg msg : groupChatMsgs) {
					String cid = String.valueOf(msg.getMsgHead().getTargetUserinfo().getCid());
					// 是否已经有这个群的消息
					ArrayList<ImProtoCommon.PushMsg> array = chatmap.get(cid);
					if (array == null) {
						array = new ArrayList<>();
						chatmap.put(cid, array);
					}
					array.add(msg);
				}

				for (Map.Entry<String, ArrayList<ImProtoCommon.PushMsg>> item : chatmap.entrySet()) {
					handleGroupChatMsgs(item.getKey(), item.getValue());
				}
			}

			// 讨论组消息
			if (discussChatMsgs.size() > 0) {
				HashMap<String, ArrayList<ImProtoCommon.PushMsg>> chatmap = new HashMap<String, ArrayList<ImProtoCommon.PushMsg>>();
				for (ImProtoCommon.PushMsg msg : discussChatMsgs) {
					String cid = String.valueOf(msg.getMsgHead().getTargetUserinfo().getCid());
					// 是否已经有这个讨论组的消息
					ArrayList<ImProtoCommon.PushMsg> array = chatmap.get(cid);
					if (array == null) {
						array = new ArrayList<>();
						chatmap.put(cid, array);
					}
					array.add(msg);
				}

				for (Map.Entry<String, ArrayList<ImProtoCommon.PushMsg>> item : chatmap.entrySet()) {
					handleDiscussChatMsgs(item.getKey(), item.getValue());
				}
			}

			// 系统消息
			if (syncUpdateMsgs.size() > 0) {
				// Update messages are applied one at a time, in the order they arrived in the
				// batch.
				for (ImProtoCommon.PushMsg msg : syncUpdateMsgs) {
					handleSyncUpdateInfo(msg);
				}
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理单聊消息
	 */
	private void handleSingleChatMsgs(String uid, ArrayList<ImProtoCommon.PushMsg> array)
			throws InvalidProtocolBufferException {
		// 消息队列排序
		Collections.sort(array, new Comparator<ImProtoCommon.PushMsg>() {
			@Override
			public int compare(ImProtoCommon.PushMsg lhs, ImProtoCommon.PushMsg rhs) {
				// The sort is ascending by timestamp, so the loop ends on the newest message, and
				// only that message sets the conversation's title and cover.
				return lhs.getMsgHead().getTimestamp() - rhs.getMsgHead().getTimestamp();
			}
		});

		ArrayList<NewsDetail> chatArray = new ArrayList<NewsDetail>();

		// Summary fields: code con_<uid>, url chat_<uid> (the table that insertChatMessages and
		// dropTable use), and color holding the peer id that isSelfMessage checks. count 1 marks a
		// single chat here, while groups use 2, discussions 3 and authority 6.
		Category category = new Category();
		category.setCode("con_" + uid);
		category.setCount(1);
		category.setUrl("chat_" + uid);
		category.setColor(uid);

		for (int i = 0; i < array.size(); i++) {
			ImProtoCommon.PushMsg msg = array.get(i);
			ImProtoCommon.MsgHead head = msg.getMsgHead();
			int content_type = head.getMsgType().getNumber();

			// Timestamps arrive in seconds. The cast to long comes before the multiply so large
			// values don't wrap: 1,700,000,000 s becomes 1,700,000,000,000 ms, far past the int
			// range.
			long time = (long) head.getTimestamp() * 1000;

			// Each push yields one row, added before the switch. An unrecognised content type is
			// therefore still stored and counted as unread, carrying only these common fields.
			NewsDetail chatBean = new NewsDetail();
			chatArray.add(chatBean);
			chatBean.setLink(time + "");
			chatBean.setIndex(2);
			chatBean.setSubtitle(uid);
			chatBean.setPriority(1);

			LogUtils.log("qf", "receive uid (" + uid + ") content_type:" + content_type);
			switch (content_type) {
			// 文本消息
			case 0:
				chatBean.setPosition(11);
				ImProtoCommon.TextMsgInfo textMsgInfo = ImProtoCommon.TextMsgInfo.parseFrom(msg
						.getMsgInfo());
				chatBean.setAuthor(textMsgInfo.getMsg());
				LogUtils.log("qf", "receive uid (" + uid + ")single chat text : "
						+ textMsgInfo.getMsg());

				// The summary title stores the newest message's time in ms as text.
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(textMsgInfo.getMsg());
				}
				break;
			// 语音消息
			case 1:
				String suffix = ".t";
				// The local voice path is named after the current time in ms, the sender and the
				// message index.
				String fileName = StoragePaths.recordDir + System.currentTimeMillis() + "_" + uid + "_" + i + suffix;
				ImProtoCommon.AudioMsgBriefInfo audioMsgBriefInfo = ImProtoCommon.AudioMsgBriefInfo
						.parseFrom(msg.getMsgInfo());

				chatBean.setAuthor(getString(R.string.send_type_text_voice));
				chatBean.setPosition(12);
				chatBean.setSource(audioMsgBriefInfo.getAudioLength() + "");
				chatBean.setDate(audioMsgBriefInfo.getUrl());
				chatBean.setCategory(fileName);
				LogUtils.log("qf", "receive uid(" + uid + ")single chat voice : "
						+ audioMsgBriefInfo.getUrl());

				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(getString(R.string.send_type_text_voice));
				}
				break;
			// 图片消息
			case 3:
				ImProtoCommon.PicBriefInfo picMsgBriefInfo = ImProtoCommon.PicBriefInfo
						.parseFrom(msg.getMsgInfo());
				chatBean.setSummary(picMsgBriefInfo.getUrl());
				chatBean.setKeywords(picMsgBriefInfo.getThumbleUrl());
				chatBean.setPosition(13);
				chatBean.setAuthor(getString(R.string.send_type_text_pic));
				LogUtils.log("qf", "receive uid (" + uid + ")single chat pic : "
						+ picMsgBriefInfo.getUrl());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(getString(R.string.send_type_text_pic));
				}
				break;
			// 系统消息
			case 5:
				// The system text starts after the first two bytes of msgInfo and is decoded with
				// the platform charset; a 12-byte payload gives a 10-byte string.
				int sysDataLength = msg.getMsgInfo().toByteArray().length;
				String sysText = new String(msg.getMsgInfo().toByteArray(), 2, sysDataLength - 2);
				chatBean.setAuthor(sysText);
				chatBean.setIndex(3);
				chatBean.setPosition(11);
				chatBean.setPriority(4);

				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(sysText);
				}
				LogUtils.log("qf", "receive uid (" + uid + ") single chat sys:" + sysText);
				break;
			// 游戏消息
			case 6:
			case 8:
				ImProtoCommon.GameMsgInfo gameMsgInfo = ImProtoCommon.GameMsgInfo.parseFrom(msg
						.getMsgInfo());
				// Game data is decoded with the platform charset and read as JSON. If parsing
				// fails, the row keeps the raw text as author but lacks the game fields.
				String gameDataString = new String(gameMsgInfo.getGameData().toByteArray());
				chatBean.setAuthor(gameDataString);
				chatBean.setIndex(2);
				chatBean.setPosition(14);
				chatBean.setSubtitle(uid);
				chatBean.setDetail(msg.getMsgHead().getTargetUserinfo().getCid() + "");
				try {
					JSONObject jsonObject = new JSONObject(gameDataString);
					chatBean.setBadge(jsonObject.optString("poker_id"));
					chatBean.setNotice(jsonObject.optString("last_time"));
					chatBean.setCaption(jsonObject.optString("room_name"));
					chatBean.setHint(jsonObject.optString("is_end"));

					int previous_bet = jsonObject.optInt("previous_bet");
					// Blinds are shown as "small/big", with the previous bet in brackets only when
					// it is positive. For example, small "5", "" (the big blind) "10" and previous_bet 20 give
					// "5/10(20)". A missing previous_bet reads as 0 and gives "5/10".
					if (previous_bet > 0) {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString("") + "(" + previous_bet + ")");
					} else {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString(""));
					}
					chatBean.setContent(jsonObject.optString("invite_code"));
					chatBean.setLabel(jsonObject.optInt("players_num") + "");
					chatBean.setValue(jsonObject.optInt("seat_limit") + "");
					// Type 6 rows carry last_time as their mark, and type 8 rows carry "0";
					// otherwise both types are mapped the same way.
					if (content_type == 6) {
						chatBean.setMark(jsonObject.optString("last_time"));
					} else {
						chatBean.setMark("0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(getString(R.string.send_type_text_poker));
				}
				LogUtils.log("qf", "receive uid(" + uid + ")single chat game : "
						+ gameDataString);

				break;
			default:
				break;
			}
		}

		// 防止消息积压，一次性做消息未读处理
		updateUnreadCount(category, 0, chatArray.size());

		// 更新会话列表
		conversationDao.saveConversation(category);
		// 插入消息
		conversationDao.insertChatMessages(category.getUrl(), chatArray);
		// 收消息通知
		Intent intent = new Intent("com.qf.cpfans.receive.message");
		// Listeners get the full row list and the updated summary. In single chats every row
		// counts toward unread, system rows included, unlike group and discussion chats.
		intent.putExtra("chatBean", chatArray);
		intent.putExtra("conversactionBean", category);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		// Single chats pass 0 as the unread value, so the alert depends only on the time gap, the
		// vibrate setting, the self check and the game-activity check.
		vibrateIfNeeded(uid, 0);
	}

	/**
	 * 群聊消息
	 */
	private void handleGroupChatMsgs(String gid, ArrayList<ImProtoCommon.PushMsg> array)
			throws InvalidProtocolBufferException {
		// 消息队列排序
		Collections.sort(array, new Comparator<ImProtoCommon.PushMsg>() {
			@Override
			public int compare(ImProtoCommon.PushMsg lhs, ImProtoCommon.PushMsg rhs) {
				return lhs.getMsgHead().getTimestamp() - rhs.getMsgHead().getTimestamp();
			}
		});

		ArrayList<NewsDetail> chatArray = new ArrayList<NewsDetail>();

		Category category = new Category();
		category.setCode("con_" + gid);
		// count 2 marks a group conversation. Rows store the sender in subtitle and the group id
		// in detail.
		category.setCount(2);
		category.setUrl("chat_" + gid);
		category.setColor(gid);

		// System messages are counted so they can be left out of the unread increase and the alert
		// decision.
		int sysMsgCount = 0;
		for (int i = 0; i < array.size(); i++) {
			ImProtoCommon.PushMsg msg = array.get(i);
			ImProtoCommon.MsgHead head = msg.getMsgHead();
			String send_uid = head.getSourceUserinfo().getCid() + "";
			int content_type = head.getMsgType().getNumber();

			long time = (long) head.getTimestamp() * 1000;

			NewsDetail chatBean = new NewsDetail();
			chatArray.add(chatBean);
			chatBean.setLink(time + "");
			chatBean.setIndex(2);
			chatBean.setSubtitle(send_uid);
			chatBean.setDetail(gid);
			chatBean.setPriority(2);
			LogUtils.log("qf", "receive gid (" + gid + ")content_type:" + content_type);
			switch (content_type) {
			// 文本信息
			case 0:
				ImProtoCommon.TextMsgInfo textMsgInfo = ImProtoCommon.TextMsgInfo.parseFrom(msg
						.getMsgInfo());
				chatBean.setPosition(11);
				chatBean.setAuthor(textMsgInfo.getMsg());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					// Group summaries put ':' before non-system covers; system covers are stored
					// without it.
					category.setCover(":" + textMsgInfo.getMsg());
				}
				LogUtils.log("qf", "receive gid (" + gid + ") group chat text:"
						+ textMsgInfo.getMsg());
				break;
			// 语音消息
			case 1:
				String suffix = ".t";
				// The voice path is recordDir, then the current ms, then _g, the gid, _, the index
				// and .t; gid 42 at index 0 ends in _g42_0.t. The g keeps group paths apart from
				// single-chat paths that have the same number.
				String fileName = StoragePaths.recordDir + System.currentTimeMillis() + "_g" + gid + "_" + i + suffix;
				ImProtoCommon.AudioMsgBriefInfo audioMsgBriefInfo = ImProtoCommon.AudioMsgBriefInfo
						.parseFrom(msg.getMsgInfo());

				chatBean.setAuthor(getString(R.string.send_type_text_voice));
				chatBean.setPosition(12);
				chatBean.setSource(audioMsgBriefInfo.getAudioLength() + "");
				chatBean.setDate(audioMsgBriefInfo.getUrl());
				chatBean.setCategory(fileName);
				LogUtils.log("qf", "receive gid (" + gid + ") group chat voice:"
						+ audioMsgBriefInfo.getUrl());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_voice));
				}
				break;
			// 图片消息
			case 3:
				ImProtoCommon.PicBriefInfo picMsgBriefInfo = ImProtoCommon.PicBriefInfo
						.parseFrom(msg.getMsgInfo());
				chatBean.setSummary(picMsgBriefInfo.getUrl());
				chatBean.setKeywords(picMsgBriefInfo.getThumbleUrl());
				chatBean.setPosition(13);
				chatBean.setAuthor(getString(R.string.send_type_text_pic));
				LogUtils.log("qf", "receive gid (" + gid + ") group chat pic:"
						+ picMsgBriefInfo.getUrl());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_pic));
				}
				break;
			// 系统消息
			case 5:
				sysMsgCount++;
				// System rows point both subtitle and detail at the group itself instead of at a
				// sender.
				int length = msg.getMsgInfo().toByteArray().length;
				String sysText = new String(msg.getMsgInfo().toByteArray(), 2, length - 2);
				chatBean.setAuthor(sysText);
				chatBean.setIndex(3);
				chatBean.setPosition(11);
				chatBean.setPriority(4);
				chatBean.setDetail(gid);
				chatBean.setSubtitle(gid);
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(sysText);
				}
				LogUtils.log("qf", "receive gid (" + gid + ") group chat sys:" + sysText);
				break;
			// 游戏消息
			case 6:
			case 8:
				ImProtoCommon.GameMsgInfo gameMsgInfo = ImProtoCommon.GameMsgInfo.parseFrom(msg
						.getMsgInfo());

				String gameDataString = new String(gameMsgInfo.getGameData().toByteArray());

				chatBean.setAuthor(gameDataString);
				chatBean.setIndex(2);
				chatBean.setPosition(14);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(gameDataString);
					chatBean.setBadge(jsonObject.optString("poker_id"));
					chatBean.setNotice(jsonObject.optString("last_time"));
					chatBean.setCaption(jsonObject.optString("room_name"));
					chatBean.setHint(jsonObject.optString("is_end"));
					// The footer follows the same small/big blind rule as in single chats.
					int previous_bet = jsonObject.optInt("previous_bet");
					if (previous_bet > 0) {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString("") + "(" + previous_bet + ")");
					} else {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString(""));
					}

					chatBean.setContent(jsonObject.optString("invite_code"));

					chatBean.setLabel(jsonObject.optInt("players_num") + "");
					chatBean.setValue(jsonObject.optInt("seat_limit") + "");

					if (content_type == 6) {
						chatBean.setMark(jsonObject.optString("last_time"));
					} else {
						chatBean.setMark("0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_poker));
				}
				LogUtils.log("qf", "receive gid (" + gid + ") group chat game:"
						+ gameDataString);

				break;
			default:
				break;
			}
		}

		// The stored group's unreadCount, which fetchGroupInfo sets to 1 or 2 from the role,
		// becomes sourceUnreadCount. updateUnreadCount rereads the level from the conversation
		// store, and vibrateIfNeeded skips the alert when this value is 1.
		Group group = groupDao.getGroup(gid);
		int sourceUnreadCount = 0;
		if (group != null) {
			sourceUnreadCount = group.getUnreadCount();
			category.setLevel(sourceUnreadCount);
		}

		// With a stored unread count of 3 and a batch of 5 rows, 2 of them system rows, the level
		// becomes 3 + 3 = 6.
		updateUnreadCount(category, sourceUnreadCount, chatArray.size() - sysMsgCount);

		// 更新会话列表
		conversationDao.saveConversation(category);
		// 插入消息
		conversationDao.insertChatMessages(category.getUrl(), chatArray);
		// 收消息通知
		Intent intent = new Intent("com.qf.cpfans.receive.message");
		intent.putExtra("chatBean", chatArray);
		intent.putExtra("conversactionBean", category);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		// A batch made only of system messages is still saved and broadcast, but it never rings or
		// vibrates.
		if (chatArray.size() - sysMsgCount > 0) {
			vibrateIfNeeded(gid, sourceUnreadCount);
		}
	}

	/**
	 * 讨论组消息
	 */
	private void handleDiscussChatMsgs(String did, ArrayList<ImProtoCommon.PushMsg> array)
			throws InvalidProtocolBufferException {
		// 消息队列排序
		Collections.sort(array, new Comparator<ImProtoCommon.PushMsg>() {
			@Override
			public int compare(ImProtoCommon.PushMsg lhs, ImProtoCommon.PushMsg rhs) {
				return lhs.getMsgHead().getTimestamp() - rhs.getMsgHead().getTimestamp();
			}
		});

		ArrayList<NewsDetail> chatArray = new ArrayList<NewsDetail>();

		Category category = new Category();
		category.setCode("con_" + did);
		// count 3 marks a discussion conversation. Rows are built exactly as for groups, except
		// that their priority is 3.
		category.setCount(3);
		category.setUrl("chat_" + did);
		category.setColor(did);

		int sysMsgCount = 0;
		for (int i = 0; i < array.size(); i++) {
			ImProtoCommon.PushMsg msg = array.get(i);
			ImProtoCommon.MsgHead head = msg.getMsgHead();
			String send_uid = head.getSourceUserinfo().getCid() + "";
			int content_type = head.getMsgType().getNumber();

			long time = (long) head.getTimestamp() * 1000;

			NewsDetail chatBean = new NewsDetail();
			chatArray.add(chatBean);
			chatBean.setLink(time + "");
			chatBean.setIndex(2);
			chatBean.setSubtitle(send_uid);
			chatBean.setDetail(did);
			chatBean.setPriority(3);

			LogUtils.log("qf", "receive discuss did(" + did + ") content_type:"
					+ content_type);
			switch (content_type) {
			// 文本消息
			case 0:
				ImProtoCommon.TextMsgInfo textMsgInfo = ImProtoCommon.TextMsgInfo.parseFrom(msg
						.getMsgInfo());
				chatBean.setPosition(11);
				chatBean.setAuthor(textMsgInfo.getMsg());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + textMsgInfo.getMsg());
				}
				LogUtils.log("qf", "receive discuss did(" + did + ") chat text : "
						+ textMsgInfo.getMsg());

				break;
			// 语音消息
			case 1:
				String suffix = ".t";
				// Discussion voice paths use _d, so did 7 at index 2 ends in _d7_2.t.
				String fileName = StoragePaths.recordDir + System.currentTimeMillis() + "_d" + did + "_" + i + suffix;
				ImProtoCommon.AudioMsgBriefInfo audioMsgBriefInfo = ImProtoCommon.AudioMsgBriefInfo
						.parseFrom(msg.getMsgInfo());

				chatBean.setAuthor(getString(R.string.send_type_text_voice));
				chatBean.setPosition(12);
				chatBean.setSource(audioMsgBriefInfo.getAudioLength() + "");
				chatBean.setDate(audioMsgBriefInfo.getUrl());
				chatBean.setCategory(fileName);
				LogUtils.log("qf", "receive discuss did(" + did + ") chat voice : "
						+ audioMsgBriefInfo.getUrl());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_voice));
				}
				break;
			// 图片消息
			case 3:
				ImProtoCommon.PicBriefInfo picMsgBriefInfo = ImProtoCommon.PicBriefInfo
						.parseFrom(msg.getMsgInfo());
				chatBean.setSummary(picMsgBriefInfo.getUrl());
				chatBean.setKeywords(picMsgBriefInfo.getThumbleUrl());
				chatBean.setPosition(13);
				chatBean.setAuthor(getString(R.string.send_type_text_pic));
				LogUtils.log("qf", "receive discuss did(" + did + ") chat pic : "
						+ picMsgBriefInfo.getUrl());
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_pic));
				}
				break;
			// 系统消息
			case 5:
				sysMsgCount++;
				int length = msg.getMsgInfo().toByteArray().length;
				String sysText = new String(msg.getMsgInfo().toByteArray(), 2, length - 2);
				chatBean.setAuthor(sysText);
				chatBean.setIndex(3);
				chatBean.setPosition(11);
				chatBean.setPriority(4);
				chatBean.setDetail(did);
				chatBean.setSubtitle(did);
				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(sysText);
				}
				LogUtils.log("qf", "receive discuss did(" + did + ") chat sys : "
						+ sysText);
				break;
			// 游戏消息
			case 6:
			case 8:
				ImProtoCommon.GameMsgInfo gameMsgInfo = ImProtoCommon.GameMsgInfo.parseFrom(msg
						.getMsgInfo());
				String gameDataString = new String(gameMsgInfo.getGameData().toByteArray());

				chatBean.setAuthor(gameDataString);
				chatBean.setIndex(2);
				chatBean.setPosition(14);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(gameDataString);
					chatBean.setBadge(jsonObject.optString("poker_id"));
					chatBean.setNotice(jsonObject.optString("last_time"));
					chatBean.setCaption(jsonObject.optString("room_name"));
					chatBean.setHint(jsonObject.optString("is_end"));

					int previous_bet = jsonObject.optInt("previous_bet");
					if (previous_bet > 0) {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString("") + "(" + previous_bet + ")");
					} else {
						chatBean.setFooter(jsonObject.optString("small") + "/"
								+ jsonObject.optString(""));
					}

					chatBean.setContent(jsonObject.optString("invite_code"));
					chatBean.setLabel(jsonObject.optInt("players_num") + "");
					chatBean.setValue(jsonObject.optInt("seat_limit") + "");
					if (content_type == 6) {
						chatBean.setMark(jsonObject.optString("last_time"));
					} else {
						chatBean.setMark("0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (i == array.size() - 1) {
					category.setTitle(time + "");
					category.setCover(":" + getString(R.string.send_type_text_poker));
				}
				LogUtils.log("qf", "receive discuss did(" + did + ") chat game : "
						+ gameDataString);
				break;
			default:
				break;
			}
		}

		// For discussions the alert gate uses the stored conversation's getDoNotDisturb value; as
		// with groups, a value of 1 stops the ringtone and vibration.
		Conversation conversation = groupDao.getDiscussGroup(did);
		int sourceUnreadCount = 0;
		if (conversation != null) {
			sourceUnreadCount = conversation.getDoNotDisturb();
			category.setLevel(sourceUnreadCount);
		}

		updateUnreadCount(category, sourceUnreadCount, chatArray.size() - sysMsgCount);

		// 更新会话列表
		conversationDao.saveConversation(category);
		// 插入消息
		conversationDao.insertChatMessages(category.getUrl(), chatArray);
		// 收消息通知
		Intent intent = new Intent("com.qf.cpfans.receive.message");
		intent.putExtra("chatBean", chatArray);
		intent.putExtra("conversactionBean", category);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		if (chatArray.size() - sysMsgCount > 0) {
			vibrateIfNeeded(did, sourceUnreadCount);
		}
	}

	// 消息类型 type 0 加好友消息 1 群组申请消息 2 好友增删消息 3 群组变更消息 4 讨论组变更消息
	private void handleSyncUpdateInfo(ImProtoCommon.PushMsg msg) throws JSONException {
		// The payload is a JSON object decoded with the platform charset. A malformed body throws
		// JSONException, which dispatchSyncMsgs catches, ending the rest of the batch.
		String syncString = new String(msg.getMsgInfo().toByteArray());
		long time = (long) msg.getMsgHead().getTimestamp() * 1000;
		LogUtils.log("qf", "收到 SyncUpdateInfo " + syncString + "time:" + time);
		JSONObject jsonObject = new JSONObject(syncString);

		// optInt returns 0 when type is missing, so such a payload is handled as case 0.
		int type = jsonObject.optInt("type");
		switch (type) {
		case 0:
			// The unread_friend_msg counter rises, and the broadcast goes out, only when
			// addFriendApply returns true.
			int unreadCount = PreferenceHelper.getInstance().getInt("unread_friend_msg",
					0);
			String fuid = jsonObject.optString("fuid");
			if (conversationDao.addFriendApply(fuid)) {
				PreferenceHelper.getInstance().putInt("unread_friend_msg", ++unreadCount);
				sendBroadcast(new Intent("com.qf.cpfans.receive.new_friend_msg"));
			}
			break;
		case 1:
			// new add/ update/del
			int new_group = jsonObject.optInt("new");
			int update_group = jsonObject.optInt("update");
			int group_msg_num = PreferenceHelper.getInstance().getInt(
					"unread_group_msg", 0);
			// new takes precedence over update. When addGroupApply returns false, the break skips
			// both the counter write and the broadcast. An update lowers the counter, clamped at
			// 0, so a 0 that becomes -1 is stored as 0.
			if (new_group == 1) {
				if (conversationDao.addGroupApply(jsonObject.optString("gid"), jsonObject.optString("uid"))) {
					group_msg_num++;
				} else {
					break;
				}

			} else if (update_group == 1) {
				group_msg_num--;
				conversationDao.deleteGroupApply(jsonObject.optString("gid"), jsonObject.optString("uid"));
			}
			if (group_msg_num < 0) {
				group_msg_num = 0;
			}

			PreferenceHelper.getInstance().putInt("unread_group_msg", group_msg_num);
			sendBroadcast(new Intent("com.qf.cpfans.receive.update_group_msg"));
			break;
		// 好友增删
		case 2:
			int set_add = jsonObject.optInt("new");
			int set_del = jsonObject.optInt("del");

			// The whole payload is parsed as the Friend bean, so the friend uid comes from the
			// same JSON. A deletion also removes the con_ conversation and drops the chat_ table
			// for that uid.
			Friend friend = BaseBean.parseBean(Friend.class, syncString);
			// 添加或删除好友
			if (set_add == 1) {
				friendDao.saveFriend(friend);
				sendBroadcast(new Intent("com.qf.cpfans.receive.add_friend"));
			} else if (set_del == 1) {

				friendDao.deleteFriend(friend.getFriendUid());
				MessageDao.getInstance().deleteConversation(
						"con_" + friend.getFriendUid());
				MessageDao.getInstance().dropTable(
						"chat_" + friend.getFriendUid());
				Intent intent = new Intent("com.qf.cpfans.receive.delete_friend");
				intent.putExtra("uid", friend.getFriendUid());
				intent.putExtra("need_keep", 1);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
			break;
		// 群组消息
		case 3:

			// gid is read as a number and then turned into text, so a missing gid becomes "0".
			String gid = jsonObject.optInt("gid") + "";
			// 是否为新加入群组
			int new_join = jsonObject.optInt("new");
			// 是否为更新群组信息
			int update_join = jsonObject.optInt("update");
			// 是否为删除群组信息
			int del_join = jsonObject.optInt("del");

			// A new join broadcasts and breaks, so any update or del flags in the same payload are
			// ignored.
			if (new_join == 1) {
				Intent intent = new Intent("com.qf.cpfans.receive.update_group_add_message");
				intent.setPackage(getPackageName());
				intent.putExtra("gid", gid);
				sendBroadcast(intent);
				break;
			}
			// With update 2, listeners are asked to refresh the members; with update 1, what 1 is
			// posted so fetchGroupInfo reloads the group.
			if (update_join == 2) {
				Intent intent = new Intent("com.qf.cpfans.update_group_member");
				intent.setPackage(getPackageName());
				intent.putExtra("gid", gid);
				sendBroadcast(intent);
			} else if (update_join == 1) {
				HandlerUtils.sendMessage(messageHandler, 1, gid);
			}

			// Leaving a group removes its row, its members, its conversation and its chat table
			// before listeners are told. The toast text is chosen by kick first, then by disband.
			if (del_join == 1) {
				groupDao.deleteGroup(gid);
				groupDao.deleteGroupMembers(gid);
				MessageDao.getInstance().deleteConversation("con_" + gid);
				MessageDao.getInstance().dropTable("chat_" + gid);

				Intent intent = new Intent("com.qf.cpfans.exit_group");
				intent.setPackage(getPackageName());
				intent.putExtra("", gid);
				sendBroadcast(intent);

				int kick = jsonObject.optInt("kick");
				int kind_name = jsonObject.optInt("disband");
				String gname = jsonObject.optString("gname");
				if (kick == 1) {
					ToastUtils.showShortToast(this, "您被踢出了'" + gname + "'俱乐部");
				} else if (kind_name == 1) {
					ToastUtils.showShortToast(this, "'" + gname + "'俱乐部已解散");
				}
			}
			break;
		// 讨论组消息
		case 4:
			// Here new and update are independent. A new discussion is broadcast with the push
			// time in ms. Then update 2 posts what 2 for a member reload and returns, while update
			// 1 posts what 3 for an info reload.
			String did = jsonObject.optInt("did") + "";
			int isAddDiscuss = jsonObject.optInt("new");
			int update = jsonObject.optInt("update");

			if (isAddDiscuss == 1) {
				Intent intent = new Intent("com.qf.cpfans.receive.add_discuss_group_msg");
				intent.setPackage(getPackageName());
				intent.putExtra("did", did);
				intent.putExtra("time", time);
				sendBroadcast(intent);
			}

			if (update == 2) {
				HandlerUtils.sendMessage(messageHandler, 2, did);
				return;
			} else if (update == 1) {
				HandlerUtils.sendMessage(messageHandler, 3, did);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 权益消息
	 * 
	 * @param msg
	 */
	private void handleAuthorityMsg(ImProtoCommon.PushMsg msg) {
		// Authority pushes drop their first two bytes, like system text, and always go to the
		// single con_authority conversation (count 6). Its level is the stored unread count plus
		// one: a stored "4" gives 5, and an empty value gives 1. The app-wide unread_msg_num
		// preference also rises by one, and a status-bar notification follows the in-app
		// broadcast.
		int length = msg.getMsgInfo().toByteArray().length;
		String sysText = new String(msg.getMsgInfo().toByteArray(), 2, length - 2);
		long time = (long) msg.getMsgHead().getTimestamp() * 1000;
		LogUtils.log("qf", "authority msg :" + sysText + ",time:" + time);
		Category category = new Category();
		category.setCode("con_authority");
		category.setTitle(time + "");
		category.setCount(6);
		category.setCover(sysText);
		category.setName(getString(R.string.authority_title));
		category.setUrl("chat_authority");
		String sourceUnReadCount = conversationDao.getConversationUnreadNum(category.getCode());
		int sourceUnreadCount = 0;
		if (!TextUtils.isEmpty(sourceUnReadCount)) {
			sourceUnreadCount = Integer.parseInt(sourceUnReadCount);
		}
		category.setLevel(sourceUnreadCount + 1);
		int count = PreferenceHelper.getInstance().getInt("unread_msg_num", 0) + 1;
		PreferenceHelper.getInstance().putInt("unread_msg_num", count);
		category.setSelected(false);
		conversationDao.saveConversation(category);

		Intent intent = new Intent("com.qf.cpfans.authority.msg");
		intent.putExtra("conversactionBean", category);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		showAuthorityNotification(sysText, time);
	}

	/**
	 * A message counts as the user's own only when isEnabled is false and the id equals
	 * app.getToken(); an empty id never matches.
	 */
	private boolean isSelfMessage(String source_uid) {
		if (!app.isEnabled() && !TextUtils.isEmpty(source_uid)) {
			return source_uid.equals(app.getToken());
		}
		return false;
	}

	/**
	 * An alert plays only when all of these hold: more than 2000 ms have passed since the previous
	 * call, vibrate_open is on (default true), the id fails the isSelfMessage test, unreadCount is
	 * not 1, and no game activity is showing. lastVibrateTime moves on every call, so calls spaced
	 * 1500 ms apart alert only on the first: each later gap is 1500 ms.
	 */
	public void vibrateIfNeeded(String source_uid, int unreadCount) {
		boolean enable = PreferenceHelper.getInstance().getBoolean("vibrate_open", true);
		long currentVibrateTime = System.currentTimeMillis();
		boolean isTooFast = currentVibrateTime - lastVibrateTime > 2000;

		if (isTooFast && enable) {
			if (app.isEnabled() || !source_uid.equals(app.getToken())) {
				if (unreadCount != 1 && !ActivityStackManager.getInstance().isAtGameActivity()) {
					playRingtone();
					vibrator.vibrate(500);
				}
			}
		}

		lastVibrateTime = currentVibrateTime;
	}

	/**
	 * 初始化播放器
	 */
	private void initMediaPlayer() {
		// Prepares one reusable player for the default notification sound at half volume. The
		// completion listener rewinds to 0 so the next start replays from the beginning. On
		// IOException the player is dropped and playRingtone does nothing.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mplayer) {
				mplayer.seekTo(0);
			}
		});
		try {
			mediaPlayer.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mediaPlayer.setVolume(0.5f, 0.5f);
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			mediaPlayer = null;
		}
	}

	/**
	 * 播放消息提醒音
	 */
	private void playRingtone() {
		// Sound plays only in normal ringer mode; the vibration in vibrateIfNeeded does not depend
		// on this check.
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获得当前音频的系统模式
		if (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * 弹出权益消息
	 * 
	 * @param content
	 * 
	 * @param time
	 */
	private void showAuthorityNotification(String content, long time) {
		// 消息通知栏
		// 定义NotificationManager
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(this);
		// Priority 2 is NotificationCompat's maximum priority; the custom RemoteViews set below
		// replaces the standard content layout.
		builder.setSmallIcon(R.mipmap.app_icon).setContentTitle(getString(R.string.authority_title)).setContentText(content);
		builder.setPriority(2);
		builder.setTicker(content).setAutoCancel(true);

		// Tapping opens AuthorityActivity with CLEAR_TOP. Request code 0 with FLAG_UPDATE_CURRENT
		// makes every such notification reuse and refresh the same PendingIntent.
		Intent appIntent = new Intent(this.app.getApplicationContext(), AuthorityActivity.class);
		appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appPendingIntent = PendingIntent.getActivity(this.app.getApplicationContext(),
				0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(appPendingIntent);
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.notification_push_message);
		rv.setTextViewText(R.id.txt_time, DateCardFormatUtils.formatDateTime(time));
		rv.setTextViewText(R.id.txt_title, getString(R.string.authority_title));
		rv.setTextViewText(R.id.txt_message, content);
		// The notification is then posted under the fixed id 999, so each new authority
		// notification replaces the previous one instead of stacking.
		builder.setContent(rv);
		// 发出通知栏消息
		notificationManager.notify(999, builder.build());
	}

	/**
	 * The unread base is reread from the conversation store by code, and an empty result counts as
	 * 0. For others' messages the level becomes the base plus addtionCount, and selected is set
	 * only when that sum is 0: a base of 2 with 3 new gives level 5, unselected. For the user's
	 * own messages the level stays at the base and the conversation is marked selected.
	 */
	private void updateUnreadCount(Category category, int sourceUnreadCount, int addtionCount) {
		// 单独的未读消息统计处理逻辑，防止消息积压
		String sourceUnReadCount = conversationDao.getConversationUnreadNum(category.getCode());
		if (!TextUtils.isEmpty(sourceUnReadCount)) {
			sourceUnreadCount = Integer.parseInt(sourceUnReadCount);
		} else {
			sourceUnreadCount = 0;
		}
		category.setLevel(sourceUnreadCount);
		if (!isSelfMessage(category.getColor())) {
			category.setLevel(sourceUnreadCount + addtionCount);
			if (category.getLevel() == 0) {
				category.setSelected(true);
			} else {
				category.setSelected(false);
			}
		} else {
			category.setSelected(true);
		}
	}

	/**
	 * 获取指定群信息
	 */
	private void fetchGroupInfo(final String groupId) {
		// Runs on TaskExecutor. On success the group's unreadCount is set to 1 when its role is
		// "2" and to 2 otherwise, then the group is saved and broadcast. handleGroupChatMsgs later
		// passes this value to vibrateIfNeeded, where 1 suppresses alerts. Failures are ignored.
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return apiService.getGroupInfo(groupId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				Group mGroup = (Group) result.getObject();

				if ("2".equals(mGroup.getRole())) {
					mGroup.setUnreadCount(1);
				} else {
					mGroup.setUnreadCount(2);
				}
				groupDao.updateGroup(mGroup);
				Intent intent = new Intent("com.qf.cpfans.receive.update_group_info");
				intent.setPackage(SocketService.this.getPackageName());
				intent.putExtra("groupBean", mGroup);
				sendBroadcast(intent);
			}

			@Override
			public void onFail(ResponseBean result) {
			}
		});
	}

	/**
	 * 讨论组信息
	 */
	private void fetchDiscussGroupInfo(final String discussId) {
		// Reloads a discussion's info, saves it and broadcasts it; on failure nothing is saved or
		// sent.
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return apiService.getDiscussionInfo(discussId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				Conversation mDiscussGroup = (Conversation) result.getObject();
				groupDao.updateDiscussGroup(mDiscussGroup);
				Intent intent = new Intent(
						"com.qf.cpfans.receive.update_discuss_group_info");
				intent.setPackage(SocketService.this.getPackageName());
				intent.putExtra("discussGroupBean", mDiscussGroup);
				sendBroadcast(intent);
			}

			@Override
			public void onFail(ResponseBean result) {
			}
		});
	}

	/**
	 * 获取指定讨论组成员信息
	 */
	private void fetchGroupMembers(final String groupId) {
		// Existing members are deleted before the new list is saved, so the stored list is
		// replaced rather than merged; on failure the old members stay.
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return apiService.getDiscussionMembers(groupId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				ArrayList members = (ArrayList) result.getObject();
				groupDao.deleteDiscussGroupMembers(groupId);
				groupDao.saveDiscussGroupMembers(members);
			}

			@Override
			public void onFail(ResponseBean result) {
			}
		});
	}

	/**
	 * 收到同步推送后请求同步离线消息
	 */
	private void replySyncPush(final ImProtoCommon.IMMessage msg) {
		// Replies to a sync push with a SyncMsgReq carrying the same syncNo; SyncMsgRes replies
		// are handled by handleSyncMsgRes. A push that cannot be parsed is only logged.
		try {
			ImProtoCommon.SyncMsgPush res = ImProtoCommon.SyncMsgPush
					.parseFrom(msg.getMessageBody());

			ImProtoCommon.SyncMsgReq.Builder builder = ImProtoCommon.SyncMsgReq.newBuilder();
			builder.setSyncNo(res.getSyncNo());

			LogUtils.log("qf", "SyncMsgPush接收到的数据：" + res.getSyncNo());
			ImProtoCommon.MessageHead.Builder headB = ImProtoCommon.MessageHead.newBuilder();
			headB.setMessageBodyName("SyncMsgReq");
			headB.setCid(TApplication.getUserInfo().getUid());
			ImProtoCommon.IMMessage.Builder builders = ImProtoCommon.IMMessage.newBuilder();
			builders.setMessageHead(headB);
			builders.setMessageBody(builder.build().toByteString());
			connection.send(builders.build());
		} catch (InvalidProtocolBufferException e) {
			LogUtils.log("qf ", "socket AsyPushMsgRes response parse error");
		}
	}

	/**
	 * 用户登录返回
	 */
	private void handleUserLoginRes(ImProtoCommon.IMMessage message) {
		// Only result 0 starts the connection's timeout thread; other results and parse errors are
		// just logged.
		ImProtoCommon.UserLoginRes loginRes;
		try {
			loginRes = ImProtoCommon.UserLoginRes.parseFrom(message.getMessageBody());
			LogUtils.log("qf", "login server :" + loginRes.getResult().getNumber()
					+ " desc :" + loginRes.getError());
			switch ((loginRes.getResult().getNumber())) {
			case 0:
				connection.startTimeoutThread();
				break;
			default:
				break;
			}
		} catch (InvalidProtocolBufferException e) {
			LogUtils.log("qf ", "login response parse error");
		}
	}

	/**
	 * 消息发送成功返回
	 */
	private void handleSendMsgRes(ImProtoCommon.IMMessage message) {
		ImProtoCommon.SendMsgRes sendRes;
		try {
			// The pending entry is removed by session info whatever the result code, which is only
			// logged.
			sendRes = ImProtoCommon.SendMsgRes.parseFrom(message.getMessageBody());
			// 删除待确认数据
			connection.removePending(sendRes.getSessionInfo());
			LogUtils.log(
					"qf",
					"send msg response:" + sendRes.getRes().getResult().getNumber() + " session :"
							+ sendRes.getSessionInfo());
		} catch (InvalidProtocolBufferException e) {
			LogUtils.log("socket ", "send message response parse error");
		}
	}

	/**
	 * Mirrors onCreate: it closes the connection and unregisters the receiver registered there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		connection.close();
		unregisterReceiver(networkReceiver);
		LogUtils.log("qf", "******* socket service stop *********");
	}

	/**
	 * 接受网络改变及亮屏广播
	 */
	private class NetworkReceiver extends BroadcastReceiver {

		/**
		 * On a connectivity change with a network available and connected, a stored user and no
		 * connect or reconnect in progress, initialized is set and the connection reconnects. On
		 * network loss, initialized is cleared and the socket is closed. Screen-on reconnects
		 * under the same guard but leaves initialized unchanged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isAvailable()
						&& activeNetwork.isConnected();
				if (isConnected) {
					LogUtils.log("qf", "========== net connect ==========");
					activeNetwork.getTypeName();
					// 网络连接正常
					if (TApplication.getUserInfo() != null && !connection.isReconnecting()
							&& !connection.isConnecting()) {
						LogUtils.log("qf", "************ net connect *********");
						TApplication.initialized = true;
						connection.reconnect();
					}
				} else {
					LogUtils.log("qf", "========== net isnot connect ==========");
					TApplication.initialized = false;
					// 网络断开
					if (connection != null) {
						connection.close();
					}
				}
			} else if (action.equals("android.intent.action.SCREEN_ON")) {
				LogUtils.log("qf", "======= receive screen on broadcast ");
				if (TApplication.getUserInfo() != null && !connection.isReconnecting()
						&& !connection.isConnecting()) {
					LogUtils.log("qf", "************ screen on  *********");
					connection.reconnect();
				}
			}
		}
	}

	/**
	 * 内部Service：以同一通知id启动前台后立即移除该通知并结束自身，
	 * 用于隐藏外部前台服务的通知。
	 */
	public static class SocketInnerService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			startForeground(1001, new Notification());
			stopForeground(true);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
