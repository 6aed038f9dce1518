/*
 * Abstract base for the app's activities that fixes the setup order and shared lifecycle work.
 * onCreate finishes at once for an intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT. Otherwise it
 * pushes the activity onto ActivityStackManager, sets the subclass layout, calls initViews,
 * initData, initListeners and initTitle in that order, and registers a receiver that forwards
 * matching broadcasts to onBroadcastReceived. onDestroy unregisters the receiver and removes the
 * stack entry. Resume and pause report page timing to MobclickAgent, and permission results go
 * through EasyPermissions to overridable callbacks.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 基类activity
 *
 */
public abstract class BaseActivity extends Activity implements EasyPermissions.PermissionCallbacks {
	/*the broadcast receiver of this Activity*/
	public BroadcastReceiver receiver;
	/*the intent filter of this Activity*/
	public IntentFilter intentFilter;

	public TApplication app;//全局上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An activity that finishes early never registers its receiver, which is why onDestroy
		// checks receiver for null.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			ActivityStackManager.getInstance().push(this);
			setContentView(getLayoutId());
			app = (TApplication) getApplicationContext();//全局上下文
			initViews();
			initData();
			initListeners();
			initTitle();
			registerActionReceiver();
		}
	}

	/*创建Activity事件的过滤器*/
	protected void createIntentFilter() {
		// Subclasses can override this to change which broadcast actions reach
		// onBroadcastReceived; registerActionReceiver calls it just before registering.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.qf.cpfans.receive.message");
		intentFilter.addAction("com.qf.cpfans.deal.authority");

		intentFilter.addAction("com.qf.cpfans.modity_friend_markname");
		intentFilter.addAction("com.qf.cpfans.modity_sign");
		intentFilter.addAction("com.qf.cpfans.modity_nickname");
		intentFilter.addAction("com.qf.cpfans.remove_group_member");
	}

	protected void registerActionReceiver() {
		createIntentFilter();

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context intentContext, Intent intent) {
				onBroadcastReceived(intentContext, intent);
			}
		};
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 接收到通知
	 */
	protected void onBroadcastReceived(Context intentContext, Intent intent) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = super.dispatchTouchEvent(ev);
		return ret;
	}

	/**
	 * 返回Activity的layout的id
	 */
	protected abstract int getLayoutId();

	/*初始化Activity的控件*/
	protected abstract void initViews();

	/*初始化Activity显示的数据*/
	protected abstract void initData();

	/*初始化绑定的事件*/
	protected abstract void initListeners();

	/*初始化标题栏*/
	protected abstract void initTitle();

	@Override
	protected void onDestroy() {

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
		ActivityStackManager.getInstance().remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the app's exit transition only on the first key-down, ignoring
		// auto-repeats. The event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes this activity the stack manager's current context each time it returns to the
		// foreground.
		ActivityStackManager.getInstance().setContext(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[]
			permissions, int[] grantResults) {
		// EasyPermissions handles the request result.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}
}
