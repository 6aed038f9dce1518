/*
 * Lets the user rename a discussion group whose id comes in as the "did" extra. A trimmed,
 * non-empty name is sent through GroupApi on a background task; on success the local group record
 * and the message conversation title are updated, and the name is returned to the caller as a
 * RESULT_OK result before the screen closes.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;

public class DiscussGroupNameEditActivity extends BaseActivity {
    private TitleView view_title;
    private EditText et_discuss_group_name;
    private String discussId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discuss_group_name_edit;
    }

    @Override
    protected void initViews() {
        view_title = (TitleView) findViewById(R.id.view_title);
        et_discuss_group_name = (EditText) findViewById(R.id.et_discuss_group_name);
        view_title.setLeftFinish(this);
        view_title.setTitle(R.string.create_discuss_group_name);
        view_title.setRightText(R.string.complete);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {
        // discussId is read once here and used by both the request and the local updates.
        discussId = getIntent().getStringExtra("did");
    }

    @Override
    protected void initListeners() {
        view_title.setRightTxtClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is trimmed first, so text of only spaces counts as empty and sends no
                // request.
                final String name = et_discuss_group_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShortToast(DiscussGroupNameEditActivity.this, R.string.update_discuss_name_none);
                } else {
                    updateName(name);
                }
            }
        });
    }

    private void updateName(final String name) {
        // No loading dialog is shown, so the screen stays open and usable while the request runs.
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new GroupApi().setDiscussionTheme(discussId, name);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                ToastUtils.showShortToast(DiscussGroupNameEditActivity.this, R.string.update_discuss_name_success);
                new GroupDao().updateDiscussGroupNickname(name, discussId);
                // The conversation record is keyed by "con_" plus the group id, for example
                // "con_42" for id "42".
                MessageDao.getInstance().setConversationTitle(name, "con_"+ discussId);
                Intent data = new Intent();
                // The caller receives the new name under "name" and can show it without reloading.
                data.putExtra("name", name);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFail(ResponseBean result) {
                // On failure the server's message is shown and the screen stays open, so the user
                // can edit the name and try again.
                ToastUtils.showShortToast(DiscussGroupNameEditActivity.this, result.getInfo());
            }
        });
    }

}
