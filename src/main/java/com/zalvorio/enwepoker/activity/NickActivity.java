/*
 * Edits the user's nickname and saves it to the server. initData fills the input from the
 * "nickName" intent extra. Only when that extra is present does it attach lengthWatcher, which
 * trims text at the cursor and refreshes the "n/10" counter. The activity's own TextWatcher
 * enables the save button on any change. Saving trims the input and rejects an empty value, then
 * sends updateBaseInfo through TaskExecutor. On success it updates the in-memory user, the
 * "game_roomname_default" preference and the cached "userinfo" JSON, broadcasts the new name and
 * finishes.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NickActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {

    private LinearLayout arrowLayout;
    private TextView saveText;
    private TextView numberText;
    private ClearEditText nickEdit;
    private ServerApi userInfoRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_nick_layout;
    }

    @Override
    protected void initViews() {
        arrowLayout = (LinearLayout) findViewById(R.id.nick_arrow_ll);
        saveText = (TextView) findViewById(R.id.save_text);
        numberText = (TextView) findViewById(R.id.number_text);
        nickEdit = (ClearEditText) findViewById(R.id.nick_name_edit);
    }

    @Override
    protected void initTitle() {
        userInfoRequest = new ServerApi();
        // Save stays disabled until onTextChanged sees the first edit, and this line needs
        // saveText already looked up by initViews.
        saveText.setEnabled(false);
    }

    @Override
    protected void initData() {
        // Without this extra the field starts empty, no lengthWatcher is attached and the counter
        // is left as the layout set it.
        String nickName = getIntent().getStringExtra("nickName");
        if (nickName != null) {
            nickEdit.setText(nickName);
            nickEdit.addTextChangedListener(lengthWatcher);
            // Places the cursor after the seeded text, e.g. at 4 for a four-character name, so
            // typing and trimming start from the end.
            nickEdit.setSelection(nickEdit.length());
            DateCardFormatUtils.getByteLength(nickName);
            // The counter shows getByteLength of the name over a fixed 10.
            numberText.setText(DateCardFormatUtils.getByteLength(nickName) + "/10");
        }
    }

    @Override
    protected void initListeners() {
        arrowLayout.setOnClickListener(this);
        nickEdit.addTextChangedListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nick_arrow_ll:
                finish();
                break;
            case R.id.save_text:
                saveNickName();
                break;
        }
    }

    private void saveNickName() {
        final String nickName = nickEdit.getText().toString().trim();
        if (nickName.equals("")) {  //判断如果昵称为空
            ToastUtils.showLongToast(this,R.string.edit_nickname_none);
        } else {  //昵称不为空
            LoadingDialog.showLoading(this);
            TaskExecutor.execute(new BaseRequestTask() {
                @Override
                public ResponseBean sendRequest() {
                    // Only the nickname is sent, and the other three fields are passed as null.
                    return new ServerApi().updateBaseInfo(nickName,null,null,null);
                }

                @Override
                public void onSuccess(ResponseBean result) {
                    LoadingDialog.dismissLoading();
                    // The in-memory nickname must be set first, because updateLocalUserInfo copies
                    // it from TApplication into the cached JSON.
                    TApplication.getUserInfo().setNickname(nickName);
                    PreferenceHelper.getInstance().putString("game_roomname_default",nickName);
                    updateLocalUserInfo();
                    // The broadcast carries the nickname from the server's NickInfoResult, not the
                    // local input.
                    String name_new =((NickInfoResult) result.getObject()).getNickname();
                    Intent intent = new Intent("com.qf.cpfans.modity_nickname");
                    intent.putExtra("nick_name",name_new);
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onFail(ResponseBean result) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showShortToast(NickActivity.this,result.getInfo());
                }
            });
        }
    }

    /**
     * 每次保存成功后本地保存的用户信息
     */
    private void updateLocalUserInfo() {
        // An empty cache gives "", which JSONObject rejects with a JSONException that is caught,
        // so nothing is written back.
        String userObj = PreferenceHelper.getInstance().getString("userinfo", "");
        try {
            JSONObject obj = new JSONObject(userObj);
            // Only the nested "baseinfo" object is changed, and the rest of the cached JSON is
            // written back as it was.
            JSONObject info = obj.optJSONObject("baseinfo");
            info.remove("nickname");
            info.put("nickname", TApplication.getUserInfo().getNickname());
            PreferenceHelper.getInstance().putString("userinfo",obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, including the setText inside lengthWatcher, so any edit enables
        // save and recolors it.
        saveText.setEnabled(true);
        saveText.setTextColor(getResources().getColor(R.color.item_main_head_color));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Caps the nickname length. After each change it deletes characters before the cursor until
     * getWeightedLength is at most 5, then rewrites the text, counter and cursor.
     */
    public TextWatcher lengthWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = nickEdit.getSelectionStart();
            selectionEnd = nickEdit.getSelectionEnd();
            // Detaching itself first keeps the deletions and the setText below from re-entering
            // this method.
            nickEdit.removeTextChangedListener(lengthWatcher);
            // With a collapsed cursor, each pass removes one character before it. A cursor at 7
            // deletes index 6 and moves to 6, and this repeats while the weighted length exceeds 5
            // and the cursor is above 0. A toast is shown on each pass.
            while (selectionStart > 0 && DateCardFormatUtils.getWeightedLength(
                    (CharSequence) s.toString()) > 5) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
                ToastUtils.showShortToast(NickActivity.this,R.string.edit_nickname_too_long);
            }
            // setText moves the cursor, so it is restored to the adjusted selectionStart
            // afterwards.
            nickEdit.setText(s);
            numberText.setText((DateCardFormatUtils.
                    getByteLength(s.toString())) + "/10");
            nickEdit.setSelection(selectionStart);
            // Reattached last so that later edits are checked again.
            nickEdit.addTextChangedListener(lengthWatcher);
        }
    };

}
