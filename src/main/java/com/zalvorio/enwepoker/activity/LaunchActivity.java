/*
 * Runs the launch screen: it fades in the layout, asks for storage permission and, at the same
 * time, asks the server for the latest version. Navigation to the guide, main or login screen
 * happens in navigateNext. It runs once both the one-second fade and the version check are done.
 * animationEnded and pendingNavigate record which of the two finished first, so the later one
 * triggers navigation. When the server reports a newer version, an update panel appears and its
 * buttons decide instead. Deep-link uid, gid and code values from initData, plus cached login JSON
 * from preferences, feed the main screen.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.Item;
import com.zalvorio.enwepoker.model.VersionInfo;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.service.UpdateService;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.GameConfigLoader;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.JsonUtils;
import com.zalvorio.enwepoker.utils.FileUtils;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class LaunchActivity extends BaseActivity {

    private RelativeLayout launchLayout;
    /**
     * Update panel; stays hidden unless checkUpdate finds a version newer than 261.
     */
    private RelativeLayout updateLayout;
    private TextView updateSizeText;
    private TextView updateDescText;
    private TextView leftButtonText;
    private TextView rightButtonText;

    // 标记动画是否结束
    private boolean animationEnded = false;

    // 动画结束后是否需要跳转
    private boolean pendingNavigate = false;

    // 临时保存的uid
    private String uid;
    // 临时保存的gid
    private String gid;
    // 临时保存的invide_code
    private String inviteCode;

    /**
     * Receives the result of fetchUpdateFileSize's background thread: what 0 means the size could
     * not be read, and what 1 carries the byte count in obj as an Integer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 未知
                    updateSizeText.setText(R.string.update_file_size_unknown);
                    break;
                case 1: // 获取到文件大小
                    int fileSize = (Integer) msg.obj;
                    // Bytes are divided by 1024*1024 to give megabytes, e.g. 3145728 bytes gives
                    // 3.0 before rounding. The result is shown after the size label with an M
                    // suffix.
                    updateSizeText.setText(getString(R.string.update_file_size) + DateCardFormatUtils.roundToTwoDecimals(fileSize / (1024f * 1024f)) + "M");
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch_layout;
    }

    @Override
    protected void initViews() {
        launchLayout = (RelativeLayout) findViewById(R.id.rl_launch);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        updateSizeText = (TextView) findViewById(R.id.txt_update_size);
        updateDescText = (TextView) findViewById(R.id.txt_update_desc);
        leftButtonText = (TextView) findViewById(R.id.txt_update_left);
        rightButtonText = (TextView) findViewById(R.id.txt_update_right);

        // Hidden at start so the panel appears only when checkUpdate decides an update is offered.
        updateLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initTitle() {
        // The permission request runs alongside the fade and the version check. Its result only
        // decides whether the app directory is created, never where the app navigates.
        requestStoragePermission();
        AlphaAnimation kenburns = new AlphaAnimation(0.1f, 1.0f);//透明度动画
        kenburns.setDuration(1000);//设置动画持续时间
        /**
         * 一定要设置fillAfter属性否则动画结束后会自动回到动画开始的状态
         */
        kenburns.setFillAfter(true);
        launchLayout.setAnimation(kenburns);
        kenburns.start();
        // 设置动画监听，动画结束后进行跳转
        kenburns.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
                // pendingNavigate is true only if checkUpdate finished while the fade was still
                // running. In that case navigation happens here; otherwise the check's callback
                // navigates by itself, or the update panel's buttons do.
                if (pendingNavigate) {
                    navigateNext();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        checkUpdate();

    }

    private void navigateNext() {
        // 判断是否首次下载
        final int versionCode = 261;
        // 261 is compared with the stored version value. With nothing stored, the default 0 makes
        // the guide page open, and it keeps opening until a value of at least 261 is saved.
        if (versionCode > PreferenceHelper.getInstance().getInt("version", 0)) {
            // 首次下载引导页
            ActivityNavigator.startAndFinish(this, GuideActivity.class);
        } else {
            // 判断是否登录
            String userInfo = PreferenceHelper.getInstance().getString("userinfo", "");
            // A non-empty cached userinfo string is parsed by saveUserInfo. Malformed JSON or a
            // missing required section throws JSONException, and the catch below sends the user to
            // login.
            if (!TextUtils.isEmpty(userInfo)) {
                try {
                    saveUserInfo(userInfo);
                    // MainActivity opens only when both globals are set, which saveUserInfo does
                    // as its final step.
                    if (TApplication.userInfo != null && TApplication.gameInfo != null) {
                        // 之前缓存信息，跳转至MainActivity
                        Bundle bundle = new Bundle();
                        // Deep-link values from initData are forwarded only when present. The
                        // invite code arrives as the code query parameter but travels under the
                        // key invide_code.
                        if (!TextUtils.isEmpty(uid)) {
                            bundle.putString("uid", uid);
                        }
                        if (!TextUtils.isEmpty(gid)) {
                            bundle.putString("gid", gid);
                        }
                        if (!TextUtils.isEmpty(inviteCode)) {
                            bundle.putString("invide_code", inviteCode);
                        }
                        ActivityNavigator.startAndFinish(this, MainActivity.class, bundle);
                    }
                } catch (JSONException e) {
                    // 跳转登录页面
                    ActivityNavigator.startAndFinish(this, LoginActivity.class);
                }
            } else {
                // 跳转登录页面
                ActivityNavigator.startAndFinish(this, LoginActivity.class);
            }
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // The loading dialog shown here is dismissed first thing in both onSuccess and onFail.
        LoadingDialog.showLoading(this);

        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return new ServerApi().getSysVersion();
            }

            @Override
            public void onSuccess(final ResponseBean data) {
                LoadingDialog.dismissLoading();
                // A success without a version object counts as up to date: navigate now if the
                // fade is over, otherwise set pendingNavigate so onAnimationEnd does it.
                if (data.getObject() == null) {
                    if (animationEnded) {
                        pendingNavigate = false;
                        navigateNext();
                    } else {
                        pendingNavigate = true;
                    }
                } else {
                    // A version above 261 opens the update panel and leaves navigation to its
                    // buttons. An equal or lower one follows the same deferred navigation as an
                    // empty response.
                    final VersionInfo info = (VersionInfo) data.getObject();
                    // 判断版本是否一致
                    if (info.getNewVersion() > 261) {

                        // 获取文件大小
                        fetchUpdateFileSize(info.getUrl());

                        // The size lookup started just before runs on its own thread, so
                        // updateSizeText is filled in later through handler, after the panel is
                        // already visible.
                        updateLayout.setVisibility(View.VISIBLE);
                        leftButtonText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 1 marks a forced update: the left button then closes this
                                // screen instead of skipping to navigation, and its label is set
                                // to the exit text below.
                                if (info.getType() == 1) {
                                    finish();
                                } else {
                                    navigateNext();
                                }
                            }
                        });
                        rightButtonText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 开始下载
                                Intent service = new Intent(ActivityStackManager.getInstance().getContext(), UpdateService.class);
                                // The whole VersionInfo goes to UpdateService as an extra, then
                                // navigation continues while the service handles the download.
                                service.putExtra("updateInfo", info);
                                startService(service);
                                navigateNext();
                            }
                        });
                        if (info.getType() == 1) {
                            leftButtonText.setText(R.string.update_force_exit);
                        } else {
                            leftButtonText.setText(R.string.update_ignore);
                        }
                        // The regex \\\\n matches a literal backslash followed by n in the server
                        // text, so each such two-character sequence becomes a real line break.
                        updateDescText.setText(info.getContent().replaceAll("\\\\n", "\n"));
                    } else {
                        if (animationEnded) {
                            pendingNavigate = false;
                            navigateNext();
                        } else {
                            pendingNavigate = true;
                        }
                    }
                }
            }

            @Override
            public void onFail(ResponseBean data) {
                LoadingDialog.dismissLoading();
                // A failed check never blocks startup: navigation is scheduled exactly as for an
                // up-to-date app, then the server's message is shown as a toast.
                if (animationEnded) {
                    pendingNavigate = false;
                    navigateNext();
                } else {
                    pendingNavigate = true;
                }
                ToastUtils.showShortToast(LaunchActivity.this, data.getInfo());
            }
        });
    }

    /**
     * 获取升级文件大小
     */
    private void fetchUpdateFileSize(final String url) {
        // A separate thread opens its own GET connection only to read the Content-Length header;
        // the response body is never read.
        new Thread() {
            public void run() {
                try {
                    URL downloadUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is passed to handler unchanged.
                        int length = conn.getContentLength();
                        LogUtils.log("qf", "download update file size:" + length);
                        HandlerUtils.sendMessage(handler, 1, length);
                    } else {
                        // A non-200 status, a malformed URL and an I/O error all send what 0, so
                        // the panel shows the unknown-size text.
                        HandlerUtils.sendMessage(handler, 0);
                    }
                } catch (MalformedURLException e) {
                    HandlerUtils.sendMessage(handler, 0);
                } catch (IOException e) {
                    HandlerUtils.sendMessage(handler, 0);
                }
            }
        }.start();
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a VIEW intent, such as a link opening the app, supplies the uid, gid and code query
        // parameters that navigateNext later forwards to MainActivity.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            LogUtils.log("qf", "====== uid:" + (uri == null));
            if (uri != null) {
                uid = uri.getQueryParameter("uid");
                gid = uri.getQueryParameter("gid");
                inviteCode = uri.getQueryParameter("code");
                LogUtils.log("qf", "====== uid:" + uid + "====" + " gid:" + gid + "====" + "invide_code:" + inviteCode);
            }
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on this screen, so it cannot be left during the fade, the version check
        // or the update prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 申请读写存储卡权限
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(18)
    private void requestStoragePermission() {
        // With the AfterPermissionGranted annotation and request code 18, EasyPermissions calls
        // this method again once that request is granted, so the directory setup also runs then.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //已有权限
            FileUtils.initAppDirectory();
        } else {
            //执行申请权限
            EasyPermissions.requestPermissions(this,
                    getString(R.string.toast_permission_storage_tip1),
                    18, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Creates the app directory after the user grants the request started in
        // requestStoragePermission.
        FileUtils.initAppDirectory();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal only shows a toast; startup and navigation continue, and initAppDirectory is
        // not called.
        ToastUtils.showShortToast(LaunchActivity.this, R.string.toast_permission_storage_tip2);
    }

    /**
     * 保存用户信息
     *
     * @param userInfo
     * @throws JSONException
     */
    private void saveUserInfo(String userInfo) throws JSONException {
        // The cached JSON becomes a flat map. Its baseinfo, serverinfo, gzconf, urlconf, platinfo
        // and switchconf values are themselves JSON strings, and each is parsed again below.
        HashMap<String, String> maps = JsonUtils.jsonToMap(userInfo);
        JSONObject baseInfoObject = new JSONObject(maps.get("baseinfo"));
        UserInfo localUserInfo = BaseBean.parseBeanObject(UserInfo.class, baseInfoObject);

        JSONObject serverInfoObject = new JSONObject(maps.get("serverinfo"));
        //获取serverinfo的相关设置
        Item item = new Item();
        JSONArray pokerList = serverInfoObject.optJSONArray("poker_list");
        // getJSONObject makes the chat section, and later the poker section, mandatory: a missing
        // one throws JSONException. The optString and optInt reads fall back to empty strings or
        // 0.
        JSONObject chatObject = serverInfoObject.getJSONObject("chat");
        // Item's generic setters carry server settings. The chat host goes into name and the chat
        // port into count. The poker list JSON goes into type, and the three tokens into status,
        // level and address.
        item.setName(chatObject.optString("ip"));
        item.setCount(chatObject.optInt("port"));
        if (pokerList != null) {
            item.setType(pokerList.toString());
        }
        item.setStatus(maps.get("authtoken"));
        item.setLevel(maps.get("accesstoken"));
        item.setAddress(maps.get("chatsig"));

        // 游戏相关信息配置
        JSONObject gzConfObject = new JSONObject(maps.get("gzconf"));
        JSONObject pokerObject = gzConfObject.getJSONObject("poker");
        item.setPhone(pokerObject.optString("url"));
        item.setScore(pokerObject.optInt("time"));

        item.setExtra(maps.get("plat"));
        item.setUnit(maps.get("platid"));

        JSONObject urlconfObject = new JSONObject(maps.get("urlconf"));
        //一些URL信息
        item.setUrl(urlconfObject.optString("ipaynow"));
        item.setImage(urlconfObject.optString("alipay"));
        item.setTag(urlconfObject.optString("upload"));
        item.setEmail(urlconfObject.optString("review"));

        PokerClubInfo pokerClubInfo = new PokerClubInfo();
        JSONObject platInfoObject = new JSONObject(maps.get("platinfo"));
        pokerClubInfo.setDealerName(platInfoObject.optString("coins"));

        JSONObject switchconfObject = new JSONObject(maps.get("switchconf"));
        item.setNote(switchconfObject.optString("thirdpay"));
        item.setRemark(switchconfObject.optString("storeopen"));

        // Starts loading game configuration from the poker url and time just stored in the Item.
        GameConfigLoader.getInstance().startLoad(item.getPhone(), item.getScore());

        // The globals are assigned only after every parse above succeeded, so a failure never
        // leaves them half set; the exception reaches navigateNext, which opens login.
        TApplication.gameInfo = item;
        TApplication.userInfo = localUserInfo;
    }
}
