/*
 * Wraps a Dialog with a title, a message and one confirm button, for notices that may need a
 * callback when acknowledged. The constructor builds the whole dialog at once, so setContent,
 * setCancelable and setConfirmListener work before or after show. By default neither the back key
 * nor an outside touch closes it; only the button does.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 单个按钮的自定义对话框
 */

public class SingleButtonDialog {
    private Context context;
    private Dialog dialog;
    private TextView contentText, titleText, rightButton;
    private SingleButtonDialog.OnConfirmListener confirmListener;

    public SingleButtonDialog(Context context) {
        this.context = context;
        setupDialog();
    }

    private void setupDialog(){
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView below, which Android enforces by
        // throwing otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_btn_layout, null);
        contentText = (TextView) view.findViewById(R.id.txt_dialog_content);
        rightButton = (TextView) view.findViewById(R.id.txt_dialog_right);
        titleText = (TextView) view.findViewById(R.id.txt_dialog_title);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls the listener if one is set, so onConfirm runs
                // with the dialog already closed. With no listener the button only closes it.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        dialog.setContentView(view);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * Sets back-key and outside-touch cancelling together, so the two can't be set to different
     * values through this class.
     */
    public void setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
    }

    public void show() {
        // Showing an already visible dialog is ignored. The system UI flags are applied to the
        // decor view again on every show.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(DensityUtils.getSystemUiFlags());
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(SingleButtonDialog.OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
