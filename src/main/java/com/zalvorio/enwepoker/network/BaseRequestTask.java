/*
 * Base for a request run on a worker thread. run() calls sendRequest(), picks a message code from
 * the response status, and posts it to a handler that calls onSuccess or onFail on the thread
 * where the task was constructed. A status of -999 also triggers a one-time token-error path that
 * closes the chat connection, clears the stored user info and returns to the login screen.
 */
package com.zalvorio.enwepoker.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.service.SocketService;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;

/**
 * 请求的父类
 */
public abstract class BaseRequestTask implements Runnable {
	// 请求成功标记
	protected static final int REQUEST_SUCCESS = 100;
	protected static final int REQUEST_CACHE = 110;
	protected static final int REQUEST_FAIL = 120;
	protected static final int REQUEST_FAIL_TOKEN_ERROR = 130;
	protected String processMsg = "";
	protected boolean cancelable = true;
	/**
	 * Set at the start of run(), so interrupt() has no effect before the task starts.
	 */
	protected Thread currentThread;
	protected ResponseBean result;

	public BaseRequestTask() {
	}

	public BaseRequestTask(Context context, String processMsg,
			boolean cancelable) {
		this.processMsg = processMsg;
		this.cancelable = cancelable;
	}

	@Override
	public void run() {
		currentThread = Thread.currentThread();
		result = sendRequest();
		// Status 1 means success; any other status, including -999, reaches onFail.
		if (result.getStatus().equals("1")) {
			HandlerUtils.sendMessage(mHandler, REQUEST_SUCCESS, result);
		} else if (result.getStatus().equals("-999")){
			result.setStatus("-999");
			HandlerUtils.sendMessage(mHandler, REQUEST_FAIL, result);
			// For -999 the token-error code is posted after the REQUEST_FAIL message, to the same
			// handler.
			HandlerUtils.sendMessage(mHandler, REQUEST_FAIL_TOKEN_ERROR);
		}else {
			HandlerUtils.sendMessage(mHandler, REQUEST_FAIL, result);
		}
	}

	public ResponseBean loadObjectCache(Object cache) {
		// Wraps a non-null cache as a status 1 response with an empty message; null gives null.
		if (cache != null)
			return new ResponseBean("1", "", cache);
		else
			return null;
	}

	public DatabaseResponse makeRespon(boolean isSuccess, String info,
									   Object object) {
		// Success needs both the flag and a non-null object; for example, (true, "ok", null)
		// yields success false.
		if (isSuccess && object != null)
			return new DatabaseResponse(isSuccess, info, object);
		else
			return new DatabaseResponse(false, info, object);
	}

	public void interrupt() {
		if (currentThread != null)
			currentThread.interrupt();
	}

	/**
	 * Handler() with no looper argument binds to the looper of the constructing thread, so tasks
	 * must be built on a thread that has one, normally the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_SUCCESS:
				onSuccess((ResponseBean) msg.obj);
				break;
			case REQUEST_FAIL:
				onFail((ResponseBean) msg.obj);
				break;
			case REQUEST_FAIL_TOKEN_ERROR:
				TApplication.initialized = false;
				LogUtils.log("qf", "IS_TOKEN_ERROR:"+ TApplication.debuggable
						+"SocketManager.getInstance().isConnect():"+ ChatConnection.getInstance().isConnected()
						+"is_NotifyBekicked:"+TApplication.offline
						+"ActivityStackManager.getManager().isIndexContext():"+ActivityStackManager.getInstance().isAtEntryActivity());
				// The flag works as a once-only guard: the first token error sets it, and later
				// ones skip the logout.
				if(!TApplication.debuggable){
					TApplication.debuggable = true;
					// Logout runs only when the chat connection is down and the offline flag is
					// not set.
					if(!ChatConnection.getInstance().isConnected()&& !TApplication.offline){
						ChatConnection.getInstance().close();
						PreferenceHelper.getInstance().putString("userinfo", "");
						// Even at the entry activity, the connection close and the userinfo
						// clearing above still happen.
						if(!ActivityStackManager.getInstance().isAtEntryActivity()){ //不是登陆页面再进行跳转
							ActivityNavigator.startActivity(ActivityStackManager.getInstance().getContext(), LoginActivity.class);
							ActivityStackManager.getInstance().getContext().stopService(new Intent(ActivityStackManager.getInstance().getContext(), SocketService.class));
							ActivityStackManager.getInstance().finishAllExceptLogin();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public abstract ResponseBean sendRequest();

	public abstract void onSuccess(ResponseBean result);

	public abstract void onFail(ResponseBean result);
}
