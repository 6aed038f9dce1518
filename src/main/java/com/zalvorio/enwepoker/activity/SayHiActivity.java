/*
 * Lets the user send a friend request to the user whose id arrives in the "fuid" intent extra,
 * with an editable greeting attached as the message. The greeting is prefilled from the current
 * user's nickname. Tapping the title bar's right-hand text submits it through
 * FriendApi.applyAddFriend while a loading dialog is shown. Success shows a toast and closes the
 * screen; failure shows the server's info text and leaves the screen open for another try.
 */
package com.zalvorio.enwepoker.activity;

import android.view.View;
import android.widget.EditText;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 发送好友请求页面
 */

public class SayHiActivity extends BaseActivity {
    private TitleView titleView;
    private EditText messageInput;
    /**
     * Created in initTitle rather than initData; the request task reads it only when the task
     * runs.
     */
    private FriendApi socialService;
    private String friendUid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_say_hi_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        messageInput = (EditText) findViewById(R.id.et_send_message);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setRightText(R.string.say_hi_send_btn_txt);
        titleView.setTitle(R.string.add_friend_title);
        String attachText = "Hi, I am "+ TApplication.getUserInfo().getNickname();
        messageInput.setText(attachText);
        messageInput.setSelection(attachText.length());
        socialService = new FriendApi();
    }

    @Override
    protected void initData() {
        // SearchFriendActivity's item click fills this extra. If the extra is absent, this stays
        // null and is passed unchanged to applyAddFriend.
        friendUid = getIntent().getStringExtra("fuid");
    }


    @Override
    protected void initListeners() {
        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so any edit to the prefilled greeting is what
                // gets sent; an empty field is sent too, with no check here.
                String message = messageInput.getText().toString();
                sendFriendRequest(message);
            }
        });
    }

    /**
     * Declared final so the anonymous request task can capture it.
     */
    private void sendFriendRequest(final String message) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return socialService.applyAddFriend(friendUid, message);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(SayHiActivity.this, R.string.toast_send_request_add_success);
                ActivityNavigator.finish(SayHiActivity.this);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(SayHiActivity.this, response.getInfo());
            }
        });
    }
}
