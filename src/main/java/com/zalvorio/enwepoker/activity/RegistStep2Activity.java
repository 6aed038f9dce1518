/*
 * Second sign-up step, shared by registration, password reset and a third path that leads to
 * PassWordActivity, chosen by the "flag" extra ("0", "1" or other). On opening, it asks the server
 * for the captcha setting. Type 1 sends the code through SMSSDK; any other type asks the server to
 * send it through getCaptcha. Either way a 60-second countdown locks the resend link. Submitting
 * sends the typed code to checkSmsCaptcha, and a "1" result leads to registration and login, a
 * password reset, or a bind-status check, depending on the flag. SMSSDK callbacks are turned into
 * Messages for the handler field.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import org.json.JSONObject;

public class RegistStep2Activity extends BaseActivity {
	/*
	 * flag: 跳转条件（0注册，1修改密码，其他进入密码设置页面），
	 * 当前验证码页面是从哪个页面跳过来的是用flag来进行区分的
	 */
	private EditText codeEdit;
	private TitleView titleView;
    /**
     * Set from the captcha setting response; 1 selects SMSSDK delivery. It is sent back as text
     * with the submitted code, so the server checks the code against the same channel.
     */
    private int verifyType;
	private Button submitButton;
	private TextView phoneText;
    private TextView resendText;
    private RelativeLayout passwordLayout;
    private View linView;

	// 账号操作接口
	private UserApi accountApi;

	// 验证码
	private String verifyCode;
	// 电话号码
	private String phone;
	/**
	 * Password from step one; only the registration path sends it.
	 */
	private String password;

    //new password
    private ClearEditText newPasswordEdit;
    /**
     * Read on every submit, but only checked for length and used when flag is "1".
     */
    private String newPassword;
	// 跳转条件（0注册，1修改密码）
	private String flag;
	private KickedDialog tipDialog;
    private CodeCountDownTimer countDownTimer;
    /**
     * 60 000 ms with a 1000 ms tick gives about 60 countdown updates before resend is enabled
     * again.
     */
    private int timeoutMillis = 60*1000;
    private String sendFlag;
	private String registFlag;
	/**
	 * Third-party login fields read from the intent and forwarded unchanged by goToPassWordPage.
	 */
	private String openId;
	private String token;
	private String retrievePhone;
	private String thirdUserInfo;
    private String platName;
    //area code string
    private String areaCode;

	@Override
	protected int getLayoutId() {
		return R.layout.actiivty_regist_step_two;
	}

	@Override
	protected void initViews() {
		titleView = (TitleView) findViewById(R.id.view_regist_code_title);
		phoneText = (TextView) findViewById(R.id.txt_regist_step2_phone);
		resendText = (TextView) findViewById(R.id.txt_regist_step2_resend);
		codeEdit = (EditText) findViewById(R.id.et_regist_step2_code);
		linView = findViewById(R.id.lin_view);
		submitButton = (Button) findViewById(R.id.btn_regist_code_submit);
		newPasswordEdit = (ClearEditText) findViewById(R.id.et_rset_pwd);
        passwordLayout = (RelativeLayout) findViewById(R.id.password_rl);
		titleView.setLeftImage(R.mipmap.arrow_left_white);
        // Replaces the back arrow's default behaviour with a confirmation dialog.
        setupBackConfirm();
	}

	@Override
	protected void initTitle() {

		// phoneText is filled from the phone field, so initData must already have read the intent
		// for the number to show.
		accountApi = new UserApi();
		tipDialog = new KickedDialog(this);
		// 显示电话号码
		phoneText.setText(phone);
		// 将重新发送文本设置为不可点击
		resendText.setClickable(false);
		// Each SDK callback is copied into a Message and posted to handler. The UI work in
		// handleMessage therefore runs on the handler's thread, not on the thread that called
		// afterEvent.
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
			}
		});
        // Created before sendVerifyCode, which starts it in both delivery branches.
        countDownTimer = new CodeCountDownTimer(timeoutMillis, 1000);
        sendFlag = "0";
        // The first code is requested as soon as the screen opens, without a click.
        sendVerifyCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK event handler, not only the one registered by this screen.
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// 设置电话号码
		phone = intent.getStringExtra("phone");
		password = intent.getStringExtra("password");
		flag = intent.getStringExtra("flag");
		retrievePhone = intent.getStringExtra("retrieve_phone");
        registFlag = intent.getStringExtra("regist");
		openId = intent.getStringExtra("openId");
		token = intent.getStringExtra("token");
		thirdUserInfo = intent.getStringExtra("third_userinfo");
        platName = intent.getStringExtra("platName");
		areaCode = intent.getStringExtra("area_code");

		// With a null flag no title is set and the password row keeps its layout default.
		if (flag != null) {
			if (flag.equals("0")) {
				// 设置标题文本，R.string.btn_regist_step_two_title
				titleView.setTitle(R.string.btn_regist_step_two_title);
                passwordLayout.setVisibility(View.GONE);
			} else if (flag.equals("1")) {
                titleView.setTitle(R.string.hint_regist_step_two_code);
                // Only the reset mode shows the new-password field.
                passwordLayout.setVisibility(View.VISIBLE);
			} else {
				// 设置标题文本，R.string.btn_regist_step_two_title
				titleView.setTitle(R.string.btn_regist_step_two_title);
                passwordLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Used for the first send and for every resend; each call fetches the captcha setting again,
     * so the delivery channel can change between sends.
     */
    private void sendVerifyCode() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {

                return accountApi.getSmsCaptchaConf();
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                if (response != null) {
                    // The response object must be an Integer; a null response skips sending and
                    // leaves the countdown stopped.
                    verifyType = (Integer) response.getObject();
                    if (verifyType == 1) {
                        // start restarts the timer from 60 seconds, so a resend resets the lock.
                        countDownTimer.start();
                        SMSSDK.getVerificationCode(areaCode, phone, new OnSendMessageHandler() {
                            @Override
                            public boolean onSendMessage(String country, String phone) {
                                return false;
                            }
                        });
                    } else {
                        countDownTimer.start();
                        // The server sends the code on this branch; see checkPhoneStatus.
                        checkPhoneStatus();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });

    }

	@Override
	protected void initListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyCode = codeEdit.getText().toString();// 验证码
                newPassword = newPasswordEdit.getText().toString().trim();
                // In reset mode a short new password blocks submission before the code is checked.
                // For example, "12345" (5 characters) shows the error even if a code was entered.
                if (flag.equals("1") && newPassword.length() < 6) {
                    ToastUtils.showShortToast(RegistStep2Activity.this, R.string.regist_step_one_password_error);
                } else if (!TextUtils.isEmpty(verifyCode)) {
                    // For example, verifyType 1 is sent as "1".
                    submitVerifyCode(verifyCode, String.valueOf(verifyType));
                } else {
                    ToastUtils.showShortToast(RegistStep2Activity.this, R.string.regist_step_two_verif_code_none);
                }
            }

		});
		resendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                sendVerifyCode();
			}
		});
	}

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Any result other than RESULT_COMPLETE is treated as an error, with data holding a
            // Throwable.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                    if (flag.equals("0")) {
                        // Each flag branch runs its action on a new thread that prepares its own
                        // Looper. Looper.loop then blocks, so the thread stays alive after the
                        // action returns.
                        new Thread((new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                loginAfterRegist();
                                Looper.loop();
                            }
                        })).start();
                    } else if (flag.equals("1")) {
                        new Thread((new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                changePassword();
                                Looper.loop();
                            }
                        })).start();
                    } else if (flag.equals("2")) {
                        new Thread((new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                goToPassWordPage(phone);
                                Looper.loop();
                            }
                        })).start();
                    }
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // For the code-request event, data is cast to Boolean, so the SDK must supply
                    // one here.
                    LogUtils.log("SMSSDK ", "验证成功" + event);
                    LoadingDialog.dismissLoading();
                    boolean smart = (Boolean) data;
                    if (smart) {
                    }

                    Toast.makeText(getApplicationContext(), R.string.verif_code_send, Toast.LENGTH_SHORT).show();
                }
            } else {

                try {
                    ((Throwable) data).printStackTrace();
                    // The error message is parsed as JSON, and only a non-empty "detail" is shown.
                    // A message that is not JSON, or a wrong data type, is caught and nothing is
                    // shown.
                    Throwable throwable = (Throwable) data;

                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");// 错误描述
                    int status = object.optInt("status");// 错误代码
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(RegistStep2Activity.this, des, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

	// 点击注册成功后
	private void loginAfterRegist() {
        // Registers with the step-one password. On success it stores the returned user globally,
        // saves login type "3" and the phone under two keys, then starts BaseDataActivity as a new
        // task.
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                LogUtils.log("Log","-------------------AreaCode============"+areaCode);
                return  accountApi.registByPhone(phone, password,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // Dismisses the loading dialog that submitVerifyCode opened.
                LoadingDialog.dismissLoading();
                TApplication.userInfo = (UserInfo) response.getObject();
                PreferenceHelper.getInstance().putString("login_type","3");
                PreferenceHelper.getInstance().putString("sp_key_register_phone", phone);
                PreferenceHelper.getInstance().putString("phone", phone);
                ActivityNavigator.startAsNewTask(RegistStep2Activity.this, BaseDataActivity.class);//base data
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });

	}

	// 修改密码，传入电话号码：手机端。修改密码参数:手机端
	private void changePassword() {
        // Resets the password with newPassword. Only an object of "1" leads on: the stored
        // password is cleared, LoginActivity is opened and every other activity except login is
        // finished.
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new UserApi().resetPassword(phone,newPassword,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                String isOk = (String) response.getObject();
                // An empty new password is checked here, after the server call has already
                // returned.
                if (newPassword.equals("")) {
                    ToastUtils.showShortToast(RegistStep2Activity.this, R.string.regist_step_two_new_password_none);
                } else if (isOk.equals("1")) {
                    PreferenceHelper.getInstance().putString("phone", phone);
                    PreferenceHelper.getInstance().putString("pwd", "");
                    ActivityNavigator.startActivity(RegistStep2Activity.this, LoginActivity.class);
                    ActivityStackManager.getInstance().finishAllExceptLogin();
                    ToastUtils.showShortToast(RegistStep2Activity.this, R.string.toast_edit_success);
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });

	}

	// 点击返回时弹出确认对话框

	private void setupBackConfirm() {
		// The right button closes this screen; the left button does nothing.
		titleView.setLeftImageClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.show();
				tipDialog.setTitleText(getString(R.string.dialog_regist_tip_title));
				tipDialog.setContentText(getString(R.string.dialog_regist_tip_content));
				tipDialog.setListener(new KickedDialog.KickedDialogListener() {
					@Override
					public void onRightClick() {
						finish();
					}

					@Override
					public void onLeftClick() {

					}
				});
			}
		});
	}

	/**
	 * Inner class, so each tick can update the activity's resend link and underline view directly.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
		}

		
		@Override
		public void onTick(long time) {
            // Whole seconds are shown by integer division; for example, 59 400 ms shows 59.
            String tip = String.format(getResources().getString(R.string.regist_step_two_time_tip), (int) (time / 1000));
			resendText.setText(tip);
			resendText.setClickable(false);
            // Hides the underline while resend is locked; onFinish shows it again.
            linView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onFinish() {
            resendText.setText(R.string.regist_step_two_resend_tip);
			resendText.setClickable(true);
            linView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used when the captcha setting is not 1, to have the server send the code. Success is not
	 * acted on; a failure shows the server message.
	 */
	private void checkPhoneStatus(){
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserApi().getCaptcha(phone,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
            }

            @Override
            public void onFail(ResponseBean response) {
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(final String code, final String typeValue) {
        // This loading dialog is dismissed on a "0" result or a failure, or later by the callback
        // of the action that follows a "1".
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new UserApi().checkSmsCaptcha(phone,code, typeValue,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
				// "1" means the code is valid and "0" means it is not; the flag then picks the
				// follow-up.
				String result = (String) response.getObject();
				if (result.equals("1")) {
					if (flag.equals("0")) {
						loginAfterRegist();
					} else if (flag.equals("1")) {
						// Reset mode needs a non-empty new password before changePassword runs.
						if (newPassword.equals("")) {
                            LoadingDialog.dismissLoading();
                            ToastUtils.showShortToast(RegistStep2Activity.this, R.string.regist_step_two_new_password_none);
						} else {
							changePassword();
						}
					} else {
						goToPassWordPage(phone);
                    }
                } else if (result.equals("0")) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(RegistStep2Activity.this, R.string.regist_step_two_verif_code_error);
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });
    }

    // 查询手机号绑定状态后进入密码页面
	public void goToPassWordPage(final String phoneNumber) {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserApi().checkBindPhone(phoneNumber,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                String phoneStatus = (String) response.getPayload();
                Bundle bundle = new Bundle();
                if (phoneStatus.equals("1")) {
                    bundle.putInt("type", 2);
                } else {
                    bundle.putInt("type", 1);
                }
                // 传phone
                bundle.putString("phone", phoneNumber);
                // 传openid
                bundle.putString("openid", openId);
                // token
                bundle.putString("token", token);
                // 第三方用户信息
                bundle.putString("third_userinfo", thirdUserInfo);
                bundle.putString("platName", platName);
                ActivityNavigator.startActivity(RegistStep2Activity.this, PassWordActivity.class, bundle);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep2Activity.this, response.getInfo());
            }
        });
	}
}
