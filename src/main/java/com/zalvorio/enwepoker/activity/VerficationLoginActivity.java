/*
 * Logs a user in by phone number and SMS code. Sending a code is a chain of steps: the server
 * first confirms the number is bound, then reports which channel to use. Channel 1 goes through
 * SMSSDK, whose results come back through a registered event handler. Any other channel goes
 * through a server captcha request. Either way a 60-second ResendTimer locks the send button.
 * Verification goes through the server with the same channel type, and a successful SDK submit
 * event also triggers the login. Login runs on a background thread and posts `what` codes to
 * `handler`, which then opens MainActivity, shows an error, or moves to PassWordActivity.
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
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Activity: 验证码登录
 */
public class VerficationLoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneInput,codeInput;
    private Button sendCodeButton,verifyButton;
    private TitleView titleView;
    private String phone,code;
    private boolean sendingCode = false;
    private ResendTimer countDownTimer;
    /**
     * Length of the resend lockout. ResendTimer counts it down in 1000 ms steps.
     */
    private int countDownMillis = 60000;
    private UserApi accountRepository;
    private TextView areaCodeText;
    private RelativeLayout areaLayout;
    /**
     * Dialing code without its prefix. It starts as "1", is replaced in `initData` or by the
     * country picker, and is sent with every SDK and server request.
     */
    private String areaCode = "1";
    /**
     * Send channel reported by `getSmsCaptchaConf`: 1 means SMSSDK, anything else the server. It
     * is also passed to `checkSmsCaptcha` so the server knows which channel produced the code.
     */
    private int sendType=1;

    /**
     * Dispatches by `what`: 1 carries an SMSSDK callback, 2 opens MainActivity as a new task, 3
     * shows `obj` as a toast, and 4 moves to PassWordActivity with the phone in `obj`. Cases 2 to
     * 4 come from `loginAfterVerify` and dismiss the loading dialog first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        switch (event) {
                            case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:// 验证码验证成功
                                // Starts `loginAfterVerify` from a new thread that prepares its
                                // own Looper. `Looper.loop()` then blocks, which keeps this thread
                                // alive after the call returns.
                                new Thread(new Runnable() {
                                    public void run() {
                                        Looper.prepare();
                                        loginAfterVerify();
                                        Looper.loop();
                                    }
                                }).start();
                                break;
                            case SMSSDK.EVENT_GET_VERIFICATION_CODE:// 请求验证码成功
                                LogUtils.log("SMSSDK ", "验证成功" + event);
                                LoadingDialog.dismissLoading();
                                // Casts `data` to Boolean for the code-request event. The `if`
                                // that follows has an empty body, so every success still shows the
                                // same sent-code toast.
                                boolean smart = (Boolean)data;
                                if (smart) {
                                }
                                Toast.makeText(getApplicationContext(), R.string.verif_code_send, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        // Any non-complete result shows the generic code error first. It then
                        // tries to read the error's message as JSON and shows its "detail" text as
                        // a second toast. Any parse or cast failure is swallowed.
                        Toast.makeText(VerficationLoginActivity.this, R.string.regist_step_two_verif_code_error, Toast.LENGTH_SHORT).show();
                        try {
                            ((Throwable) data).printStackTrace();
                            Throwable throwable = (Throwable) data;
                            JSONObject object = new JSONObject(
                                    throwable.getMessage());
                            String des = object.optString("detail");
                            int status = object.optInt("status");
                            if (!TextUtils.isEmpty(des)) {
                                Toast.makeText(VerficationLoginActivity.this, des, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;

                case 2:
                    LoadingDialog.dismissLoading();
                    ActivityNavigator.startAsNewTask(VerficationLoginActivity.this, MainActivity.class);
                    break;
                case 3:
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(VerficationLoginActivity.this, (String)msg.obj);
                    break;
                case 4:
                    LoadingDialog.dismissLoading();
                    String phoneNum =(String) msg.obj;
                    Bundle bundle=new Bundle();
                    // Type 3 and the phone tell PassWordActivity why it was opened.
                    // `startAndFinish` also closes this screen.
                    bundle.putInt("type", 3);
                    bundle.putString("phone", phoneNum);
                    ActivityNavigator.startAndFinish(VerficationLoginActivity.this, PassWordActivity.class, bundle);
                    break;

                default:
                    break;

            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.verification_code_login_layout;
    }

    @Override
    protected void initViews() {
        phoneInput=(EditText)findViewById(R.id.et_phone_id);
        codeInput=(EditText)findViewById(R.id.edit_verfication_code);
        sendCodeButton=(Button)findViewById(R.id.get_security_code_btn);
        titleView=(TitleView)findViewById(R.id.view_send_code_title);
        areaCodeText=(TextView)findViewById(R.id.area_code_text);
        areaLayout=(RelativeLayout)findViewById(R.id.area_layout);
        verifyButton=(Button)findViewById(R.id.btn_verification);
        sendCodeButton.setText(R.string.verifi_code_send_btn_text);

    }

    @Override
    protected void initTitle() {
        accountRepository = new UserApi();
        // 注册监听器
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = Message.obtain();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
        SMSSDK.getSupportedCountries();
        // Built once and restarted with `start()` on each send, so every send restarts the same
        // 60-second countdown.
        countDownTimer = new ResendTimer(countDownMillis, 1000);
        titleView.setTitle(R.string.verifi_code_login_title);
        titleView.setLeftFinish(this);


    }

    @Override
    protected void initData() {
        String areaCodeStr=getIntent().getStringExtra("area_code");
        if(!TextUtils.isEmpty(areaCodeStr)){
            // The dialing code is the extra with its first three characters removed, while the
            // label shows the full extra.
            areaCode=areaCodeStr.substring(3);
            areaCodeText.setText(areaCodeStr);
        }

    }

    @Override
    protected void initListeners() {
        sendCodeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.area_layout:
                // Request code 102 is the one `onActivityResult` matches to read the chosen
                // region.
                ActivityNavigator.startActivityForResult(VerficationLoginActivity.this, CountryCodeActivity.class,102);
                break;
            case R.id.get_security_code_btn:
                // Stored in the field and read later by `sendSmsCode`, `requestCodeByArea`,
                // `verifyCode` and `loginAfterVerify`. Editing the box after sending has no effect
                // until Send is tapped again.
                phone=phoneInput.getText().toString().trim();
                requestVerifyCode(phone);
                break;
            case R.id.btn_verification:
                code=codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShortToast(this, R.string.regist_step_two_verif_code_none);
                    return;
                }
                verifyCode(code,String.valueOf(sendType));
                break;
        }

    }

    /**
     * Calls `loginByThirdPhone` on a background thread. On status "1" it stores the user and the
     * login preferences, then uses `checkQuickPwd` to choose between what 2 and what 4. A failed
     * quick-password check still logs in through what 2. Any other login status posts what 3 with
     * the server's info text.
     */
    private void loginAfterVerify() {
        LoadingDialog.showLoading(VerficationLoginActivity.this);
        new Thread() {
            public void run() {
                ResponseBean responseBean=accountRepository.loginByThirdPhone(phone);
                if(responseBean.getStatus().equals("1")){
                    ResponseBean responseBean_1=accountRepository.checkQuickPwd(phone);
                    UserInfo userInfo=(UserInfo)responseBean.getObject();
                    TApplication.userInfo=userInfo;
                    PreferenceHelper.getInstance().putString("login_type","2");
                    PreferenceHelper.getInstance().putString("verfication_phone",phone);
                    if(responseBean_1.getStatus().equals("1")){
                        int type=(Integer)responseBean_1.getObject();
                        // Quick-password type 1 goes straight to the main screen. Any other type
                        // sends the user to set a password for this phone.
                        if (type==1){
                            HandlerUtils.sendMessage(handler,2);
                        }else{
                            HandlerUtils.sendMessage(handler,4,phone);
                        }
                    }else{
                        HandlerUtils.sendMessage(handler,2);
                    }

                }else{
                    HandlerUtils.sendMessage(handler,3,responseBean.getInfo());
                }
            }
        }.start();
    }

    /**
     * Server-side code path, used when `sendType` is not 1. A successful response needs no
     * handling because the countdown has already started.
     */
    private void requestCodeByArea() {
        //请求发送短信
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                LogUtils.log("Log","============area_code====="+areaCode);
                return accountRepository.getCaptcha(phone,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {

            }

            @Override
            public void onFail(ResponseBean responseBean) {
                ToastUtils.showShortToast(VerficationLoginActivity.this, responseBean.getInfo());
            }
        });
    }

    /**
     * Checks the code with the server, sending `sendType` as a string. A result of "1" starts the
     * login and "0" shows the code error. Any other result only dismisses the loading dialog.
     */
    private void verifyCode(final String smscode,final String type) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return accountRepository.checkSmsCaptcha(phone,smscode,type,areaCode);
            }
            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                String result=(String)responseBean.getObject();
                if(result.equals("1")){
                    loginAfterVerify();
                }else if(result.equals("0")){
                    ToastUtils.showShortToast(VerficationLoginActivity.this, R.string.regist_step_two_verif_code_error);
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(VerficationLoginActivity.this, responseBean.getInfo());
            }
        });
    }

    /**
     * First step of sending a code. It confirms through `checkBindPhone` that the number is bound
     * for the current dialing code, then continues to `sendSmsCode`.
     */
    public void requestVerifyCode(final String phoneNumber) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return accountRepository.checkBindPhone(phoneNumber,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
               LoadingDialog.dismissLoading();
                if (responseBean != null) {
                  String result= (String)responseBean.getObject();
                    String result_1=(String)responseBean.getPayload();
                    // Goes ahead if either the object or the payload is "1". For example, object
                    // "0" with payload "1" still sends a code, while "0" and "0" shows the login
                    // error.
                    if (!result.equals("1")&&!result_1.equals("1")) {
                        ToastUtils.showShortToast(VerficationLoginActivity.this, R.string.verfi_code_login_error);
                    } else {
                        sendSmsCode();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean responseBody) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(VerficationLoginActivity.this, responseBody.getInfo());
            }
        });
    }

    /**
     * Asks the server which channel to use, stores it in `sendType`, then sends through that
     * channel.
     */
    private void sendSmsCode(){
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return accountRepository.getSmsCaptchaConf();
            }
            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null) {
                    // 发送短信
                    sendType=(Integer)responseBean.getObject();
                    if (sendType == 1) {
                        countDownTimer.start();
                        SMSSDK.getVerificationCode(areaCode, phone,new OnSendMessageHandler() {
                            @Override
                            public boolean onSendMessage(String country, String phone) {
                                return false;
                            }
                        });
                        sendCodeButton.setBackgroundResource(R.mipmap.resend_verfication_bg);
                    } else {
                        countDownTimer.start();
                        requestCodeByArea();
                        sendCodeButton.setBackgroundResource(R.mipmap.resend_verfication_bg);
                    }
                    // The send button stays disabled until `ResendTimer.onFinish` enables it again
                    // and restores its background.
                    sendCodeButton.setEnabled(false);
                }
            }

            @Override
            public void onFail(ResponseBean responseBody) {
                ToastUtils.showShortToast(VerficationLoginActivity.this, responseBody.getInfo());
            }
        });

    }

    /**
     * Drives the send button's countdown label and re-enables the button when the time runs out.
     */
    class ResendTimer extends  CountDownTimer{

        public ResendTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onTick(long l) {
            String tempStr=getResources().getString(R.string.regist_step_reset_time_tip);
            // Whole seconds left, dropping any fraction. For example, 45,800 ms remaining shows as
            // 45 through the format placeholder.
            String finalStr=String.format(tempStr,(int)(l/1000));
            sendCodeButton.setText(finalStr);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText(R.string.btn_resend);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.mipmap.send_verfication_bg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in `initTitle`, so SDK callbacks no longer reach
        // `handler` after this screen is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 102){
                if(data != null){
                    Bundle bundle = data.getBundleExtra("arecode_bundle");
                    // Reads the region the country picker returned in its bundle.
                    Region area = (Region) bundle.getSerializable("arecode_bean");
                    String localCode=area.getCode();
                    // Drops the region code's first character for requests but keeps it on the
                    // label. A code of "+44" would be sent as "44" and shown after the short name.
                    areaCode=localCode.substring(1);
                    areaCodeText.setText(area.getShortName()+localCode);


                }
            }
        }
    }
}
