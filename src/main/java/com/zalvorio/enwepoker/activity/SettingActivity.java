/*
 * Runs the settings screen, which covers three on/off preferences, logout, app sharing and the
 * update check. initData copies the stored preference values into the switches without firing
 * their listeners, and onCheckedChanged writes each later toggle back under the same key. Share
 * callbacks and the background size lookup can run off the main thread, so they post numeric codes
 * to messageHandler, which shows the toasts and dialogs. An update runs in order: checkForUpdate
 * fetches version info, handleVersionCode compares it, fetchApkSize reads the download size, and
 * then showUpdateDialog either starts UpdateService or, for a forced update, shuts the app down.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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
import com.facebook.share.widget.ShareDialog;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ExitPopup;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.SlipButton;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.UpdateDialogFragment;
import com.zalvorio.enwepoker.customview.switvhbutton.SwitchButton;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.VersionInfo;
import com.zalvorio.enwepoker.service.SocketService;
import com.zalvorio.enwepoker.service.UpdateService;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,PlatformActionListener,SlipButton.OnChangedListener  {

	TitleView titleView;//标题
	CallbackManager callbackManager;//facebook分享的属性

	ShareDialog shareDialog;
	
	private RelativeLayout shareLayout;//分享
	
	private RelativeLayout aboutLayout;//关于和使用帮助
	
	private RelativeLayout visionLayout;//检测更新
	
	private RelativeLayout feedbackLayout;//反馈
	
	private Button destroyButton;//注销登录
	
	private SwitchButton gameAudioSwitch;//音效
	
	private SwitchButton vibrateSwitch;//振动
	
	private SwitchButton noticeSwitch;//系统信息通知
	
	private Vibrator vibrator = null;
	
	private boolean soundOpen;
	
	private boolean vibrateOpen;

	private boolean sysMsgOpen;
	
	private SharePopupWindow sharePopup;
	

	
	/**
	 * Dispatches on msg.what: -1 starts the size lookup, 10 and 11 open the update dialog with an
	 * unknown or a computed size, 0 moves the download progress, 1–3 are per-platform share
	 * successes, 5 is a cancel and 6 is a failure.
	 */
	Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			// Needs updateInfo, which only the success path of checkForUpdate assigns.
			case -1:
				fetchApkSize(updateInfo.getUrl());
				break;
			case 10://apk大小解析错误
				showUpdateDialog(getString(R.string.update_file_size_unknown));
				break;
			case 11://apk大小解析正常
				// obj is the boxed byte count from fetchApkSize. For example, 5242880 bytes / 1024
				// / 1024 = 5.0, which is rounded to two decimals and shown with "M" appended.
				int apkSize=(Integer) msg.obj;
				showUpdateDialog(getString(R.string.update_file_size)+DateCardFormatUtils.roundToTwoDecimals(apkSize/1024f/1024f)+"M");
				break;
			case 0 ://apk 下载中
				// obj is an Integer from 0 to 100, as updateProgress expects.
				int progress=(Integer) msg.obj;
				updateProgress(progress);
				break;

			case 6:
				Toast.makeText(getApplicationContext(),
						R.string.app_share_fail, Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						R.string.weixin_share_app_success, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						R.string.weixin_circle_of_app_success, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						R.string.qq_share_app_success, Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(),
						R.string.app_share_cancel, Toast.LENGTH_LONG).show();
				break;
            }
        }
    };
	
	@Override
	protected int getLayoutId() {
		return R.layout.setting_layout;
	}

	@Override
	protected void initViews() {
		// The views found here are used by initTitle, initData and initListeners, so this has to
		// run before them.
		titleView=(TitleView) findViewById(R.id.setting_title_view);
		aboutLayout=(RelativeLayout) findViewById(R.id.about_rl);
		destroyButton=(Button) findViewById(R.id.destory_btn);

		gameAudioSwitch=(SwitchButton) findViewById(R.id.splitbutton_game_audio);

		vibrateSwitch=(SwitchButton) findViewById(R.id.splitbutton_msg_vibriantion);
		
		noticeSwitch=(SwitchButton) findViewById(R.id.splitbutton_msg_notice);
		
		shareLayout=(RelativeLayout) findViewById(R.id.share_rl);
		
		visionLayout=(RelativeLayout) findViewById(R.id.vision_rl);
		
		feedbackLayout=(RelativeLayout) findViewById(R.id.feed_back_rl);
		
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}
	

	@Override
	protected void initTitle() {
		titleView.setLeftImage(R.mipmap.arrow_left_white);	
		titleView.setTitle(R.string.setting_title);
		titleView.setLeftFinish(this);
		// The logout button gets its listener here rather than in initListeners.
		destroyButton.setOnClickListener(this);
		
		// Item clicks inside the popup go to ShareClickListener instead of to this activity's
		// onClick.
		sharePopup = new SharePopupWindow(this, new ShareClickListener(),"0","1",2);		
		 //facebook 分享
		shareDialog=new ShareDialog(this);
		callbackManager=CallbackManager.Factory.create();
	
		// Share results reach this callback only through the forwarding in onActivityResult. On
		// success it just closes the share popup, and cancel and error do nothing.
		shareDialog.registerCallback(callbackManager, new FacebookCallback() {

			
			@Override
			public void onSuccess(Object result) {		
				dismissProgress((Sharer.Result) result);
				}

			public void dismissProgress(Sharer.Result result) {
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
//分别对应的初始化数据
	@Override
	protected void initData() {
		// Each key defaults to true, so all three features start on when nothing has been saved
		// yet.
		soundOpen = PreferenceHelper.getInstance().getBoolean("sound_open", true);
		vibrateOpen = PreferenceHelper.getInstance().getBoolean("vibrate_open", true);
		sysMsgOpen = PreferenceHelper.getInstance().getBoolean("sys_msg_open", true);
		
		
		if(soundOpen){
			// The NoEvent setter restores the state without calling onCheckedChanged, so opening
			// the screen does not rewrite the preferences.
			gameAudioSwitch.setCheckedImmediatelyNoEvent(true);
		}else {
			gameAudioSwitch.setCheckedImmediatelyNoEvent(false);
		}
		
		if(vibrateOpen){
			vibrateSwitch.setCheckedImmediatelyNoEvent(true);
		}else {
			vibrateSwitch.setCheckedImmediatelyNoEvent(false);
		}
		
		if(sysMsgOpen){
			noticeSwitch.setCheckedImmediatelyNoEvent(true);
		}else {
			noticeSwitch.setCheckedImmediatelyNoEvent(false);
		}
		
	}

	@Override
	protected void initListeners() {
		aboutLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		visionLayout.setOnClickListener(this);
		
		// Each switch reports to onCheckedChanged, which tells them apart by view id.
		gameAudioSwitch.setOnCheckedChangeListener(this);
		vibrateSwitch.setOnCheckedChangeListener(this);
		noticeSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Created lazily on the first logout tap and reused after that.
	 */
	private ExitPopup exitDialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_view:
			finish();
			break;
		// The ExitPopup was given this activity as its click listener, so its confirm button lands
		// here. The steps dismiss the popup, clear the initialized flag, close the chat
		// connection, blank the stored userinfo and default room name, open login, finish the
		// other activities and stop the socket service.
		case R.id.btn_select_exit:
			exitDialog.dismiss();	
			TApplication.initialized=false;
			ChatConnection.getInstance().close();
			PreferenceHelper.getInstance().putString("userinfo", "");
			PreferenceHelper.getInstance().remove("game_roomname_default");
			ActivityNavigator.startActivity(this, LoginActivity.class);
			ActivityStackManager.getInstance().finishAllExceptLogin();
			stopService(new Intent(this, SocketService.class));
			break;

		case R.id.vision_rl://检查更新
			checkForUpdate();
			break;
		case R.id.share_rl://微信 QQ 分享
			// Shows or hides the share popup, anchored to the window's decor view.
			sharePopup.toggle(getWindow().getDecorView());
			break;
		case R.id.about_rl:
			ActivityNavigator.startActivity(this, AboutActivity.class);
			break;
		case R.id.destory_btn://注销用户询问对话框
			// Passing this as the listener is what routes the popup's confirm button to the
			// btn_select_exit case.
			if(exitDialog==null)exitDialog=new ExitPopup(this, this);			
			exitDialog.toggle(getWindow().getDecorView());
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch stores isChecked under its switch's key. For example, turning vibration off
		// writes vibrate_open=false, and the next initData reads that back.
		int id = buttonView.getId();
		if (id==R.id.splitbutton_game_audio) {
			if (isChecked) {
				PreferenceHelper.getInstance().putBoolean("sound_open",
						true);		
			}else {
	
				PreferenceHelper.getInstance().putBoolean("sound_open",
						false);					
			}
		}else if (id==R.id.splitbutton_msg_vibriantion) {
			if (isChecked) {
				PreferenceHelper.getInstance().putBoolean("vibrate_open",
						true);				
			}else {
				PreferenceHelper.getInstance().putBoolean("vibrate_open",
						false);					
			}
		}else if (id==R.id.splitbutton_msg_notice) {
			if (isChecked) {
				PreferenceHelper.getInstance().putBoolean("sys_msg_open",
						true);					
			}else {
				PreferenceHelper.getInstance().putBoolean("sys_msg_open",
						false);					
			}
		}
		
	}
	
	@Override
	public void onChanged(View v, boolean checkState) {
		switch (v.getId()) {
			case R.id.splitbutton_game_audio: {
				PreferenceHelper.getInstance().putBoolean("sound_open",
						checkState);	
				break;
			}
			case R.id.splitbutton_msg_notice: {
				PreferenceHelper.getInstance().putBoolean("sys_msg_open",
						checkState);	
					break;						
			}
			case R.id.splitbutton_msg_vibriantion: {
				PreferenceHelper.getInstance().putBoolean("vibrate_open",
						checkState);				
				break;
			}
		}
	}
	
	/**
	 *微信分享回调 
	 */
	private class ShareClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both WeChat items go through ShareSDK. The QQ item calls shareLink, which uses the
			// Facebook ShareDialog instead.
			switch(v.getId()){
			    case R.id.wechat_text:
			    	shareToPlatform(Wechat.NAME);
				break;

			    case R.id.wechat_fri_text:
			    	shareToPlatform(WechatMoments.NAME);
				break;
			    case R.id.qq_fri_text:
			    	shareLink();
				break;
			}	
		}

	}
	
	/**
	 * Builds a webpage share with a title, text, the app icon bitmap and a fixed URL. QQ also gets
	 * a title URL and an image URL. The popup is dismissed right after share starts, without
	 * waiting for the result callbacks below.
	 */
	private void shareToPlatform(String platName) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setTitle(getString(R.string.share_app_title));
		shareParams.setText(getString(R.string.share_content));

		// 应用图标
		shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
		shareParams.setUrl("https://share.example/app_share.php");

		if (platName.equals(QQ.NAME)) {
			shareParams.setTitleUrl("https://share.example/app_share.php");
			shareParams.setImageUrl("http://share.example/icon.png");

		}
		Platform plat = ShareSDK.getPlatform(platName);
		// Makes onComplete, onError and onCancel on this activity receive the result.
		plat.setPlatformActionListener(this);
		plat.share(shareParams);
		sharePopup.dismiss();
	}

	// ShareSDK分享回调
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {	
		// Turns the platform name into message code 1, 2 or 3. Any other platform completes with
		// no toast.
		if(platform.getName().equals(Wechat.NAME)){
			messageHandler.sendEmptyMessage(1);
		}else if(platform.getName().equals(WechatMoments.NAME)){
			messageHandler.sendEmptyMessage(2);
		}else if (platform.getName().equals(QQ.NAME)) {
			messageHandler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		throwable.printStackTrace();
		// Code 6 carries the error text in obj, and the handler shows a fixed failure string.
		Message msg = new Message();
		msg.what=6;
		msg.obj=throwable.getMessage();
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// A cancel on any platform maps to code 5.
		messageHandler.sendEmptyMessage(5);
	}
	
	/**
	 * Assigned in checkForUpdate's success path and read later by the -1 handler case,
	 * showUpdateDialog and onExit.
	 */
	private VersionInfo updateInfo;//额外服务器下发的版本信息。
	private String versionName;
	/**
	 * The server's type value, where 1 means a forced update.
	 */
	private int forceUpdate;//是否强制更新 1定为强制更新
	private String apkUrl;
	private int latestVersionCode;
	//获取数据检测更新
	public void checkForUpdate() {
		// The loading dialog stays up until either onSuccess or onFail hides it.
		LoadingDialog.showLoading(this);//加载dialog
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				// sendRequest runs through TaskExecutor, while onSuccess and onFail handle its
				// ResponseBean.
				return new ServerApi().getSysVersion();
			}

			@Override
			public void onSuccess(ResponseBean res) {
				LoadingDialog.dismissLoading();
				// A null object from the server means there is no update.
				if(res.getObject()==null){
					ToastUtils.showShortToast(SettingActivity.this, R.string.unneed_update);
				}else{
					updateInfo=(VersionInfo) res.getObject();
					forceUpdate=updateInfo.getType();
					versionName=updateInfo.getContent();
					apkUrl=updateInfo.getUrl();
					latestVersionCode=updateInfo.getNewVersion();
					handleVersionCode(latestVersionCode);
				}
			
			}

			@Override
			public void onFail(ResponseBean res) {
				LoadingDialog.dismissLoading();
				// Only a "[]" payload produces the no-update toast. Any other failure just hides
				// the loader.
				if(res.getObject().equals("[]")){
					ToastUtils.showShortToast(SettingActivity.this, R.string.unneed_update);
				}
			}
		});
	}

	public void handleVersionCode(int versionCode) {
		// Example: a server version of 262 posts -1, which starts the size lookup, while 261 or
		// lower shows the no-update toast.
		if (versionCode > 261) {//新版本号大于261时先获取安装包大小
			HandlerUtils.sendMessage(messageHandler,-1);
		} else {
			ToastUtils.showShortToast(SettingActivity.this, R.string.unneed_update);
		}
	}

	/** * 版本更新，显示对话框 */
	public void showUpdateDialog(String fileSize) {
		UpdateDialogFragment dialogFragment=new UpdateDialogFragment();
		// Both branches pass the server type to setButtonMode.
		if(updateInfo.getType()==1){
			//强制更新
			dialogFragment.setButtonMode(updateInfo.getType());
		}else{
			//可选
			dialogFragment.setButtonMode(updateInfo.getType());
		}
		dialogFragment.setDescription(updateInfo.getContent());
		dialogFragment.setTitle(fileSize);
		dialogFragment.setListener(new UpdateDialogFragment.UpdateDialogListener() {
			@Override
			public void onSkip() {
				if(updateInfo.getType()==1){
					TApplication.initialized=false;
					ChatConnection.getInstance().close();
					stopService(new Intent(SettingActivity.this, SocketService.class));
					ActivityStackManager.getInstance().exitApp(SettingActivity.this);
				}
			}
			@Override
			public void onExit() {
				// The VersionInfo travels to UpdateService under the extra key "updateInfo".
				Intent intent = new Intent(ActivityStackManager.getInstance().getContext(), UpdateService.class);
				intent.putExtra("updateInfo", updateInfo);
				startService(intent);
			}
		});
		dialogFragment.show(getFragmentManager(), "updateDialog");
		}

	/**
	* 获取要下载的apk大小 */
	private void fetchApkSize(final String apkUrl) {
		// Network I/O runs on a separate thread because Android does not allow it on the main
		// thread. Only the response code and content length are read.
		new Thread() {
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					url = new URL(apkUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					
					// Status 200 posts code 11 with the size. Any other status, a malformed URL or
					// an I/O error posts code 10, so the dialog still opens, just without a size.
					if (conn.getResponseCode() == 200) {
						int apkSize = conn.getContentLength();
						LogUtils.log("qf", "文件大小:"+apkSize);
						HandlerUtils.sendMessage(messageHandler, 11,apkSize);						
					} else {
						HandlerUtils.sendMessage(messageHandler, 10);						
					}
				} catch (MalformedURLException e) {
					HandlerUtils.sendMessage(messageHandler, 10);
				} catch (IOException e) {
					HandlerUtils.sendMessage(messageHandler, 10);
				}
			};
		}.start();
	}
	
	public void updateProgress(int progressValue){
		//progressValue为0-100之间的整形，代表进度条进度，100为下载完成
		if(progressValue<100){
			progressNotification.contentView.setTextViewText(R.id.notify_updata_values_tv,progressValue+"%");
			progressNotification.contentView.setProgressBar(R.id.notify_updata_progress,100, progressValue, false);
			notificationManager.notify(100, progressNotification);
		}else{
			progressNotification.contentView.setTextViewText(R.id.notify_updata_values_tv,getString(R.string.update_complete));
			progressNotification.contentView.setProgressBar(R.id.notify_updata_progress,100, progressValue, false);
			notificationManager.cancel(100);
			installApk(apkFile);
		}
	}
	private NotificationManager notificationManager;
	private Notification progressNotification;
	private File apkFile;
	/**
	 * ACTION_VIEW with the APK MIME type hands the file to the system package installer.
	 * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
	 */
	private void installApk(File apkFile) {
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 it.setAction(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(it);
	}
	
	// 分享链接和图片
		private void shareLink() {
			// If the dialog cannot show link content, nothing happens and the share popup stays
			// open.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentTitle(getString(R.string.app_name))
						.setContentDescription(getString(R.string.content_description))
						.setContentUrl(
								Uri.parse(getString(R.string.content_url)))
						.setImageUrl(Uri.parse(getString(R.string.app_url))).build();
				shareDialog.show(linkContent);
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code 273 is passed to callbackManager. The Facebook share callback in
			// initTitle depends on this forwarding, and other results are ignored.
			if(273 == requestCode){
		      callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}

}
