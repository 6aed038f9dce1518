/*
 * Collects a new user's nickname, gender and optional avatar during registration and submits them.
 * The avatar comes from a popup offering camera capture or the image grid; both return through
 * onActivityResult, which stores the chosen path. Pressing start validates the nickname,
 * compresses any avatar, and chains two background requests. First updateBaseInfo, whose result is
 * cached in preferences and TApplication; then registerNoobGroup, after which AddFriendActivity
 * opens and this screen finishes. One loading dialog spans both requests.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PhotoSelectPopupAlt;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ImageUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时基本信息界面
 */
public class BaseDataActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TitleView titleView;
	private CircleImageView headImage;
	private EditText nickEdit;
	private CheckBox girlCheckBox;
	private CheckBox boyCheckBox;
	private Button startButton;
	private TextView uploadText;

	private PhotoSelectPopupAlt picPopup;

	private String localHeadPath;
	private String gender = "1"; // 默认为女(0:男，1:女)

	@Override
	protected int getLayoutId() {
		return R.layout.base_data_layout;
	}

	@Override
	protected void initViews() {
		headImage = (CircleImageView) findViewById(R.id.iv_data_head);
		titleView = (TitleView) findViewById(R.id.view_regist_title);
		nickEdit = (EditText) findViewById(R.id.et_nick_id);
		girlCheckBox = (CheckBox) findViewById(R.id.gril_cb);
		boyCheckBox = (CheckBox) findViewById(R.id.boy_cb);
		startButton = (Button) findViewById(R.id.btn_start);
		uploadText = (TextView) findViewById(R.id.upload_text);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		headImage.setOnClickListener(this);
		startButton.setOnClickListener(this);
		girlCheckBox.setOnCheckedChangeListener(this);
		boyCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initTitle() {
		titleView.setTitle(R.string.base_info_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here, so the back key cannot leave this screen and BaseActivity's
			// finish-on-back is bypassed.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.iv_data_head:
				// 头像
				if (picPopup == null) {
					// The popup is created once and reused. Its camera and gallery buttons report
					// back to this onClick.
					picPopup = new PhotoSelectPopupAlt(this, this);
				}
				picPopup.toggle(getWindow().getDecorView());
				break;

			case R.id.btn_start:
				// 开始使用
				final String nick = nickEdit.getText().toString().trim();
				if (TextUtils.isEmpty(nick)) {
					ToastUtils.showShortToast(this, R.string.edit_nickname_none);
					break;
				}

				// The limit is 10 as measured by DateCardFormatUtils.getByteLength, not by
				// character count.
				if (DateCardFormatUtils.getByteLength(nick) > 10) {
					ToastUtils.showShortToast(this, R.string.edit_nickname_much);
					break;
				}

				// A millisecond timestamp gives each compressed avatar its own file name. If
				// compression throws FileNotFoundException, it is only printed: nothing is
				// uploaded and no loading dialog appears.
				String fileName = System.currentTimeMillis() + ".jpg";
				try {
					if (localHeadPath != null) {
						String path = ImageUtils.compressImage(localHeadPath, fileName);
						uploadUserInfo(nick, path, null, gender);
					} else {
						uploadUserInfo(nick, null, null, gender);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				break;

			case R.id.btn_select_take_camera:// 拍照
				picPopup.dismiss();
				// Request code 19 is the value requestPermissionFor checks before starting the
				// capture.
				requestPermissionFor(Manifest.permission.CAMERA, 19);
				break;

			case R.id.btn_select_local:// 图库
				picPopup.dismiss();
				// PhotoPicker's selection is reset before the grid opens. The grid reports back
				// under request code 100.
				PhotoPicker.getInstance().reset();
				startActivityForResult(new Intent(this, ImageGridActivity.class),
						100);
				break;

			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Only checking a box has an effect: it unchecks the other box, whose resulting false
		// callback does nothing, so the two stay mutually exclusive. gril_cb sets gender "1" and
		// boy_cb sets "0".
		int id = arg0.getId();

		switch (id) {
			case R.id.gril_cb:
				if (arg1) {
					girlCheckBox.setChecked(true);
					boyCheckBox.setChecked(false);
					gender = "1";
				}
				break;

			case R.id.boy_cb:
				if (arg1) {
					gender = "0";
					boyCheckBox.setChecked(true);
					girlCheckBox.setChecked(false);
				}
				break;
		}
	}

	/**
	 * 上传 基本 信息
	 *
	 * @param nickname 昵称
	 * @param headPath 头像图片路径
	 * @param headData 头像数据，未使用
	 * @param gender   性别 0男，1 女
	 */
	private void uploadUserInfo(String nickname, String headPath,
								String headData, String gender) {
		// The dialog stays up through this request and requestAddFriend. It is dismissed by onFail
		// here, and by either outcome there.
		LoadingDialog.showLoading(this);

		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				ServerApi api = new ServerApi();
				return api.updateBaseInfo(nickname, headPath, null, gender);
			}

			@Override
			public void onSuccess(ResponseBean resp) {
				// The server's returned icon, nickname and gender, not the typed values, are
				// cached and copied into the in-memory user info before the group request starts.
				NickInfoResult result = (NickInfoResult) resp.getObject();

				saveUserInfo(result.getIcon(), result.getNickname(), result.getGender());
				TApplication.getUserInfo().setIcon(result.getIcon());
				TApplication.getUserInfo().setNickname(result.getNickname());
				TApplication.getUserInfo().setGender(result.getGender());
				requestAddFriend(nickname);
			}

			@Override
			public void onFail(ResponseBean resp) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(BaseDataActivity.this, resp.getInfo());
			}
		});
	}

	private void requestAddFriend( final String nickname) {
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				GroupApi api = new GroupApi();
				return api.registerNoobGroup(nickname);
			}

			@Override
			public void onSuccess(ResponseBean resp) {
				LoadingDialog.dismissLoading();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				ActivityNavigator.startAndFinish(BaseDataActivity.this,
						AddFriendActivity.class, bundle);

			}

			@Override
			public void onFail(ResponseBean resp) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(BaseDataActivity.this, resp.getInfo());
			}
		});
	}

	/**
	 * 基本信息，保存缓存
	 *
	 * @param icon     头像
	 * @param nickname 昵称
	 * @param gender   性别
	 */
	private void saveUserInfo(String icon, String nickname, int gender) {
		// Rewrites icon, nickname and gender inside the baseinfo object of the JSON cached under
		// "userinfo" and stores it back. If the stored text is not valid JSON, the JSONException
		// is printed and nothing is saved.
		String userinfo = PreferenceHelper.getInstance().getString("userinfo", "");

		JSONObject json;
		try {
			json = new JSONObject(userinfo);
			json.optJSONObject("baseinfo").remove("icon");
			json.optJSONObject("baseinfo").remove("nickname");
			json.optJSONObject("baseinfo").remove("gender");
			json.optJSONObject("baseinfo").put("icon", icon);
			json.optJSONObject("baseinfo").put("nickname", nickname);
			json.optJSONObject("baseinfo").put("gender", gender);

			PreferenceHelper.getInstance().putString("userinfo", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 本地图片选择
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 拍 照
				case 1001:
					// Camera capture (request 1001, from requestPermissionFor): the shot is added
					// to the gallery, made the single PhotoPicker selection, and sent to
					// ImageCropActivity. It uses request code 100, the same code as the gallery
					// grid.
					PhotoPicker photoPicker = PhotoPicker.getInstance();
					PhotoPicker.addToGallery(this, photoPicker.getCaptureFile());

					PhotoItem item = new PhotoItem();
					item.path = photoPicker.getCaptureFile().getAbsolutePath();
					photoPicker.clearSelection();
					photoPicker.selectItem(0, item, true);

					Intent intent = new Intent(this, ImageCropActivity.class);
					startActivityForResult(intent, 100);
					break;

			}
		} else if (resultCode == 1004) {
			// Crop and grid results both come back with result code 1004 and the items under
			// extra_result_items. The first item's path becomes the displayed avatar and is
			// compressed on start. Anything else under 1004 shows the selection-error toast.
			if (data != null && requestCode == 100) {
				ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("extra_result_items");

				PhotoItem item = photos.get(0);
				localHeadPath = item.path;
				headImage.setImageBitmap(BitmapFactory.decodeFile(localHeadPath));
				uploadText.setVisibility(View.INVISIBLE);

			} else {
				Toast.makeText(this, R.string.select_photo_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void requestPermissionFor(String per, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{per}, requestCode);
		} else {
			// With the permission already held, code 19 enables cropping and starts capture under
			// request 1001, which onActivityResult handles.
			if (requestCode == 19) {
				PhotoPicker.getInstance().setCrop(true);
				PhotoPicker.getInstance().takePicture(this, 1001);
			}
		}
	}
}
