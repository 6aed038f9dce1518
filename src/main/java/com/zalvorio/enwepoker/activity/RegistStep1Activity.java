/*
 * Collects a phone number and password for sign-up, checks them on the device, then asks the
 * server about the number through checkPhoneRegistered before opening the verification-code step.
 * initListeners wires the register button so that validateInput must return true before
 * requestRegister is called. On success, the phone, password, area code and mode flag "0" are
 * handed to RegistStep2Activity in a Bundle. The area code starts as "1" and is replaced when the
 * country picker returns a result for request 101. Setting up the views also starts
 * LocationService, or asks for coarse location permission first.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TipDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.service.LocationService;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public class RegistStep1Activity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private TextView serviceTipView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button registButton;
    private int attemptCount = 0;
    private int retryCount = 0;

    // 电话号码
    private String phone;
    // 密码
    private String password;
    /**
     * Built in initTitle and reused for the special-character password error, so it must exist
     * before the register button is clicked.
     */
    TipDialog messageDialog;
    private TextView areaCodeText;
    private RelativeLayout areaLayout;
    /**
     * Kept without its leading character, because onActivityResult strips it; this exact value
     * goes to the server and on to step two.
     */
    private String areaCode = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_step_one;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_regist_one_title);
        serviceTipView = (TextView) findViewById(R.id.txt_regist_tip2);
        titleView.setTitle(R.string.regist_step_one_title);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);

        phoneEdit = (EditText) findViewById(R.id.et_regist_step1_id);
        passwordEdit = (EditText) findViewById(R.id.et_regist_step1_pwd);
        registButton = (Button) findViewById(R.id.btn_regist);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);

        // Runs at the end of view setup, so the location request starts as soon as the screen
        // opens.
        requestLocationPermission();
    }

    /**
     * EasyPermissions calls this method again once request 17 is granted, so the service starts on
     * that path as well as when permission is already held.
     */
    @AfterPermissionGranted(17)
    private void requestLocationPermission() {
        if (EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startService(new Intent(this, LocationService.class));
        } else {
            EasyPermissions.requestPermissions(this, "", 17, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts the service for any granted request code, without checking which permissions are
        // in the list.
        startService(new Intent(this, LocationService.class));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}

    @Override
    protected void initTitle() {
        messageDialog = new TipDialog(RegistStep1Activity.this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        registButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone is taken as typed, while the password is trimmed, so spaces around the
                // password are not counted toward its length.
                phone = phoneEdit.getText().toString();// 电话号码
                password = passwordEdit.getText().toString().trim();// 密码
                if (validateInput()) {
                    requestRegister();
                }
            }
        });
        serviceTipView.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
    }

    /**
     * 验证输入数据
     */
    private boolean validateInput() {
        // Checks run in order and only the first failure is reported. For example, a password
        // "abc12" with no special characters passes the emptiness and character checks, then fails
        // the length check (5 < 6) and shows password_error.
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            // 电话号码为空
            ToastUtils.showShortToast(RegistStep1Activity.this, R.string.regist_step_one_phone_none);
        } else if (TextUtils.isEmpty(password)) {
            // 密码为空
            ToastUtils.showShortToast(RegistStep1Activity.this, R.string.regist_step_one_password_none);
        } else if (DateCardFormatUtils.containsSpecialChars(password)) {
            // The dialog is shown first and its text set afterwards, on the same instance each
            // time.
            messageDialog.show();
            messageDialog.setTipText(getString(R.string.regist_step_one_password_format_error));

        } else if (password.length() < 6) {
            ToastUtils.showShortToast(RegistStep1Activity.this, R.string.password_error);

        } else {
            result = true;
        }
        return result;
    }

    /**
     * 校验手机号，成功后进入第二步
     */
    private void requestRegister() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                // The phone and area code read here are the field values current when the request
                // is built.
                return new UserApi().checkPhoneRegistered(phone, areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                Bundle bundle = new Bundle();
                // 手机号码
                bundle.putString("phone", phone);
                // 密码
                bundle.putString("password", password);
                // 跳转条件（0是注册）
                bundle.putString("flag", "0");
                // Step two reads these keys back as extras, so the key names must match its
                // initData.
                bundle.putString("area_code", areaCode);
                ActivityNavigator.startActivity(RegistStep1Activity.this, RegistStep2Activity.class, bundle);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RegistStep1Activity.this, response.getInfo());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_regist_tip2:
                ActivityNavigator.startActivity(this, ServiceAgreementActivity.class);
                break;
            case R.id.area_layout:
                // The request code 101 must match the check in onActivityResult, or the picked
                // region is ignored.
                ActivityNavigator.startActivityForResult(RegistStep1Activity.this, CountryCodeActivity.class, 101);
                break;

            default:
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( resultCode == RESULT_OK && requestCode == 101 &&data!=null) {
            Bundle bundle = data.getBundleExtra("arecode_bundle");
            Region areaCodeBean = (Region) bundle.getSerializable("arecode_bean");
            String code = areaCodeBean.getCode();
            // The stored code drops its first character, while the label keeps it. For example, a
            // region code "+86" gives areaCode "86" and a label of the short name followed by
            // "+86".
            areaCode = code.substring(1);
            areaCodeText.setText(areaCodeBean.getShortName()+code);
        }
    }
}
