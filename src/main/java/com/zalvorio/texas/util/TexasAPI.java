package com.zalvorio.texas.util;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;

/**
 * Static bridge to the game engine. init keeps the calling activity and the credentials;
 * enter_desk and create_desk start the engine's activity with the desk arguments as extras. The
 * engine reports back through the PyqDelegate set here.
 */
public class TexasAPI {

	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_APP_KEY = "app_key";
	public static final String EXTRA_HOST = "host";
	public static final String EXTRA_INVITE_CODE = "invite_code";
	public static final String EXTRA_ENTER_TYPE = "enter_type";
	public static final String EXTRA_DESK = "desk";

	/** Re-enter the desk the user is seated at. */
	public static final String ACTION_REJOIN = "rejoin";
	public static final String ACTION_ENTER = "enter_desk";
	public static final String ACTION_CREATE = "create_desk";

	private static Activity s_activity;
	private static PyqDelegate pyqDelegate;
	private static String appId;
	private static String uid;
	private static String appKey;
	private static String host;

	public static void init(Activity activity, String appId, String uid, String appKey) {
		s_activity = activity;
		TexasAPI.appId = appId;
		TexasAPI.uid = uid;
		TexasAPI.appKey = appKey;
	}

	public static void setPyqDelegate(PyqDelegate delegate) {
		pyqDelegate = delegate;
	}

	public static PyqDelegate getPyqDelegate() {
		return pyqDelegate;
	}

	public static Activity getS_activity() {
		return s_activity;
	}

	/**
	 * pokerListJson is the login's serverinfo.poker_list: the game servers to connect to.
	 */
	public static void set_host(String pokerListJson) {
		host = pokerListJson;
	}

	public static void enter_desk() {
		startGame(new Intent().putExtra(EXTRA_ACTION, ACTION_REJOIN));
	}

	public static void enter_desk(String inviteCode) {
		enter_desk(inviteCode, 0);
	}

	public static void enter_desk(String inviteCode, int type) {
		startGame(new Intent().putExtra(EXTRA_ACTION, ACTION_ENTER)
				.putExtra(EXTRA_INVITE_CODE, inviteCode).putExtra(EXTRA_ENTER_TYPE, type));
	}

	/**
	 * deskJson holds the table settings (room_name, last_time, seat_limit, room_id, ...).
	 */
	public static void create_desk(String deskJson) {
		startGame(new Intent().putExtra(EXTRA_ACTION, ACTION_CREATE).putExtra(EXTRA_DESK, deskJson));
	}

	private static void startGame(Intent intent) {
		intent.setClass(s_activity, AppActivity.class);
		intent.putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_UID, uid).putExtra(EXTRA_APP_KEY, appKey)
				.putExtra(EXTRA_HOST, host);
		s_activity.startActivity(intent);
	}
}
