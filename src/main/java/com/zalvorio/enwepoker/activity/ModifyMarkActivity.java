/*
 * Lets the user edit a friend's remark name, passed in by uid and nickname through the launching
 * Intent. A text watcher trims input that is too long and turns the title bar's "complete" button
 * on or off, and that button triggers saveMarkName. That method checks the text again, sends it to
 * the server on a background task and, on success, updates the local friend table, the
 * conversation title, the in-memory friend and other listeners through a broadcast before closing.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * Modify mark name
 */
public class ModifyMarkActivity extends BaseActivity {
    private TitleView titleView;
    private EditText markNameInput;
    private TextView nicknameText;
    private String friendUid;
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.modify_mark_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        markNameInput = (EditText) findViewById(R.id.et_friend_markname);
        nicknameText = (TextView) findViewById(R.id.txt_friend_nickname);
        titleView.setTitle(R.string.friend_modify_title);
        titleView.setLeftFinish(ModifyMarkActivity.this);
        titleView.setRightText(R.string.complete);
        // The complete button starts disabled because the input starts empty; afterTextChanged
        // enables it once the text holds a non-blank character.
        titleView.setRightTxtEable(false);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {
        // Both extras come from the starting Intent; friendUid identifies the friend in every
        // request, database update and broadcast below.
        friendUid = getIntent().getStringExtra("fuid");
        nickname = getIntent().getStringExtra("nickname");
        nicknameText.setText(nickname);
    }

    @Override
    protected void initListeners() {
        // add textwatcher to friend markname EditText
        markNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while it edits and re-sets the text, because the setText
                // call below would otherwise fire afterTextChanged again and recurse; it is
                // re-attached at the end.
                markNameInput.removeTextChangedListener(this);
                int selectionStart = markNameInput.getSelectionStart();
                int selectionEnd = markNameInput.getSelectionEnd();
                // Removes the character just before the cursor, one at a time, until the weighted
                // length is at most 6. The toast is shown once for each removed character. The
                // cursor indices are moved back in step so the next delete hits the new previous
                // character.
                while (DateCardFormatUtils.getWeightedLength((CharSequence) s.toString()) > 6L) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                    ToastUtils.showShortToast(ModifyMarkActivity.this, R.string.edit_nickname_too_long);
                }
                // The button is enabled only when the trimmed text is not empty, so text of spaces
                // alone cannot be submitted.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    titleView.setRightTxtEable(false);
                } else {
                    titleView.setRightTxtEable(true);
                }
                markNameInput.setText(s);
                // Puts the cursor back where it was after the trimming, since setText would
                // otherwise move it.
                markNameInput.setSelection(selectionStart);
                markNameInput.addTextChangedListener(this);
            }
        });
        titleView.setRightTxtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMarkName();
            }
        });
    }

    /**
     * Counts characters at or above 0x4e00 as two and all others as one. For example, two such
     * characters followed by "ab" give 2+2+1+1 = 6. An empty or null string gives 0.
     */
    private int getDisplayLength(String textStr) {
        int strlen = 0;
        if (!TextUtils.isEmpty(textStr)) {
            for (int i = 0; i < textStr.length(); i++) {
                char singleChar = textStr.charAt(i);
                if (singleChar >= 0x4e00 && singleChar <= 171941) {
                    strlen += 2;
                } else {
                    strlen++;
                }
            }
        }
        return strlen;
    }

    private void saveMarkName() {
        // The text is trimmed before it is checked and sent, so leading and trailing spaces are
        // never saved.
        final String markName = markNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(markName)) {
            ToastUtils.showShortToast(ModifyMarkActivity.this, "请输入备注名称");
        } else if (getDisplayLength(markName) > 12) {
            ToastUtils.showShortToast(ModifyMarkActivity.this, "长度不符合规范");
        } else {
            // The loading dialog is dismissed in both onSuccess and onFail, so it stays up exactly
            // as long as the request runs.
            LoadingDialog.showLoading(ModifyMarkActivity.this);
            TaskExecutor.execute(new BaseRequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    FriendApi friendApi = new FriendApi();
                    return friendApi.setFriendMark(friendUid, markName);
                }

                @Override
                public void onSuccess(ResponseBean responseBean) {
                    // The local updates run only after the server accepts the new name, so local
                    // data does not change on a failed request.
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(ModifyMarkActivity.this, "修改成功");
                    // update friend’s mark in database
                    new FriendDao().updateMarkName(friendUid, markName);
                    // update conversation title
                    MessageDao.getInstance().setConversationTitle("con_" + friendUid, markName);
                    // update mark in configMap configList
                    Friend friend = TApplication.getConfigMap().get(friendUid);
                    // The friend may not be in the config map, so the in-memory update is skipped
                    // when the lookup returns null.
                    if (friend != null) {
                        friend.setRemark(markName);
                    }

                    // send friend mark has been updated  broadcast
                    Intent broadIntent = new Intent("com.qf.cpfans.modity_friend_markname");
                    // Receivers read the friend's uid under "fuid" and the new name under
                    // "markname".
                    broadIntent.putExtra("fuid", friendUid);
                    broadIntent.putExtra("markname", markName);
                    sendBroadcast(broadIntent);

                    // Closes the screen only after every update and the broadcast have been sent.
                    finish();
                }

                @Override
                public void onFail(ResponseBean responseBean) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(ModifyMarkActivity.this, responseBean.getInfo());
                }
            });
        }
    }
}
