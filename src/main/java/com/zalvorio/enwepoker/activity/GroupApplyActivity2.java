/*
 * Lets the user write a join message for a group and send it with GroupApi.applyToGroup, run
 * through TaskExecutor behind a loading dialog. The group id and caller flag arrive as the "guid"
 * and "flag" extras; after a successful send the flag chooses which earlier screen, if any, to go
 * back to, and a failure only shows the server's message.
 */
package com.zalvorio.enwepoker.activity;

import android.view.View;
import android.widget.EditText;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 说点什么/申请加入群
 */

public class GroupApplyActivity2 extends BaseActivity {

    private EditText messageEdit;
    private TitleView titleView;

    private String groupId;
    private GroupApi groupApi;
    private String flag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_group2;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        messageEdit = (EditText) findViewById(R.id.et_send_message);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setRightText(R.string.say_hi_send_btn_txt);
        titleView.setTitle(R.string.group_apply_btn);
        String hi = "Hi, I am " + TApplication.getUserInfo().getNickname();
        messageEdit.setText(hi);
        messageEdit.setSelection(hi.length());

        // groupApi is created here rather than in initData; sendApply depends on it being set
        // before the send text is tapped.
        groupApi = new GroupApi();
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("guid");
        // Same keys GroupApplyActivity puts in its bundle; either may be null if the caller left
        // it out.
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    protected void initListeners() {
        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, with no trimming and no check for an empty
                // message.
                final String message = messageEdit.getText().toString();
                sendApply(message);

            }
        });
    }

    private void sendApply(final String message) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupApi.applyToGroup(message, groupId);
            }

            @Override
            public void onSuccess(ResponseBean unused) {
                // The response body is ignored; only the success path matters here.
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupApplyActivity2.this, R.string.toast_send_request_apply_success);
                // The flag decides which screen to return to. "searchResultActivity" and
                // "searchClubActivity" both go back to SearchClubActivity, and any other value
                // (or none, as from a QR scan or link) leaves this screen open.
                if ("searchResultActivity".equals(flag)) {
                    ActivityNavigator.backToActivity(GroupApplyActivity2.this, SearchClubActivity.class);
                } else if ("hotGroupActivity".equals(flag)) {
                    ActivityNavigator.backToActivity(GroupApplyActivity2.this, HotGroupActivity.class);
                } else if ("searchClubActivity".equals(flag)) {
                    ActivityNavigator.backToActivity(GroupApplyActivity2.this, SearchClubActivity.class);
                }

            }

            @Override
            public void onFail(ResponseBean error) {
                // The dialog is dismissed first, and the screen stays open so the user can edit
                // and resend.
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupApplyActivity2.this, error.getInfo());
            }
        });
    }
}
