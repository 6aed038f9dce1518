package com.zalvorio.enwepoker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.h.ActivityStackManager;

import java.util.List;

/**
 * BaseFragmentActivity is the base of the fragment activities.
 * Each subclass should override those abstract methods:
 * 	1. getLayoutId -- return the layout id for this activity.
 * 	2. findViews -- use findViewById(?) to initialize the views.
 * 	3. setListeners -- Initialze the Listener.
 * 	4. initData -- initialize data of this activity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements   pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks{
	public TApplication app;
	public BroadcastReceiver receiver;
	public IntentFilter intentFilter;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// Registers with ActivityStackManager before any view setup. onDestroy removes it again, so the two
		// calls stay paired.
		ActivityStackManager.getInstance()
				.push(this);
		// The order matters. The layout must be set before findViews, listeners and title touch
		// the views. initData runs after them so the views exist, and broadcast registration comes
		// last.
		setContentView(getLayoutId());
		app = (TApplication) getApplicationContext();
		findViews();
		setListeners();
		initTitle();
		initData();
		registerBroadcast();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so ActivityStackManager always holds the activity that most recently came to
		// the foreground.
		ActivityStackManager.getInstance()
				.setContext(BaseFragmentActivity.this);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/*************************publics abstract methods *****************************/
	/**
	 * Return the layout id for the activity.
	 */
	protected abstract int getLayoutId();

	/**
	 * Initialize the views for the activity. Usually use findViewById(?) to
	 * achieve and override it.
	 */
	protected abstract void findViews();

	/**
	 * Initialize the title.
	 */
	protected void initTitle() {

	}

	/**
	 * Initialize the listeners.
	 */
	protected abstract void setListeners();

	protected abstract void initData();

	/**
	 * Every subclass listens for these app broadcast actions. Override to change the set. The
	 * priority only affects ordered broadcasts.
	 */
	protected void createIntentFilter() {
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.qf.cpfans.receive.message");// 接收消息
		intentFilter.addAction("com.qf.cpfans.exit_group");// 退出群通知消息。
		intentFilter.addAction("com.qf.cpfans.exit_discuss_group");// 退出讨论组通知消息。
		intentFilter.addAction("com.qf.cpfans.beckicked_login");// 被踢出登录
		intentFilter.addAction("com.qf.cpfans.receive.update_group_msg");// 更新群消息
		intentFilter.addAction("com.qf.cpfans.receive.new_friend_msg");// 新的好友消息
		intentFilter.addAction("com.qf.cpfans.receive.update_discuss_group_info");// 讨论组信息修改通知
		intentFilter.addAction("com.qf.cpfans.receive.update_group_info");// 群组信息修改通知
		intentFilter.addAction("com.qf.cpfans.receive.delete_friend");// 删除好友通知
		intentFilter.addAction("com.qf.cpfans.receive.add_friend");// 添加好友通知
		intentFilter.addAction("com.qf.cpfans.send_game_msg");// 游戏消息
		intentFilter.addAction("com.qf.cpfans.authority.msg");// 权限消息
		intentFilter.addAction("com.qf.cpfans.already_authority.msg");// 已授权消息
		intentFilter.addAction("com.qf.cpfans.remove_history");// 删除历史记录
		intentFilter.setPriority(10);
	}



	/**
	 * The receiver only forwards to handleBroadcast, so subclasses override that method instead of
	 * registering their own receiver.
	 */
	protected void registerBroadcast() {
		createIntentFilter();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(context, intent);
			}
		};
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 各Activity对注册广播后,根据各Activity的需求,对接受广播处理 该方法为具体接受广播之后的处理.
	 */
	protected void handleBroadcast(Context context, Intent intent) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate. This happens before super.onDestroy,
		// while the activity is still fully alive.
		unregisterReceiver(receiver);
		super.onDestroy();
		ActivityStackManager.getInstance().remove(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the permission result with this activity as the callback. The onPermissionsGranted
		// and onPermissionsDenied overrides below do nothing here.
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}
}
