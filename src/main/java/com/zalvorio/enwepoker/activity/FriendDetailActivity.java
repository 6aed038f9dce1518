/*
 * Shows another user's profile for the uid in the "fuid" extra and offers actions that depend on
 * whether that user is already a friend. initData reads the extras. initTitle then creates the
 * services and starts loadUserInfo, whose success callback stores the profile in userInfo and
 * calls bindUserInfo to fill the views and choose which buttons show. The chat and remark actions
 * read userInfo, so they need that load to have finished. deleteFriend removes the friend on the
 * server and in local storage, broadcasts the removal and closes the screen, while
 * onBroadcastReceived updates the shown name when a remark change for this uid arrives.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PhotoSelectPopup;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserProfile;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ImageUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backIcon;
	private TextView moreText, signText, userIdText;
	private CircleImageView headerImage;
	private RelativeLayout topLayout;
	private TextView nicknameText;
	private LinearLayout bottomLayout;
	private Button playButton, chatButton, addFriendButton;
	private PhotoSelectPopup moreMenu;
	/**
	 * Uid of the shown profile, from the "fuid" extra; it is compared as text against "" plus the
	 * current user's uid, so both must use the same string form.
	 */
	private String friendUid;
	/**
	 * Null until loadUserInfo succeeds, and replaced on each successful load.
	 */
	private UserProfile userInfo;
	private FriendApi friendService;
	/**
	 * Reused list that holds the single uid sent to deleteFriends; it is cleared before each
	 * delete so an earlier uid is never sent again.
	 */
	private ArrayList<String> selectedUids;
	private MessageDao conversationCache;
	private ChatConnection profileStore;
	private TextView coinText, cardText, intoSumText, winSumText,
			playSumText, handsSumText;
	private ImageView sexIcon;
	/**
	 * From the "canEdit" extra, default 0; for a profile that is not a friend, only the value 1
	 * keeps the more menu visible.
	 */
	private int canEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_friend_detail;
	}

	@Override
	protected void initViews() {
		backIcon = (ImageView) findViewById(R.id.iv_detail_back);
		moreText = (TextView) findViewById(R.id.txt_detail_more);
		headerImage = (CircleImageView) findViewById(R.id.v_detail_header);
		topLayout = (RelativeLayout) findViewById(R.id.rl_detail_top);
		nicknameText = (TextView) findViewById(R.id.txt_nickname);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_detail_bottom);
		playButton = (Button) findViewById(R.id.btn_detail_play);
		chatButton = (Button) findViewById(R.id.btn_detail_chat);
		addFriendButton = (Button) findViewById(R.id.btn_add_friend);
		coinText = (TextView) findViewById(R.id.txt_detail_coin);
		cardText = (TextView) findViewById(R.id.txt_detail_card);
		intoSumText = (TextView) findViewById(R.id.txt_into_sum_value);
		winSumText = (TextView) findViewById(R.id.txt_win_sum_value);
		handsSumText = (TextView) findViewById(R.id.txt_hands_sum_value);
		playSumText = (TextView) findViewById(R.id.txt_play_sum_value);
		sexIcon = (ImageView) findViewById(R.id.iv_user_sex);
		signText = (TextView) findViewById(R.id.txt_user_sign);
		userIdText = (TextView) findViewById(R.id.txt_user_id);
	}

	@Override
	protected void initTitle() {
		friendService = new FriendApi();
		selectedUids = new ArrayList<String>();
		conversationCache = MessageDao.getInstance();
		profileStore = ChatConnection.getInstance();
		// 如果是自己时隐藏加好友按钮
		if (friendUid.equals("" + TApplication.getUserInfo().getUid())) {
			addFriendButton.setVisibility(View.GONE);
		}
		// The load runs asynchronously, so every view except the ID line stays empty until its
		// success callback.
		loadUserInfo(friendUid);
		userIdText.setText("ID:" + friendUid);

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		friendUid = intent.getStringExtra("fuid");
		canEdit = intent.getIntExtra("canEdit", 0);
	}

	@Override
	protected void initListeners() {
		addFriendButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail_back:
			ActivityNavigator.finish(this);
			break;
		case R.id.txt_detail_more:
			// The popup is built on the first tap and reused after that; toggle opens or closes it
			// against the window's decor view.
			if(moreMenu == null){
				moreMenu = new PhotoSelectPopup(this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// The popup's button ids are reused here: the camera button deletes the
						// friend and the local button opens remark editing.
						case R.id.btn_select_take_camera:
							moreMenu.dismiss();
							//删除好友
							deleteFriend(friendUid);
							break;
						case R.id.btn_select_local:
							//修改备注名称
							moreMenu.dismiss();
							Bundle bundle = new Bundle();
							bundle.putString("fuid", friendUid);
							// Reads userInfo, so this only works after the profile load has
							// succeeded.
							bundle.putString("nickname", userInfo.getNickname());
							ActivityNavigator.startActivity(FriendDetailActivity.this,ModifyMarkActivity.class, bundle);
							break;

						default:
							break;
						}
					}
				});
			}
			moreMenu.toggle(getWindow().getDecorView());
			break;
		case R.id.btn_detail_play:
			//开局
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("isFinish", true);
			bundle1.putString("fuid", friendUid);
			ActivityNavigator.startActivity(this,
					CreatCardsActivity.class, bundle1);
			break;
		case R.id.btn_detail_chat:
			//聊天
			Bundle bundle = new Bundle();
			// Chat uses the uid from the loaded profile rather than friendUid, and passes
			// chat_type 1 along unchanged.
			bundle.putString("chater_uid", userInfo.getUid());
			bundle.putString("title", userInfo.getNickname());
			bundle.putString("header", userInfo.getIcon());
			bundle.putInt("chat_type", 1);
			ActivityNavigator.startActivity(this,
					ChatActivity.class, bundle);
			break;
		case R.id.btn_add_friend:
			//添加好友
			Bundle b = new Bundle();
			b.putString("fuid", friendUid);
			ActivityNavigator.startActivity(this,
					SayHiActivity.class, b);
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void loadUserInfo(final String uid) {
		// Both callbacks dismiss the loading dialog shown here, so success and failure each close
		// it.
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return friendService.getFriendInfo(uid);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				// The cast expects a UserProfile in the response, and bindUserInfo then reads it
				// without a null check.
				userInfo = (UserProfile) responseBean.getObject();
				bindUserInfo();
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(FriendDetailActivity.this, responseBean.getInfo());
			}
		});
	}

	/**
	 * 显示用户信息
	 */
	private void bindUserInfo() {

		// Coins go through a StringBuffer only to be turned into text.
		StringBuffer coin = new StringBuffer();
		coin.append(userInfo.getCoins());
		int sex = userInfo.getGender();
		// Gender 0 and 1 each pick an icon; any other value leaves whatever image the layout
		// already set.
		if (sex == 0) {
			sexIcon.setImageResource(R.mipmap.userinfo_mn_sign);
		} else if (sex == 1) {
			sexIcon.setImageResource(R.mipmap.userinfo_woman_sign);
		}
		signText.setText(userInfo.getUserSig());
		coinText.setText(coin.toString());
		playSumText.setText(userInfo.getPlayCount() + "");
		handsSumText.setText(userInfo.getTotalHands() + "");
		intoSumText.setText(userInfo.getRoomsJoined());
		winSumText.setText(userInfo.getRoomsWon());
		// Friends get the bottom action bar and the more menu. Non-friends get the add button
		// instead, and they see the more menu only when canEdit is 1.
		if (userInfo.isFriend()) {
			bottomLayout.setVisibility(View.VISIBLE);
			addFriendButton.setVisibility(View.GONE);
			moreText.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.VISIBLE);
			if(canEdit==1){
				moreText.setVisibility(View.VISIBLE);
			}else{
				moreText.setVisibility(View.GONE);
			}
		}
		// 如果是自己时隐藏加好友按钮
		if (friendUid.equals("" + TApplication.getUserInfo().getUid())) {
			addFriendButton.setVisibility(View.GONE);
		}
		// Glide loads the icon as a Bitmap into a plain target, so one bitmap fills the avatar
		// and, when it is not null, a blurred background behind the top layout.
		Glide.with(this).load(userInfo.getIcon()).asBitmap()
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource,
												GlideAnimation<? super Bitmap> glideAnimation) {
						headerImage.setImageBitmap(resource);
						if (resource != null) {
							ImageUtils.setBlurredBackground(
									FriendDetailActivity.this, resource, topLayout,
									12);
						}

					}
				});
		// A non-empty remark takes precedence over the nickname: an empty remark with nickname "A"
		// shows "A", and a remark "B" shows "B".
		if (TextUtils.isEmpty(userInfo.getRemark())) {
			nicknameText.setText(userInfo.getNickname());
		} else {
			nicknameText.setText(userInfo.getRemark());
		}
	}

	/**
	 * 删除好友
	 * @param uid
	 * 对方uid
	 */
	private void deleteFriend(final String uid) {
		// The uid becomes the only entry of selectedUids before the request reads that list.
		selectedUids.clear();
		selectedUids.add(uid);
		LoadingDialog.showLoading(this);

		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return friendService.deleteFriends(selectedUids);
			}

			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(FriendDetailActivity.this,
						R.string.toast_delete_friend_success);
				// Once the server confirms, local data is removed: the friend row, the
				// conversation keyed "con_" plus the uid, and the chat table "chat_" plus the uid.
				// For example, uid 42 gives "con_42" and "chat_42".
				FriendDao dao = new FriendDao();
				dao.deleteFriend(uid);

				MessageDao.getInstance().deleteConversation(
						"con_" + uid);
				MessageDao.getInstance().dropTable("chat_" + uid);

				// The broadcast carries the removed uid for other screens, and finish then closes
				// this profile.
				Intent intent = new Intent("com.qf.cpfans.receive.delete_friend");
				intent.putExtra("uid", uid);
				sendBroadcast(intent);

				finish();
			}

			@Override
			public void onFail(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(FriendDetailActivity.this, responseBean.getInfo());
			}
		});
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		// Only a remark change whose "fuid" matches this profile updates the shown name; that
		// extra is dereferenced directly, so the broadcast must carry it.
		if ("com.qf.cpfans.modity_friend_markname".equals(intent.getAction())) {
			String nickname = intent.getStringExtra("markname");

			if (intent.getStringExtra("fuid").equals(friendUid)) {
				nicknameText.setText(nickname);
			}

		}
	}
}
