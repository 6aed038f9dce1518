/*
 * A themed Dialog with one tip message and an OK button that cancels it. setTipText works both
 * before and after the dialog is first shown.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

/**
 * 公共提示框
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    private Button okButton;
    private TextView tipText;
    private String pendingTip;

    public TipDialog(Context context) {
        super(context, R.style.ThemeIOSDialog);
    }

    /**
     * The views only exist once onCreate runs on first show. Text set earlier through setTipText
     * is kept and applied here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog显示的View
        this.setContentView(R.layout.tip_dialog_layout);

        okButton = (Button)findViewById(R.id.btn_ok);
        tipText = (TextView)findViewById(R.id.tip_text);
        if (pendingTip != null) {
            tipText.setText(pendingTip);
        }
        okButton.setOnClickListener(this);
    }

    /**
     * Always stores the text so a later onCreate can apply it, and also updates the view at once
     * if it already exists.
     */
    public void setTipText(String tip) {
        pendingTip = tip;
        if (tipText != null) {
            tipText.setText(tip);
        }
    }

    /**
     * Calls cancel() rather than dismiss(), so any cancel listener set on the dialog runs as it
     * closes.
     */
    public void onClick(View v) {
        cancel();
    }
}
