/*
 * Edits a personal signature, pre-filled from the intent extra "sign". afterTextChanged trims
 * typing back to a weighted length of 30 and updates a byte-length counter. The first text change
 * enables the save button. Saving checks that the text is non-empty and at most 60 bytes, sends it
 * to the server in the background, broadcasts the stored value and closes the screen.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 修改个性签名的Activty  
 *
 */
public class SignActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
	private TextView saveButton;
	private LinearLayout arrowLayout;
	private TextView numberText;
	private EditText inputEdit;
	/**
	 * Set in beforeTextChanged to the text as it was before each change.
	 */
	private CharSequence lastText;
	private int lastStart=0;
	private int lastEnd=0;

	@Override
	protected int getLayoutId() {
		return R.layout.sign_layout;
	}

	@Override
	protected void initViews() {
		saveButton=(TextView) findViewById(R.id.sign_save_text);
		arrowLayout=(LinearLayout) findViewById(R.id.sign_arrow_ll);
		numberText=(TextView) findViewById(R.id.sign_number_text);
		inputEdit=(EditText) findViewById(R.id.save_edit);
	}

	@Override
	protected void initTitle() {
		// Stays disabled until onTextChanged enables it, so saving is possible only after an edit.
		saveButton.setEnabled(false);
	}

	@Override
	protected void initData() {
		String sign=getIntent().getStringExtra("sign");
		if(sign!=null){
			inputEdit.setText(sign);
			// Puts the cursor at the end. The counter shows byte length from getByteLength, not
			// the character count.
			inputEdit.setSelection(sign.length());
			numberText.setText(""+DateCardFormatUtils.getByteLength(sign.toString()));//字符长度
		}
	}

	@Override
	protected void initListeners() {
		saveButton.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		addInputWatcher();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_arrow_ll:
			finish();
			break;
		case R.id.sign_save_text:
			submitSign(inputEdit);
			break;
		}
	}
	private void submitSign(EditText editText) {
		// The trimmed text is used for both checks and for the request, so whitespace only counts
		// as empty.
		final String sign = inputEdit.getText().toString().trim();
		final String length = numberText.getText().toString().trim();
		if(sign.equals("")){
			ToastUtils.showLongToast(SignActivity.this, R.string.edit_content_none);
			return;
		}else {
			// An empty text or one over 60 bytes shows a toast and returns before any request.
			if(DateCardFormatUtils.getByteLength(sign)>60){
				ToastUtils.showLongToast(SignActivity.this, R.string.edit_content_too_long);
				return;
			}else if(sign.equals("")){
				ToastUtils.showLongToast(SignActivity.this, R.string.edit_content_none);
			}
		}
		
		LoadingDialog.showLoading(SignActivity.this);
		TaskExecutor.execute(new BaseRequestTask() {
			
			@Override
			public ResponseBean sendRequest() {
				// Only the sign argument is set, and the other three fields are passed as null.
				return new ServerApi().updateBaseInfo(null, null, sign, null);
		
			}
			
			@Override
			public void onSuccess(ResponseBean res) {
				LoadingDialog.dismissLoading();
				NickInfoResult userInfo=(NickInfoResult) res.getObject();
				
				//更新自己中修改的个性签名
				String sign=userInfo.getSign();
				Intent intent=new Intent("com.qf.cpfans.modity_sign");
				intent.putExtra("sign", sign);
				sendBroadcast(intent);
				
				SignActivity.this.finish();
			}
			
			@Override
			public void onFail(ResponseBean res) {
				LoadingDialog.dismissLoading();
				// On failure the server's info text is shown and the screen stays open with the
				// input kept.
				ToastUtils.showShortToast(SignActivity.this, res.getInfo());
			}
		});
		
	}

	//监听输入框是否有改变
		private void addInputWatcher() {
			inputEdit.addTextChangedListener(SignActivity.this);
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			int selectionStart =inputEdit.getSelectionStart();
			int selectionEnd = inputEdit.getSelectionEnd();
			// The watcher is removed while editing so that delete and setText do not call
			// afterTextChanged again.
			inputEdit.removeTextChangedListener(this);
			// Each pass deletes the character just before the cursor and moves the cursor back
			// one. If each character weighs one, a 31st character typed at position 31 removes the
			// range 30–31, the cursor goes to 30 and the loop stops.
			while(DateCardFormatUtils.getWeightedLength(s.toString())>30){ 
			    s.delete(selectionStart-1, selectionEnd);
			    selectionStart--;
			    selectionEnd--;
    			ToastUtils.showShortToast(SignActivity.this, R.string.edit_nickname_too_long);
			}
			// setText resets the selection, so the adjusted cursor is put back afterward and the
			// counter is recomputed.
			inputEdit.setText(s);
			inputEdit.setSelection(selectionStart);
			numberText.setText(""+DateCardFormatUtils.getByteLength(s.toString()));//字符长度
			inputEdit.addTextChangedListener(this); 

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastText = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any text change enables saving and switches the button to its active color.
			saveButton.setEnabled(true);
			saveButton.setTextColor(getResources().getColor(R.color.item_main_head_color));
		}

}
