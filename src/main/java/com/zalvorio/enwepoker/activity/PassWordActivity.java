/*
 * Collects a password and acts on it according to the "type" intent extra. Type 2 binds a phone to
 * a third-party account, type 1 binds the phone and then sets a password, and type 3 sets a new
 * password after code login. The bind flows run on a raw Thread and report through the handler,
 * using what codes 1–3 for an error toast and 4 for success. The password-only flow uses
 * TaskExecutor callbacks instead. A successful bind then logs in through the API that matches
 * platformName, stores the returned UserInfo in TApplication and two preference entries, and opens
 * MainActivity.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

public class PassWordActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private ClearEditText phoneEdit;
	private Button confirmButton;
	private TextView tipText;

	private UserApi loginService;
	/**
	 * 1 binds and then sets the password, 2 binds with the typed password, and 3 only sets the
	 * password. The value is read from the "type" extra and defaults to 1.
	 */
	private int passwordType;
	private String thirdUserInfo;
	private String defaultCode;
	private String platformName;

	private String phone;
	private String openId;
	private String token;

	/**
	 * Receives the results posted from the worker threads. For what 1, 2 and 3, msg.obj is either
	 * an Integer string resource ID, resolved with getString, or a ready message String, and both
	 * are shown as a toast. What 4 opens MainActivity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				case 2:
				case 3:
					LoadingDialog.dismissLoading();
					String msgs=msg.obj instanceof Integer ? getString((Integer) msg.obj) : (String) msg.obj;
					ToastUtils.showShortToast(PassWordActivity.this,msgs);

					break;
				case 4:
					LoadingDialog.dismissLoading();
					ActivityNavigator.startActivity(PassWordActivity.this, MainActivity.class);
					break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.password_layout;
	}

	@Override
	protected void initViews() {
		phoneEdit = (ClearEditText) findViewById(R.id.phone_et);
		confirmButton = (Button) findViewById(R.id.password_confrim_btn);
		titleView = (TitleView) findViewById(R.id.view_retriver_password_title);
		tipText = (TextView)findViewById(R.id.txt_bind_phone_tag);

		titleView.setLeftImage(R.mipmap.arrow_left_white);
		titleView.setLeftFinish(this);
	}

	@Override
	protected void initTitle() {
		loginService = new UserApi();
		// Passed as the code argument of every third-party login call.
		defaultCode = "0";

		// These branches need initData to have set passwordType, since at the field's default of 0
		// none of them matches.
		if (passwordType == 1) {
			titleView.setTitle(R.string.set_pwd_title);
			phoneEdit.setHint(R.string.set_pwd_title);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.bind_phone_setting_psw_tip);
		} else if (passwordType == 2) {
			titleView.setTitle(R.string.confirm_bind_title);
			phoneEdit.setHint(R.string.hint_confirm_bind_text);
			tipText.setVisibility(View.GONE);
		} else if (passwordType == 3) {
			titleView.setTitle(R.string.set_pwd_title);
			// Only type 3 shows the right-hand skip text, and its listener goes straight to
			// MainActivity without setting a password.
			titleView.setRightText(R.string.set_pwd_ignore);
			phoneEdit.setHint(R.string.set_pwd_title);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.verfication_login_setting_psw_tip);
		}
	}

	@Override
	protected void initData() {
		passwordType = getIntent().getIntExtra("type", 1);
		phone = getIntent().getStringExtra("phone");
		openId = getIntent().getStringExtra("openid");
		token = getIntent().getStringExtra("token");
		platformName = getIntent().getStringExtra("platName");
		thirdUserInfo = getIntent().getStringExtra("third_userinfo");
	}

	@Override
	protected void initListeners() {
		confirmButton.setOnClickListener(this);
		titleView.setRightTxtClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityNavigator.startActivity(PassWordActivity.this, MainActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The input read here is the password field, whatever its name says. A trimmed empty value
		// shows a toast and sends nothing.
		String password = phoneEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(password)) {
			if (passwordType == 2) {
				bindThirdAccount(password);
			} else if (passwordType == 1) {
				registerWithPassword(password);
			} else if (passwordType == 3) {
				resetPassword(password);
			}

		} else {
			ToastUtils.showShortToast(this,R.string.regist_step_one_password_none);
		}
	}

	/**
	 * 绑定第三方登录 1.请求服务器绑定手机号与第三方ID
	 *
	 * 2.向服务器获取用户信息，并完成登录
	 */
	private void bindThirdAccount(final String password) {

		new Thread() {
			@Override
			public void run() {
				ResponseBean result = null;
				// Each of the four platform names maps to its own code string, and only these
				// names produce a bind request. The typed password is sent with it.
				if(platformName.equals("Wechat")){
					result = loginService.bindPhone(openId, phone, password,
							"101","");
				}else if(platformName.equals("QQ")){
					result = loginService.bindPhone(openId, phone, password,
							"102","");
				}else if(platformName.equals("Facebook")){
					result = loginService.bindPhone(openId, phone, password,
							"103","");
				}else if(platformName.equals("GooglePlus")){
					result = loginService.bindPhone(openId, phone, password,
							"104","");
				}
				// Binding counts as done only when the status is "1" and the object parses as an
				// integer of at least 1, e.g. "1". A value of "0" posts bind_phone_fail as what 2,
				// and any other status posts the server info as what 2.
				if (result.getStatus().equals("1")) {
					if (Integer.valueOf((String) result.getObject()) >= 1) {
						ResponseBean result1;
						if (platformName.equals("Wechat")) {
							// Only the WeChat login also takes the platform code. The others take
							// the third-party user info, token and defaultCode.
							result1 = new UserApi().loginByWeixin(thirdUserInfo, token, defaultCode, "101");
						} else if (platformName.equals("QQ")) {
							result1 = new UserApi().loginByQq(thirdUserInfo, token, defaultCode);
						} else if (platformName.equals("Facebook")) {
							result1 = new UserApi().loginByFacebook(thirdUserInfo, token, defaultCode);
						} else if (platformName.equals("GooglePlus")) {
							result1 = new UserApi().loginByGoogle(thirdUserInfo, token, defaultCode);
						}else {
							result1=null;
						}
						if (result1.getStatus().equals("1")) {
							// A successful login sets the shared user, records login_type "1" and
							// the phone in preferences, then posts what 4 to open MainActivity.
							TApplication.userInfo = (UserInfo) result1.getObject();
							PreferenceHelper.getInstance().putString("login_type", "1");
							PreferenceHelper.getInstance().putString("verfication_phone", phone);
							HandlerUtils.sendMessage(handler, 4);
						} else {
							HandlerUtils.sendMessage(handler, 3, result1.getInfo());
						}
					} else {
						HandlerUtils.sendMessage(handler, 2, Integer.valueOf(R.string.bind_phone_fail));
					}
				} else {
					HandlerUtils.sendMessage(handler, 2, result.getInfo());
				}
			}
		}.start();

	}

	/**
	 * 验证码登录后重设密码
	 */
	private void resetPassword(final String password) {
		// In this flow, failures are reported by the onFail callback rather than by the handler.
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return loginService.quickSetPassword(phone, password);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				LoadingDialog.dismissLoading();
				// Only an object of 1 or more opens MainActivity. A smaller value just dismisses
				// the dialog and shows no message.
				if (Integer.valueOf((String) result.getObject()) >= 1) {
					ActivityNavigator.startActivity(PassWordActivity.this, MainActivity.class);
				}
			}

			@Override
			public void onFail(ResponseBean result) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(PassWordActivity.this,result.getInfo());
			}
		});
	}

	/**
	 * 绑定手机号并设置密码
	 * 1.绑定手机号与第三方ID
	 * 2.设置密码
	 * 3.服务器获取用户信息
	 */
	private void registerWithPassword(final String password) {
		LoadingDialog.showLoading(this);
		new Thread() {
			@Override
			public void run() {
				ResponseBean result = null;
				ResponseBean result_info=null;
				ResponseBean result_set_pwd;
				if(platformName.equals("Wechat")){
					// The bind here sends an empty password, and the typed password is applied by
					// quickSetPassword once the bind succeeds.
					result = loginService.bindPhone(openId, phone, "", "101","");
				}else if(platformName.equals("QQ")){
					result = loginService.bindPhone(openId, phone, "", "102","");
				}else if(platformName.equals("Facebook")){
					result = loginService.bindPhone(openId, phone, "","103","");
				}else if(platformName.equals("GooglePlus")){
					result = loginService.bindPhone(openId, phone, "", "104","");
				}
				if (result.getStatus().equals("1")) {
					if (Integer.valueOf((String) result.getObject()) >= 1) {
						// The steps are chained: bind, then set the password, then log in. Each
						// step runs only after the previous one returned status "1" and a count of
						// at least 1.
						result_set_pwd=loginService.quickSetPassword(phone, password);
						if (result_set_pwd.getStatus().equals("1")) {
							if (Integer.valueOf((String) result_set_pwd.getObject()) >= 1) {
								if(platformName.equals("Wechat")){
									result_info=new UserApi().loginByWeixin(thirdUserInfo,token,defaultCode,"101");
								}else if(platformName.equals("QQ")){
									result_info=new UserApi().loginByQq(thirdUserInfo,token, defaultCode);
								}else if(platformName.equals("Facebook")){
									result_info=new UserApi().loginByFacebook(thirdUserInfo,token, defaultCode);
								}else if(platformName.equals("GooglePlus")){
									result_info=new UserApi().loginByGoogle(thirdUserInfo,token, defaultCode);
								}
								if (result_info.getStatus().equals("1")) {
									TApplication.userInfo = (UserInfo) result_info.getObject();
									PreferenceHelper.getInstance().putString("login_type", "1");
									PreferenceHelper.getInstance().putString("verfication_phone", phone);
									HandlerUtils.sendMessage(handler, 4);
								} else {
									HandlerUtils.sendMessage(handler, 3, result_info.getInfo());
								}
							} else {
								// Set-password failures go out as what 1, bind failures as what 2
								// and login failures as what 3, and the handler shows all three
								// the same way.
								HandlerUtils.sendMessage(handler, 1, Integer.valueOf(R.string.set_pwd_fail));
							}
						} else {
							HandlerUtils.sendMessage(handler, 1, result_set_pwd.getInfo());
						}
					} else {
						HandlerUtils.sendMessage(handler, 2, Integer.valueOf(R.string.bind_phone_fail));
					}
				} else if (result.getStatus().equals("-3")) { // 状态为-3时不再绑定，只设置密码
					// This branch repeats the set-password and login steps of the success branch,
					// skipping only the bind.
					result_set_pwd=loginService.quickSetPassword(phone, password);
					if (result_set_pwd.getStatus().equals("1")) {
						if (Integer.valueOf((String) result_set_pwd
								.getObject()) >= 1) {
							if(platformName.equals("Wechat")){
								result_info=new UserApi().loginByWeixin(thirdUserInfo,token,defaultCode,"101");
							}else if(platformName.equals("QQ")){
								result_info=new UserApi().loginByQq(thirdUserInfo,token, defaultCode);
							}else if(platformName.equals("Facebook")){
								result_info=new UserApi().loginByFacebook(thirdUserInfo,token, defaultCode);
							}else if(platformName.equals("GooglePlus")){
								result_info=new UserApi().loginByGoogle(thirdUserInfo,token, defaultCode);
							}
							if (result_info.getStatus().equals("1")) {
								TApplication.userInfo = (UserInfo) result_info.getObject();

								PreferenceHelper.getInstance().putString("login_type", "1");
								PreferenceHelper.getInstance().putString("verfication_phone", phone);

								HandlerUtils.sendMessage(handler, 4);
							} else {
								HandlerUtils.sendMessage(handler, 3, result_info.getInfo());
							}
						} else {
							HandlerUtils.sendMessage(handler, 1, Integer.valueOf(R.string.set_pwd_fail));
						}
					} else {
						HandlerUtils.sendMessage(handler, 1, result_set_pwd.getInfo());
					}
				} else {
					HandlerUtils.sendMessage(handler, 2, result.getInfo());
				}
			}
		}.start();
	}
}
