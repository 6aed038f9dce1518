/*
 * Wraps a Dialog with a message and two image buttons: the right one confirms and the left one
 * only closes the dialog. The dialog is built completely in the constructor, so setContent and
 * setConfirmListener work before or after show. The back key closes it without calling the
 * listener, while outside touches are ignored.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class TwoButtonDialog {
    private Context context;
    private Dialog dialog;
    private TextView contentText;
    private ImageView leftButton, rightButton;
    private TwoButtonDialog.OnConfirmListener confirmListener;

    public TwoButtonDialog(Context context) {
        this.context = context;
        setupDialog();
    }

    private void setupDialog(){
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView below, which Android enforces by
        // throwing otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back closes the dialog, but an outside touch doesn't, and neither one calls onConfirm.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_twice_btn_layout, null);
        contentText = (TextView) view.findViewById(R.id.txt_dialog_content);
        leftButton = (ImageView) view.findViewById(R.id.txt_dialog_left);
        rightButton = (ImageView) view.findViewById(R.id.txt_dialog_right);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so onConfirm runs with the dialog already closed.
                // Without a listener the button just closes the dialog.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void show() {
        // A second show while the dialog is visible is ignored. The system UI flags are applied to
        // the decor view again on each show.
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(DensityUtils.getSystemUiFlags());
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(TwoButtonDialog.OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
