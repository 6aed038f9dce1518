/*
 * Shows the user's profile and lets it be edited. On start it fetches the profile in the
 * background and fills the nickname, gender, signature and avatar views. Row taps open the
 * nickname or signature editors, a gender popup, or an avatar popup offering the camera or the
 * gallery; camera photos pass through a crop screen before the chosen image is uploaded. Gender
 * and avatar changes go through ServerApi.updateBaseInfo, then are copied into the app-wide user
 * object and into the "userinfo" JSON kept in preferences. Broadcasts carrying a new nickname or
 * signature update the matching text view.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PhotoSelectPopupAlt;
import com.zalvorio.enwepoker.customview.SexPopupWindow;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private RelativeLayout circleRl;
    private RelativeLayout nickNameRl;
    private RelativeLayout sexRl;
    private RelativeLayout signRl;
    private PhotoSelectPopupAlt avatarPopup;
    private SexPopupWindow genderPopup;
    private CircleImageView avatarImage;
    private TextView nickNameText;
    private TextView signText;
    private TextView sexText;
    /**
     * Gender code set by the gender popup callback ("0" for man, "1" for woman) and sent to the
     * server as a string.
     */
    private String gender;
    /**
     * Path of the first image returned by the picker or crop screen, handed to uploadAvatar.
     */
    private String selectedImagePath;
    private ServerApi userApi;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_layout;
    }

    @Override
    protected void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.iv_edit_head);
        titleView = (TitleView) findViewById(R.id.edit_title_view);
        circleRl = (RelativeLayout) findViewById(R.id.circle_rl);
        nickNameRl = (RelativeLayout) findViewById(R.id.nick_name_rl);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        signRl = (RelativeLayout) findViewById(R.id.sign_rl);
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        sexText = (TextView) findViewById(R.id.sex_text);
        signText = (TextView) findViewById(R.id.sign_text);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setTitle(R.string.personal_settings);
        titleView.setRightText("");
        userApi = new ServerApi();
    }

    @Override
    protected void initData() {
        // Starts the background profile fetch; the views are filled only if it succeeds.
        loadUserInfo("");
    }

    @Override
    protected void initListeners() {
        circleRl.setOnClickListener(this);
        nickNameRl.setOnClickListener(this);
        sexRl.setOnClickListener(this);
        signRl.setOnClickListener(this);
        titleView.setLeftFinish(this);
    }

    @Override
    protected void onBroadcastReceived(Context pContext, Intent pIntent) {
        super.onBroadcastReceived(pContext, pIntent);
        String action = pIntent.getAction();
        if ("com.qf.cpfans.modity_nickname".equals(action)) {
            String nickName = pIntent.getStringExtra("nick_name");
            nickNameText.setText(nickName);
        } else if ("com.qf.cpfans.modity_sign".equals(action)) {
            String sign = pIntent.getStringExtra("sign");
            signText.setText(sign);
        }
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_title_view:
                finish();
                break;
            case R.id.circle_rl://点击头像区域
                // The popup is built on the first tap and then reused, so later taps only toggle
                // its visibility.
                if (avatarPopup == null) {
                    avatarPopup = new PhotoSelectPopupAlt(this, this);
                }
                avatarPopup.toggle(getWindow().getDecorView());
                break;
            case R.id.nick_name_rl:
                // Passes the currently displayed nickname so the editor screen receives the
                // existing value.
                Intent nickNameIntent = new Intent(this, NickActivity.class);
                nickNameIntent.putExtra("nickName", nickNameText.getText().toString());
                startActivity(nickNameIntent);
                break;
            case R.id.sex_rl:
                if (genderPopup == null) {
                    // Maps the tapped label back to a gender code by comparing it with the
                    // localized strings: a label equal to R.string.woman sets the text and gender
                    // "1", then calls updateGender("1").
                    genderPopup = new SexPopupWindow(this, new SexPopupWindow.OnSexSelectedListener() {
                        @Override
                        public void onSexSelected(String sex) {
                            // "0" 为男，"1" 为女
                            if (sex.equals(getString(R.string.man))) {
                                sexText.setText(getString(R.string.man));
                                gender = "0";
                            } else if (sex.equals(getString(R.string.woman))) {
                                sexText.setText(getString(R.string.woman));
                                gender = "1";
                            }
                            updateGender(gender);
                        }
                    });
                }
                genderPopup.toggle(getWindow().getDecorView());
                break;
            case R.id.sign_rl:
                String sign = signText.getText().toString().trim();
                Intent signIntent = new Intent(this, SignActivity.class);
                signIntent.putExtra("sign", sign);
                startActivity(signIntent);
                break;
            // These buttons only close the popup here; the gender value itself is handled in
            // onSexSelected.
            case R.id.btn_select_man:
                genderPopup.dismiss();
                break;
            case R.id.btn_select_woman:
                genderPopup.dismiss();
                break;
            case R.id.btn_select_take_camera:
                avatarPopup.dismiss();
                // Request code 19 is the one checkPermission matches to open the camera when
                // permission is already granted; otherwise only a permission request is made.
                checkPermission(Manifest.permission.CAMERA, 19);

                break;
            case R.id.btn_select_local:
                avatarPopup.dismiss();
                // Clears the shared picker state before opening the gallery. Request code 100 is
                // also used for the crop screen, so both return through the same branch of
                // onActivityResult.
                PhotoPicker.getInstance().reset();
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // 拍照返回后交给裁剪页面
                    PhotoPicker photoPicker = PhotoPicker.getInstance();
                    PhotoPicker.scanFile(this, photoPicker.getTakePhotoFile());
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.path = photoPicker.getTakePhotoFile().getAbsolutePath();
                    // Makes the new photo the only selected item, so the crop screen works on this
                    // photo alone.
                    photoPicker.clearSelectedPhotos();
                    photoPicker.addPhoto(0, photoItem, true);
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    startActivityForResult(intent, 100);
                    break;
            }
        } else if (resultCode == 1004) {
            // 选图或裁剪完成后返回的结果
            if (data != null && requestCode == 100) {
                ArrayList<PhotoItem> selectImages = (ArrayList<PhotoItem>) data
                        .getSerializableExtra("extra_result_items");
                // Only the first returned item is used.
                selectedImagePath = selectImages.get(0).path;
                uploadAvatar(selectedImagePath);
            } else {
                // A 1004 result without data, or for another request code, shows an error toast
                // and uploads nothing.
                Toast.makeText(this, R.string.select_photo_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading dialog and, in the background, sends only the avatar path (the other
     * arguments are null). On success with a non-empty icon URL, the URL is stored on the app
     * user, loaded into the avatar view through Glide and saved to preferences. On failure, the
     * server's info text is shown.
     */
    private void uploadAvatar(final String avatarPath) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                ServerApi resetApi = new ServerApi();
                return resetApi.updateBaseInfo(null, avatarPath, null, null);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                if (responseBean != null) {
                    NickInfoResult response = (NickInfoResult) responseBean.getObject();

                    // An empty icon leaves the view and the stored data unchanged.
                    String icon = response.getIcon();
                    if (!TextUtils.isEmpty(icon)) {
                        TApplication.getUserInfo().setIcon(icon);
                        Glide.with(EditActivity.this).load(response.getIcon()).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap pResource, GlideAnimation<? super Bitmap> pGlideAnimation) {
                                        if (pResource != null) {
                                            avatarImage.setImageBitmap(pResource);
                                        }
                                    }
                                });
                        // saveIconLocally reads the icon from the app user object, so it must run
                        // after setIcon above.
                        saveIconLocally();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(EditActivity.this, responseBean.getInfo());
            }
        });
    }

    /**
     * 展示用户信息
     */
    private void showUserInfo(NickInfoResult response) {
        String name = response.getNickName();
        response.getUserId();
        int gender = response.getGender();
        if (gender == 0) {
            sexText.setText(R.string.man);
        } else {
            sexText.setText(R.string.woman);
        }
        String sign = response.getSign();
        if (!TextUtils.isEmpty(name)) {
            nickNameText.setText(name);
        } else {
            nickNameText.setText("");
        }
        if (!TextUtils.isEmpty(sign)) {
            signText.setText(sign);
        } else {
            signText.setText("");
        }
        ImageLoader.getInstance().loadImage(response.getIcon(), ImageOptions.create(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        avatarImage.setImageResource(R.mipmap.head_default);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        avatarImage.setImageResource(R.mipmap.head_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        avatarImage.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        avatarImage.setImageResource(R.mipmap.head_default);
                    }
                });
    }

    /**
     * 更新用户性别
     */
    private void updateGender(final String gender) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                ServerApi resetApi = new ServerApi();
                return resetApi.updateBaseInfo("", null, "", gender);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // Converts the "0" or "1" code to the int the user object holds.
                TApplication.getUserInfo().setGender(Integer.parseInt(gender));
                // saveGenderLocally reads the value set on the line above, so this order is
                // needed.
                saveGenderLocally();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Parses the stored "userinfo" JSON, replaces "gender" inside its "baseinfo" object with the
     * app user's value and writes the JSON back. If the stored text does not parse, the
     * JSONException is caught and nothing is written.
     */
    private void saveGenderLocally() {
        String json = PreferenceHelper.getInstance().getString("userinfo", "");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.optJSONObject("baseinfo").remove("gender");
            jsonObject.optJSONObject("baseinfo").put("gender", TApplication.getUserInfo().getGender());
            PreferenceHelper.getInstance().putString("userinfo", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same read, replace and write as saveGenderLocally, but for the "icon" key inside "baseinfo".
     */
    private void saveIconLocally() {
        String json = PreferenceHelper.getInstance().getString("userinfo", "");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.optJSONObject("baseinfo").remove("icon");
            jsonObject.optJSONObject("baseinfo").put("icon", TApplication.getUserInfo().getIcon());
            PreferenceHelper.getInstance().putString("userinfo", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态申请权限
     */
    private void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            if (requestCode == 19) {
                PhotoPicker.getInstance().setCropEnabled(true);
                PhotoPicker.getInstance().takePhoto(this, 1001);
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(final String userId) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                ServerApi countApi = new ServerApi();
                ResponseBean responseBean = countApi.copyString(userId);
                return responseBean;
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                if (responseBean != null) {
                    NickInfoResult response = (NickInfoResult) responseBean.getObject();
                    showUserInfo(response);
                }

            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
            }
        });
    }
}
