/*
 * Shows a titleless dialog with a text field, a cancel button and a confirm button. A TextWatcher
 * trims input while it is typed, deleting characters before the cursor until
 * DateCardFormatUtils.getWeightedLength is 6 or less. On confirm the trimmed text must be
 * non-empty and have a byte length of 12 or less before the untrimmed text goes to the registered
 * OnConfirmListener.
 */
package com.zalvorio.enwepoker.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

/**
 * 编辑对话框
 */
public class EditDialogFragment extends DialogFragment {

    private EditText editText;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Optional; with no listener the confirm button still validates but nothing is delivered.
     */
    private OnConfirmListener confirmListener;

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent background lets the custom layout's own shape show, and the title bar is
        // removed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.edit_dialog_layout, container);
        editText = (EditText) view.findViewById(R.id.et_dialog_content);
        leftButton = (TextView) view.findViewById(R.id.txt_dialog_left);
        rightButton = (TextView) view.findViewById(R.id.txt_dialog_right);

        editText.setText("");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialogFragment.this.dismiss();
            }
        });
        addTextWatcher();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses the trimmed text, but onConfirm receives the raw text, so " ab "
                // is checked as "ab" and delivered as " ab ".
                String editTextstr = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(editTextstr)) {
                    if ( DateCardFormatUtils.getByteLength(editTextstr) > 12) {
                        ToastUtils.showShortToast(getActivity(), R.string.edit_group_tag_error);
                    } else if (confirmListener != null) {
                        // The dialog stays open after confirming; only the left button dismisses
                        // it.
                        confirmListener.onConfirm(editText.getText().toString());
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.edittext_dialog_none);
                }
            }
        });
        return view;
    }

    /**
     * 添加输入框监听器
     */
    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself so the setText below does not call it again
                // recursively, and re-adds itself at the end.
                editText.removeTextChangedListener(this);
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // Each pass deletes the character just before the cursor and moves the cursor back
                // one, showing a toast per deleted character, until the weighted length is at most
                // 6.
                while (DateCardFormatUtils.getWeightedLength(s.toString()) > 6) {
                    s.delete(selectionStart-1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                    ToastUtils.showShortToast(getActivity(), R.string.edit_nickname_too_long);
                }
                editText.setText(s);
                // Puts the cursor back where the deletions left it instead of at the start of the
                // reset text.
                editText.setSelection(selectionStart);
                editText.addTextChangedListener(this);
            }
        });
    }

}
