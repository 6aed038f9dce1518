/*
 * Starts password recovery: reads a phone number and country code, asks the server through
 * checkBindPhone whether the number is bound, and if so opens RegistStep2Activity in reset mode
 * (flag "1"). The area code defaults to "1". It can be replaced from an "area_code" intent extra
 * or from the country picker result for request 103.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText phoneEdit;
    private Button confirmButton;
    private String phone;
    TitleView titleView;
    /**
     * Sent without its leading character; see initData and onActivityResult.
     */
    private String areaCode = "1";
    private RelativeLayout areaLayout;
    private TextView areaCodeText;

    @Override
    protected int getLayoutId() {
        return R.layout.retrieve_password_layout;
    }

    @Override
    protected void initViews() {
        phoneEdit = (ClearEditText) findViewById(R.id.phone_et);
        confirmButton = (Button) findViewById(R.id.confrim_btn);
        titleView = (TitleView) findViewById(R.id.view_retriver_password_title);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_et);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setTitle(R.string.find_pwd_title);
        titleView.setLeftFinish(this);
    }

    @Override
    protected void initData() {
        String strCode = getIntent().getStringExtra("area_code");
        if (!TextUtils.isEmpty(strCode)) {
            // The whole extra is shown as the label, while the stored code keeps everything from
            // the fourth character on. For example, a five-character extra leaves its last two
            // characters.
            areaCode = strCode.substring(3);
            areaCodeText.setText(strCode);
        }
    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confrim_btn:
                // The phone is trimmed before being sent and stored for the next step.
                phone = phoneEdit.getText().toString().trim();
                verifyPhone(phone);
                break;

            case R.id.area_layout:
                // Request code 103 must match the check in onActivityResult.
                ActivityNavigator.startActivityForResult(RetrievePasswordActivity.this, CountryCodeActivity.class, 103);
                break;

            default:
                break;
        }

    }

    /**
     * The empty-phone check happens here, after the server has already been asked about the
     * number.
     */
    private void goToRegistStep2() {// 跳转到验证码页面
        if (!TextUtils.isEmpty(phone)) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            // Flag "1" makes the code screen show the new-password field and run the reset path.
            bundle.putString("flag", "1");
            bundle.putString("area_code",areaCode);
            ActivityNavigator.startActivity(this, RegistStep2Activity.class, bundle);
        } else {
            ToastUtils.showShortToast(RetrievePasswordActivity.this, R.string.toast_input_none_phone);
        }
    }

    public void verifyPhone(final String phone) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new UserApi().checkBindPhone(phone,areaCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                if (response != null) {
                    String result = (String) response.getObject();
                    String phoneStatus = (String) response.getPayload();
                    // A payload of "0" means the number is not bound and stops with an error; any
                    // other value goes on to the code step.
                    if (phoneStatus.equals("0")) {
                        ToastUtils.showShortToast(RetrievePasswordActivity.this, R.string.find_pwd_error);
                    } else {
                        goToRegistStep2();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(RetrievePasswordActivity.this, response.getInfo());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( resultCode == RESULT_OK && requestCode == 103 &&data!=null) {
            Bundle bundle = data.getBundleExtra("arecode_bundle");
            Region areaCodeBean = (Region) bundle.getSerializable("arecode_bean");
            String code = areaCodeBean.getCode();
            // Same rule as the default: the first character is dropped from the stored code and
            // kept in the label. For example, "+44" stores "44".
            areaCode = code.substring(1);
            areaCodeText.setText(areaCodeBean.getShortName()+code);
        }
    }

}
