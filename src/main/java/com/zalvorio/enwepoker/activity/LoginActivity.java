/*
 * Drives the login screen: phone-and-password login through UserApi, third-party login through
 * ShareSDK, and links to registration, password recovery, code login and area-code selection. A
 * third-party tap clears any earlier authorization and requests the platform user's info. The
 * listener posts the result to handler, whose message 1 starts sendThirdPartyLogin against the
 * server. The chosen area code is kept in two forms. areaCode is the code minus its first
 * character, sent with phone login; the preference and label hold the short name followed by the
 * full code. Successful logins set TApplication.userInfo and open MainActivity.
 */
package com.zalvorio.enwepoker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.SignatureHelper;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private Button loginButton;

    private TextView registText;

    private EditText phoneEdit;

    private EditText pwdEdit;

    /**
     * Read from the inputs on each login tap and used afterwards by the background request in
     * doLogin.
     */
    private String phone;
    private String pwd;

    // 第三方登录图标
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private ImageView facebookIcon;
    private ImageView googlePlayIcon;
    private ImageView verifyCodeIcon;

    // 忘记密码
    private TextView forgetPwdText;

    // 区域码text
    private TextView areaCodeText;
    // 区域码布局
    private RelativeLayout areaLayout;

    /**
     * Sent with phone login; stays 1 until a saved or newly chosen area code replaces it.
     */
    private String areaCode = "1";

    private static long lastClickTime = 0;

    // 第三方授权登录返回handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries an Object[] of platform name, user-info JSON, token and user id,
            // in the order built in thirdPartyLogin. Messages 2 and 3 only toast a failure or a
            // cancellation.
            switch (msg.what) {
                case 1: // 授权成功
                    Object[] obj = (Object[]) msg.obj;
                    String platfromName = (String) obj[0];
                    String third_userInfo = (String) obj[1];
                    String token = (String) obj[2];
                    String thirdId = (String) obj[3];
                    // The type is always "0" here. The platform user id becomes the openId, which
                    // is used if the server asks for phone binding.
                    sendThirdPartyLogin(platfromName, third_userInfo, token, "0", thirdId);
                    break;
                case 2: // 授权失败
                    ToastUtils.showShortToast(LoginActivity.this,
                            R.string.toast_third_plat_auth_fail);
                    break;
                case 3: // 取消授权
                    ToastUtils.showShortToast(LoginActivity.this,
                            R.string.toast_third_plat_auth_cancel);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void initViews() {
        loginButton = (Button) findViewById(R.id.btn_login);
        registText = (TextView) findViewById(R.id.btn_regist);
        phoneEdit = (EditText) findViewById(R.id.et_login_id);
        pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
        wechatIcon = (ImageView) findViewById(R.id.wechat_login_text);
        qqIcon = (ImageView) findViewById(R.id.qq_login_text);
        verifyCodeIcon = (ImageView) findViewById(R.id.verification_code_login_text);
        facebookIcon = (ImageView) findViewById(R.id.facebook_login_text);
        googlePlayIcon = (ImageView) findViewById(R.id.google_play_login_text);
        forgetPwdText = (TextView) findViewById(R.id.forget_pass_word_text);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
        SignatureHelper.logSignatureHashes(this,"com.zalvorio.enwepoker");
    }

    @Override
    protected void initTitle() {
        // Phone, password and area code are prefilled from preferences that doLogin and
        // onActivityResult write.
        phone = PreferenceHelper.getInstance().getString("phone", "");
        pwd = PreferenceHelper.getInstance().getString("pwd", "");
        String sAreaCode = PreferenceHelper.getInstance().getString("area_code", "");
        LogUtils.log("Log","============sAreaCode======="+sAreaCode);
        // The saved value is the short name followed by the code, as built in onActivityResult.
        // substring(3) yields the code minus its first character only when the short name has two
        // characters, e.g. CN+86 gives 86.
        if(!TextUtils.isEmpty(sAreaCode)){
            areaCode = sAreaCode.substring(3);
            areaCodeText.setText(sAreaCode);
        }
        // doLogin saves an empty password, so after a successful phone login only the phone number
        // is refilled here.
        phoneEdit.setText(phone);
        pwdEdit.setText(pwd);
        phoneEdit.setSelection(phoneEdit.length());
        pwdEdit.setSelection(pwdEdit.length());
        // 初始化第三方登录
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        registText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        googlePlayIcon.setOnClickListener(this);
        verifyCodeIcon.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_layout: // 区域码
                // Request code 100 is the one onActivityResult checks for the area-code result.
                ActivityNavigator.startActivityForResult(this, CountryCodeActivity.class, 100);
                break;
            case R.id.btn_regist: // 注册
                ActivityNavigator.startActivity(LoginActivity.this, RegistStep1Activity.class);
                break;
            case R.id.forget_pass_word_text: // 忘记密码
                Bundle bundle = new Bundle();
                // Passes the full label text, short name plus code, rather than the shortened
                // areaCode.
                bundle.putString("area_code", areaCodeText.getText().toString().trim());
                ActivityNavigator.startActivity(this,
                        RetrievePasswordActivity.class, bundle);
                break;
            case R.id.btn_login: // 登录
                // An empty phone or password stops with a toast before any request; break leaves
                // the switch without reaching doLogin.
                phone = phoneEdit.getText().toString();
                pwd = pwdEdit.getText().toString();
                // 输入检测
                if (TextUtils.isEmpty(phone)) {
                    // 提示手机号为空
                    ToastUtils.showShortToast(this, R.string.toast_input_none_phone);
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    // 提示密码为空
                    ToastUtils.showShortToast(this, R.string.toast_input_none_pwd);
                    break;
                }
                doLogin();
                break;
            case R.id.facebook_login_text: // facebook登录
                // Facebook and Google are checked through ShareSDK's client check, while WeChat
                // and QQ are found by scanning installed package names.
                boolean isFacebookInstall = isFacebookInstalled();
                if (isFacebookInstall) {
                    thirdPartyLogin(Facebook.NAME);
                } else {
                    ToastUtils.showShortToast(LoginActivity.this,
                            R.string.toast_uninstall_facebook);
                }
                break;
            case R.id.google_play_login_text: // googleplay登录
                boolean isGooglePlusInstalled = isGooglePlusInstalled();
                if (isGooglePlusInstalled) {
                    thirdPartyLogin(GooglePlus.NAME);
                } else {
                    ToastUtils.showShortToast(LoginActivity.this,
                            R.string.toast_uninstall_googleplay);

                }
                break;
            case R.id.wechat_login_text: // 微信登录
                boolean isWeChatInstall = isWechatInstalled();
                if (isWeChatInstall) {
                    thirdPartyLogin(Wechat.NAME);
                } else {
                    ToastUtils.showShortToast(LoginActivity.this, R.string.toast_uninstall_weixin);
                }
                break;
            case R.id.qq_login_text: // QQ登录
                boolean isQqInstall = isQqInstalled();
                if (isQqInstall) {
                    thirdPartyLogin(QQ.NAME);
                } else {
                    ToastUtils.showShortToast(LoginActivity.this, R.string.toast_uninstall_qq);
                }
                break;
            case R.id.verification_code_login_text://验证码登录
                Bundle bundle1 = new Bundle();
                // Like the forgotten-password path, passes the full area label text under
                // area_code.
                bundle1.putString("area_code", areaCodeText.getText().toString().trim());
                ActivityNavigator.startActivity(this,
                        VerficationLoginActivity.class, bundle1);
                break;
        }
    }

    /**
     * 登录
     */
    private void doLogin() {
        // The loading dialog is dismissed at the start of both callbacks.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserApi().loginByPhone(phone, pwd, areaCode);
            }

            @Override
            public void onSuccess(final ResponseBean data) {
                LoadingDialog.dismissLoading();
                // The response object becomes the global user and login type 0 is recorded. The
                // saved password is cleared while the phone is kept, and this screen is finished.
                TApplication.userInfo = (UserInfo) data.getObject();
                // 登录成功
                PreferenceHelper.getInstance().putString("login_type", "0");//手机登录
                PreferenceHelper.getInstance().putString("phone", phone);
                PreferenceHelper.getInstance().putString("pwd", "");
                ActivityNavigator.startAndFinish(LoginActivity.this, MainActivity.class);
            }

            @Override
            public void onFail(ResponseBean data) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(LoginActivity.this, data.getInfo());
            }
        });
    }

    /**
     * 第三方登录授权
     *
     * @param platName 第三方平台名称
     */
    private void thirdPartyLogin(String platName) {
        Platform plat = ShareSDK.getPlatform(platName);
        // Any existing authorization is removed first, so every tap goes through the platform's
        // authorization again.
        if (plat.isAuthValid()) { // 已授权
            plat.removeAccount(true); // 移除授权
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                // Only the user-info action continues the login; any other completed action does
                // nothing here.
                if (action == Platform.ACTION_USER_INFOR) {
                    PlatformDb platDb = plat.getDb(); // 获取数平台数据DB

                    // 通过DB获取各种数据
                    String token = platDb.getToken();
                    String gender = platDb.getUserGender();
                    String userId = platDb.getUserId();
                    String userName = platDb.getUserName();
                    // 获取昵称，性别，头像等信息
                    JSONObject thirdUserInfo = new JSONObject();

                    Set<Entry<String, Object>> set = res.entrySet();
                    Iterator<Entry<String, Object>> it = set.iterator();
                    try {
                        while (it.hasNext()) {
                            Entry<String, Object> itemEntry = it.next();
                            // Every non-null entry of the platform's result map is copied into the
                            // JSON sent to the server. For QQ, the platform user id is also added
                            // under uid.
                            if (itemEntry.getValue() != null) {
                                thirdUserInfo.put(itemEntry.getKey(),
                                        itemEntry.getValue());
                            }
                        }

                        if (plat.getName().equals(QQ.NAME)) {
                            thirdUserInfo.put("uid", userId);
                        }
                    } catch (Exception e) {
                        // A failed put is only printed, and the partly filled JSON is still sent
                        // on.
                        e.printStackTrace();
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    // The array order must match the indices that handler reads for message 1.
                    msg.obj = new Object[]{plat.getName(), thirdUserInfo.toString(), token, userId};
                    LogUtils.log("qf", "third login : { userid:" + userId + ",platName" + plat.getName()
                            + ",third_userInfo:" + thirdUserInfo.toString());
                    handler.sendMessage(msg);

                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // 授权失败
                Message msg = Message.obtain();
                // Errors and cancellations carry no data; handler only turns them into toasts.
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                // 取消授权
                Message msg = Message.obtain();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
        // Requesting the user info with a null account starts the authorization, which ends in one
        // of the listener's callbacks above.
        plat.showUser(null);

    }

    /**
     * 第三方登录授权后，向服务器发送登录请求
     */
    private void sendThirdPartyLogin(final String platName, final String thirdUserInfo,
                                     final String token, final String type, final String openId) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                UserApi userApi = new UserApi();
                // The platform name is matched against fixed strings; any other name, QQ included,
                // falls through to the QQ login.
                if (platName.equals("Wechat")) {//微信登录
                    return userApi.loginByWeixin(thirdUserInfo, token, type, "101");
                } else if (platName.equals("Facebook")) {
                    return userApi.loginByFacebook(thirdUserInfo, token, type);
                } else if (platName.equals("GooglePlus")) {
                    return userApi.loginByGoogle(thirdUserInfo, token, type);
                } else {
                    return userApi.loginByQq(thirdUserInfo, token, type);
                }
            }

            @Override
            public void onSuccess(ResponseBean data) {
                LoadingDialog.dismissLoading();
                // On a non-null response, the user is stored, the retry counter reset, login type
                // 1 recorded and MainActivity started as a new task. Unlike phone login, this
                // screen is not finished.
                if (data != null) {
                    TApplication.userInfo = (UserInfo) data.getObject();
                    TApplication.retryCount = 0;
                    PreferenceHelper.getInstance().putString("login_type", "1");//第三方登录
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onFail(ResponseBean data) {
                LoadingDialog.dismissLoading();
                // Status -6 opens phone binding with the platform data, token, open id and
                // platform name. Any other failure only closes the dialog, with no message.
                if (data.getStatus().equals("-6")) {
                    // 绑定手机号
                    Intent intent = new Intent(LoginActivity.this, BindingPhoneActivity.class);
                    intent.putExtra("third_userinfo", thirdUserInfo);
                    intent.putExtra("token", token);
                    intent.putExtra("openId", openId);
                    intent.putExtra("platName", platName);
                    LoginActivity.this.startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the SDK initialized in initTitle.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * 判断微信是否安装
     *
     * @return true为已安装，false为未安装
     */
    public boolean isWechatInstalled() {
        // Scans every installed package for the WeChat package name; isQqInstalled checks the QQ
        // package the same way.
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断QQ是否安装
     *
     * @return true为已安装，false为未安装
     */
    private boolean isQqInstalled() {

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(
                0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断facebook是否安装
     */
    private boolean isFacebookInstalled() {
        Platform facebook = ShareSDK.getPlatform(LoginActivity.this,
                Facebook.NAME);
        // The ShareSDK client check alone decides between the login and the not-installed toast in
        // onClick; isGooglePlusInstalled does the same for Google.
        return facebook.isClientValid();
    }

    /**
     * 判断google play是否安装
     */
    private boolean isGooglePlusInstalled() {
        Platform google_play = ShareSDK.getPlatform(LoginActivity.this,
                GooglePlus.NAME);
        return google_play.isClientValid();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit of the phone field empties the password field, so changing the number means
        // typing the password again.
        pwdEdit.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the area picker started with request code 100 is handled; the Region comes from the
        // arecode_bundle extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("arecode_bundle");
                Region region = (Region) bundle.getSerializable("arecode_bean");
                String arecode = region.getCode();
                // The code minus its first character becomes areaCode, while the short name plus
                // the full code is saved and shown, e.g. CN and +86 give 86 and CN+86.
                areaCode = arecode.substring(1);
                String str = region.getShortName() + arecode;
                PreferenceHelper.getInstance().putString("area_code", str);
                areaCodeText.setText(str);
            }
        }
    }
}
