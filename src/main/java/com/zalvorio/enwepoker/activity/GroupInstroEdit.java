/*
 * Shows a club's introduction text and lets a manager edit and save it. initData reads the Group
 * and an "ismanager" flag from the intent: managers get an editable field, a length counter and a
 * save button, while others get a disabled, read-only field. initListeners limits input to 200 GBK
 * bytes and keeps the counter and the save button in step with the text. Saving sends the new text
 * through GroupApi.setGroupInfo on a TaskExecutor task, and on success returns it to the caller in
 * the "instro" result extra.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.io.UnsupportedEncodingException;

/**
 * 俱乐部简介编辑
 *
 */
public class GroupInstroEdit extends BaseActivity {
    private TitleView titleView;
    private EditText instroEdit;
    private TextView lengthView;
    /**
     * Starts as the group's intro and is overwritten with the edited text when save is tapped. The
     * save button stays disabled while the field equals it.
     */
    private String originalInstro;  //原简介
    private Group group;    //俱乐部信息


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_instro_edit;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        instroEdit = (EditText) findViewById(R.id.et_group_instro);
        lengthView = (TextView) findViewById(R.id.txt_edit_length);


        titleView.setTitle(R.string.group_detail_instro_tag);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {
        // The "group" extra is required, because getIntro is called on it without a null check.
        group = (Group) getIntent().getSerializableExtra("group");

        originalInstro = group.getIntro();
        instroEdit.setText(originalInstro);

        // A missing extra counts as false, so callers must pass true to allow editing.
        boolean isCharger = getIntent().getBooleanExtra("ismanager", false);

        if (isCharger) {  //是群主拥有修改权限(针对无简介和有简介状况)
            if (TextUtils.isEmpty(originalInstro)) {
                lengthView.setText("0" + "/200");
            } else {
                // The counter shows DateCardFormatUtils.getWeightedLength of the text against 200,
                // not the raw character count.
                lengthView.setText(DateCardFormatUtils.getWeightedLength(originalInstro) + "/200");
                instroEdit.setText(originalInstro);
            }
            instroEdit.setFocusable(true);
            instroEdit.setEnabled(true);
            lengthView.setVisibility(View.VISIBLE);
            titleView.setRightText(R.string.group_instro_save);
            titleView.setRightTxtClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request and the result extra both send originalInstro, so it must be
                    // copied from the field before saveInstro runs.
                    originalInstro = instroEdit.getText().toString();
                    saveInstro();
                }
            });
        } else {//普通的群成员拥有查看权限
            // Non-managers get a field that cannot take focus or input, and no counter or save
            // action is set up.
            instroEdit.setFocusable(false);
            instroEdit.setEnabled(false);
            lengthView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void initListeners() {
        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                try {
                    // Sums the GBK byte length of the whole current text, including any selection
                    // about to be replaced, and of the insertion. If the total passes 200, the
                    // whole insertion is dropped rather than trimmed. For example, 190 bytes plus
                    // 6 Chinese characters at 2 GBK bytes each makes 202, so nothing is inserted,
                    // while 5 such characters make exactly 200 and are accepted.
                    if (dest.toString().getBytes("GBK").length + source.toString().getBytes("GBK").length > 200) {
                        source = "";
                    } else if (source.length() < 1 && dend - dstart >= 1) {
                        CharSequence output = dest.subSequence(dstart, dstart);
                        source = output;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If GBK is unavailable, every insertion is refused.
                    source = "";
                }

                return source;
            }
        };
        instroEdit.setFilters(new InputFilter[]{inputFilter});
        instroEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches while it updates the counter and title and reattaches at
                // the end, so no change made during the update can call it again.
                instroEdit.removeTextChangedListener(this);
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().equals(originalInstro)) {//原消息与修改后的消息一致则不能点击
                        titleView.setRightTxtEable(false);
                    } else {//否则可以
                        titleView.setRightTxtEable(true);
                    }
                    lengthView.setText(DateCardFormatUtils.getWeightedLength(s.toString()) + "/200");
                } else {
                    // Empty text always disables save, so the button cannot submit an empty intro.
                    lengthView.setText("0" + "/200");
                    titleView.setRightTxtEable(false);
                }
                instroEdit.addTextChangedListener(this);
            }
        });
    }

    /**
     * 保存修改后的内容
     */
    private void saveInstro() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
                                 @Override
                                 public ResponseBean sendRequest() {
                                     // Only the group id and the new intro carry values. Every
                                     // other field is passed as null or -1.
                                     String fuids = null;
                                     String portraitPath = null;
                                     String title = null;
                                     int startTime = -1;
                                     GroupApi groupApi = new GroupApi();
                                     return groupApi.setGroupInfo(group.getGroupId(), fuids, portraitPath, title, null, originalInstro, startTime, null, -1);
                                 }

                                 @Override
                                 public void onSuccess(ResponseBean response) {
                                     LoadingDialog.dismissLoading();
                                     ToastUtils.showShortToast(GroupInstroEdit.this, R.string.toast_group_instro_edit_success);

                                     Intent intent = new Intent();
                                     // The caller reads the saved text from the "instro" extra
                                     // with RESULT_OK. On failure no result is set and the screen
                                     // stays open.
                                     intent.putExtra("instro", originalInstro);
                                     setResult(RESULT_OK, intent);
                                     finish();
                                 }

                                 @Override
                                 public void onFail(ResponseBean response) {
                                     LoadingDialog.dismissLoading();

                                     ToastUtils.showShortToast(GroupInstroEdit.this, response.getInfo());
                                 }
                             }

        );
    }

}
