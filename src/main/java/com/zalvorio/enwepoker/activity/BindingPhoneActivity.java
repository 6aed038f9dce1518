/*
 * Binds a phone number to a third-party sign-in: the user types a number, may pick a country code
 * through CountryCodeActivity, and taps bind. requestBindPhone sends the number and areaCode
 * through UserApi.checkBindPhone on TaskExecutor. Depending on the returned flag and registration
 * state, it either shows a toast or opens RegistStep2Activity with the third-party data from the
 * starting intent. areaCode is shared between onActivityResult, which updates it, and
 * requestBindPhone, which reads it when the request runs.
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
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

/**
 * 绑定手机
 */
public class BindingPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	TitleView titleView;
	private Button bindButton;
	private RelativeLayout areaLayout;
	private ClearEditText phoneEdit;
	private TextView areaCodeText;
	private String pwd, thirdUserInfo, token, openId, platName;
	/**
	 * Digits of the dialing code without its leading character; it starts as 1 until a region is
	 * picked.
	 */
	private String areaCode = "1";

	@Override
	protected int getLayoutId() {
		return R.layout.binding_phone_layout;
	}

	@Override
	protected void initViews() {
		// 标题
		titleView = (TitleView) findViewById(R.id.view_title);
		bindButton = (Button) findViewById(R.id.btn_bind_phone);
		phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
		areaCodeText = (TextView) findViewById(R.id.area_code_text);
		areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
	}

	@Override
	protected void initTitle() {
		titleView.setTitle(R.string.binding_phone);
		titleView.setLeftFinish(this);// 返回上一界面
		titleView.setLeftImage(R.mipmap.arrow_left_white);
		pwd = PreferenceHelper.getInstance().getString("pwd", "");
	}

	@Override
	protected void initData() {
		Intent intent = this.getIntent();
		// These extras come from the activity that started this screen and are passed on unchanged
		// to RegistStep2Activity.
		thirdUserInfo = intent.getStringExtra("third_userinfo");
		token = intent.getStringExtra("token");
		openId = intent.getStringExtra("openId");
		platName = intent.getStringExtra("platName");
	}

	@Override
	protected void initListeners() {
		bindButton.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.area_layout :
				// Request code 105 is the value onActivityResult matches to read the picked
				// region.
				ActivityNavigator.startActivityForResult(this,CountryCodeActivity
						.class,105);
				break;
			case R.id.btn_bind_phone :
				String phone = phoneEdit.getText().toString().trim();
				// The text is trimmed first, so an empty or all-whitespace entry is rejected here;
				// the number's format is not checked on this screen.
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showShortToast(BindingPhoneActivity.this,
							R.string.enter_phone_number);
				} else {
					requestBindPhone(phone);// 请求绑定手机号
				}
				break;

			default :
				break;
		}
	}


	/**
	 * 绑定手机号
	 */
	public void requestBindPhone(final String phone) {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new UserApi()
						.checkBindPhone(phone, areaCode);
			}

			@Override
			public void onSuccess(ResponseBean response) {
				LoadingDialog.dismissLoading();
				if (response != null) {
					// The response carries the bind flag in getObject and the registration state
					// in getPayload, both as strings.
					String flag = (String) response.getObject();
					String regist = (String) response.getPayload();
					if (flag.equals("1")) {
						ToastUtils.showShortToast(BindingPhoneActivity.this,
								R.string.bind_phone_tip);
					} else {
						// This branch runs only when flag is not 1, so flag 0 always navigates;
						// otherwise regist must be 1 or 0. For example, flag 2 with regist 1 opens
						// the next step, while flag 2 with regist 2 does nothing after the loading
						// dialog closes.
						if (regist.equals("1") || flag.equals("0") || regist
								.equals("0")) {
							Bundle bundle = new Bundle();
							bundle.putString("phone", phone);
							// The bundle hands the phone, area code and all third-party fields to
							// the next step, with its own flag set to 2.
							bundle.putString("flag", "2");
							bundle.putString("openId", openId);
							bundle.putString("token", token);
							bundle.putString("third_userinfo", thirdUserInfo);
							bundle.putString("regist",regist);
							bundle.putString("platName",platName);
							bundle.putString("area_code",areaCode);
							ActivityNavigator
									.startActivity(BindingPhoneActivity.this,
											RegistStep2Activity.class, bundle);
						}
					}
				}
			}

			@Override
			public void onFail(ResponseBean response) {
				// The loading dialog is closed on both outcomes so a failed request does not leave
				// the screen blocked.
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(BindingPhoneActivity.this,
						response.getInfo());
			}
		});
	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode==RESULT_OK && requestCode==105){
				if(data!=null){
					// The picked Region arrives serialized inside the bundle stored under
					// arecode_bundle.
					final Region region =(Region) data.getBundleExtra("arecode_bundle").getSerializable("arecode_bean");
					String code = region.getCode();
					// Drops the first character of the code, so a code of +44 stores 44, while the
					// label still shows the full code after the short name.
					areaCode = code.substring(1);
					areaCodeText.setText(region.getShortName()+code);
				}
			}
		}

}
