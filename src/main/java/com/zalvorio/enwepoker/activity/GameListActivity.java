/*
 * Lists the game tables passed in the "gameData" extra for a friend or group chat, and lets the
 * user join one or start a new game. initData reads the extras and, for poker_type 2, loads the
 * group and its members from local storage to decide whether the create button is enabled;
 * initTitle builds the list adapter. Tapping a row runs enterGame, which looks up the room by
 * invite code. The lookup either enters the desk, shows why it cannot, or offers an authorization
 * request through applyAuthority. applyAuthority saves a conversation entry, broadcasts it and
 * posts a notification.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GameListAdapter2;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.TwoButtonDialog;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.util.ArrayList;

public class GameListActivity extends BaseActivity {

	private GameListAdapter2 gameAdapter;
	private ArrayList<GameTable> gamelist;
	private ListView listView;
	private View emptyView;
	/**
	 * Defaults to 1 when the extra is missing. Value 2 takes the group path, 3 only hides the tip,
	 * and any value other than 2 opens the create screen directly when the create button is
	 * tapped.
	 */
	private int pokerType;
	private GroupDao gameRepository;
	/**
	 * Forwarded unchanged to the create-game screen; for pokerType 2 it is also the key for both
	 * the local and the server group lookups.
	 */
	private String fuid;// 群uid
	private DeskApi gameService;
	private String title, head;
	/**
	 * Read from local storage in initData for pokerType 2, then replaced by the server copy in
	 * checkApplyAuthority; the adapter receives only its name.
	 */
	private Group roomInfo;
	private TextView createGameText, createGameTipText;
	private TitleView titleView;
	/**
	 * Local group members, set only for pokerType 2 and read by hasOwnGame.
	 */
	private ArrayList<GroupMember> playerRecords;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_list;
	}

	@Override
	protected void initViews() {
		titleView = (TitleView) findViewById(R.id.view_title_game_list);
		listView = (ListView) findViewById(R.id.lv_chat_game_list);
		createGameText = (TextView) findViewById(R.id.txt_create_game);
		createGameTipText = (TextView) findViewById(R.id.txt_create_game_tip);
		emptyView = findViewById(R.id.layout_none_data);
		ImageView imageView = (ImageView) emptyView
				.findViewById(R.id.iv_none_icon);
		imageView.setImageResource(R.mipmap.empty_no_game);
		TextView text = (TextView) emptyView.findViewById(R.id.txt_none_tip);
		text.setText(R.string.gamelist_game_none);

		titleView.setLeftFinish(this);
		titleView.setTitle(R.string.gamelist_title);
	}

	@Override
	protected void initTitle() {
		gameService = new DeskApi();
		// Without a group record the adapter gets an empty group name.
		if (roomInfo != null) {
			gameAdapter = new GameListAdapter2(this, gamelist,
					pokerType, roomInfo.getName());
		} else {
			gameAdapter = new GameListAdapter2(this, gamelist,
					pokerType, "");
		}

		listView.setAdapter(gameAdapter);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		fuid = intent.getStringExtra("fuid");
		pokerType = intent.getIntExtra("poker_type", 1);
		// Item clicks look up their table in this list by row position.
		gamelist = (ArrayList<GameTable>) intent
				.getSerializableExtra("gameData");
		title = intent.getStringExtra("title");
		head = intent.getStringExtra("head");
		gameRepository = new GroupDao();

		// A null or empty list shows the empty view; the list itself is left as it is.
		if (gamelist == null || gamelist.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		if (pokerType == 2) {
			roomInfo = gameRepository.getGroup(fuid);
			playerRecords = gameRepository.getGroupMembers(fuid);
			// A member with a non-zero role can always create a game. Other users are blocked only
			// when the group's isAuth value is "1", which also dims the button and shows the tip.
			if (hasOwnGame()) {
				createGameText.setEnabled(true);
				createGameTipText.setVisibility(View.GONE);
			} else {
				if (roomInfo.isAuth().equals("1")) {
					createGameText.setEnabled(false);
					createGameText.setTextColor(0x7fe0e0e0);
					createGameTipText.setVisibility(View.VISIBLE);
				} else {
					createGameText.setEnabled(true);
					createGameTipText.setVisibility(View.GONE);
				}

			}
		} else if (pokerType == 3) {
			createGameTipText.setVisibility(View.GONE);
		}

	}

	/**
	 * 当前用户在群成员中的角色是否不为0
	 */
	private boolean hasOwnGame() {
		for (GroupMember member : playerRecords) {
			if (member.getRole() != 0){
				String uid = member.getUid();
				if (uid.equals("" + TApplication.getUserInfo().getUid())) {
					return true;
				}
			}
			
		}
		return false;
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The tapped table's invite code is the only input enterGame needs.
				GameTable gameTable = gamelist.get(position);
				// 进入房间
				enterGame(gameTable.getInviteCode());
			}
		});
		
		createGameText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//群开局
				if(pokerType == 2){
					// For groups the local check from initData is not relied on; the server is
					// asked again before the create screen opens.
					checkApplyAuthority(fuid);
				}else{
					//好友发牌
					openCreateCards();
				}
			}
		});
	}

	/**
	 * Forwards the extras this screen received, plus isFinish set to true, to the create-game
	 * screen.
	 */
	private void openCreateCards() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFinish", true);
		bundle.putString("fuid", fuid);
		bundle.putString("title", title);
		bundle.putString("head", head);
		bundle.putInt("poker_type", pokerType);
		ActivityNavigator.startActivity(this, CreatCardsActivity.class, bundle);
	}
	
	/**
	 * 检测当前是否有权限开局
	 * 
	 * @param groupId
	 *            群id
	 */
	private void checkApplyAuthority(final String groupId) {

		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new GroupApi().getGroupInfo(groupId);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				// 获取群信息

				roomInfo = (Group) responseBean
						.getObject();
				//管理员或者群创建者
				if (roomInfo.getRole().equals("2")||roomInfo.getRole().equals("1")) {
					openCreateCards();
				} else {
					// 需要授权
					if (roomInfo.isAuth().equals("1")) {
						// Disabling the button stops later taps from firing, so a refused user
						// does not query the server again while this screen stays open.
						createGameText.setEnabled(false);
						createGameText.setTextColor(0x7fe0e0e0);
						createGameTipText.setVisibility(View.VISIBLE);
						ToastUtils.showShortToast(GameListActivity.this, getString(R.string.create_game_none_authoritys));
					} else {
						// 不需要授权
						openCreateCards();
					}
				}
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				ToastUtils.showShortToast(GameListActivity.this, responseBean.getInfo());
			}
		});

	}

	/**
	 * 进入房间
	 */
	private void enterGame(final String inviteCode) {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return gameService.copyString(inviteCode);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				// A null room means it does not exist. maxPlayers of 0 or less means the room is
				// closed, reported as over when isEnabled is true and as missing otherwise. After
				// that, timeout 1 or a description equal to the user's uid lets the user in, and
				// anything else asks for authorization.
				if (responseBean.getObject() == null) {
					ToastUtils.showShortToast(GameListActivity.this, R.string.game_not_exist);
				} else {
					final RoomConfig roomConfig = (RoomConfig) responseBean.getObject();
					if (roomConfig.getMaxPlayers() <= 0) {
						if (roomConfig.isEnabled()) {
							ToastUtils.showShortToast(GameListActivity.this, R.string.game_over);
						} else {
							ToastUtils.showShortToast(GameListActivity.this, R.string.game_not_exist);
						}
					} else {
						if (roomConfig.getTimeout() == 1
								|| roomConfig.getDescription().equals("" + TApplication.getUserInfo().getUid())) {
							// The game library is initialized with the app id, the user's uid and
							// the app key, and given its listener, before enter_desk is called
							// with the room title.
							TexasAPI.init(GameListActivity.this, TApplication.getGameInfo().getAppId(), ""
									+ TApplication.getUserInfo().getUid(), TApplication
									.getGameInfo().getAppKey());
							TexasAPI.setPyqDelegate(new MyPokerListener(
									GameListActivity.this));
							TexasAPI.enter_desk(roomConfig.getTitle());
						} else {

							// 需要授权弹框提示

							TwoButtonDialog dialog = new TwoButtonDialog(
									GameListActivity.this);
							dialog.setContent(getString(R.string.dialog_apply_authority_enter_content));
							// Only confirming has a listener: it sends the authorization request
							// for this room.
							dialog.setConfirmListener(new TwoButtonDialog.OnConfirmListener() {
								@Override
								public void onConfirm() {
									applyAuthority(roomConfig);
								}
							});
							dialog.show();

						}
					}
				}
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(GameListActivity.this, responseBean.getInfo());

			}
		});

	}

	/**
	 * 申请授权
	 */
	private void applyAuthority(final RoomConfig roomConfig) {
		LoadingDialog.showLoading(GameListActivity.this);
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				// The request sends the room's description, password, region, level and ante
				// exactly as the lookup returned them.
				return gameService.applyAuthorized(
						roomConfig.getDescription(), roomConfig.getPassword(),
						roomConfig.getRegion(), roomConfig.getLevel(),
						roomConfig.getAnte());
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				// 发通知
				long time = System.currentTimeMillis();

				// Builds a conversation entry for the authorization channel. It uses the code
				// "con_authority", the timestamp as title, count 6, the success text as cover and
				// "chat_authority" as url.
				Category conversationBean = new Category();
				conversationBean
						.setCode("con_authority");
				conversationBean.setTitle(time+"");
				conversationBean.setCount(6);
				conversationBean
						.setCover(getString(R.string.toast_authority_apply_success));
				conversationBean.setName(getString(R.string.authority_title));
				String unReadNum = MessageDao.getInstance()
						.getConversationUnreadNum(conversationBean.getCode());
				// The unread count stored for that code becomes the level: "3" gives 3, an empty
				// or null value gives 0, and a non-numeric value makes parseInt throw.
				conversationBean.setLevel(!TextUtils.isEmpty(unReadNum) ? Integer
						.parseInt(unReadNum) : 0);
				// 选中
				conversationBean.setSelected(true);
				conversationBean.setUrl("chat_authority");

				// 将消息通过广播发送到视图中
				MessageDao.getInstance().saveConversation(conversationBean);
				Intent intent = new Intent("com.qf.cpfans.authority.msg");
				intent.putExtra("conversactionBean", conversationBean);
				sendBroadcast(intent);
				// The notification shows the same timestamp that was used as the entry's title.
				showAuthorityNotification(getString(R.string.toast_authority_apply_success), time);
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(GameListActivity.this, responseBean.getInfo());
			}
		});
	}

	/**
	 * 显示授权通知
	 */
	private void showAuthorityNotification(String content, long time) {
		// The notification is posted under the fixed id 999, so each new authorization notice
		// replaces the previous one instead of stacking.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.mipmap.app_icon)
				.setContentTitle(getString(R.string.authority_title))
				.setContentText(content);
		mBuilder.setPriority(2);
		mBuilder.setTicker(content).setAutoCancel(true);
		Intent resultIntent = new Intent(GameListActivity.this,
				AuthorityActivity.class);
		// CLEAR_TOP reuses an open AuthorityActivity and closes the screens above it. Request code
		// 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent, which each call refreshes.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// The custom layout passed to setContent has its own time, title and message fields, so
		// they are filled here from the same values.
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_push_message);
		contentView.setTextViewText(R.id.txt_time,
				DateCardFormatUtils.formatDateTime(time));
		contentView.setTextViewText(R.id.txt_title,
				getString(R.string.authority_title));
		contentView.setTextViewText(R.id.txt_message, content);
		mBuilder.setContent(contentView);
		Notification notification = mBuilder.build();
		mNotificationManager.notify(999, notification);
	}
	
	
}
