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

    public TipDialog(Context context) {
        super(context, R.style.ThemeIOSDialog);
    }

    /**
     * The views only exist once onCreate runs on first show. Calling setTipText earlier fails
     * because tipText is still null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置dialog显示的View
        this.setContentView(R.layout.tip_dialog_layout);

        okButton = (Button)findViewById(R.id.btn_ok);
        tipText = (TextView)findViewById(R.id.tip_text);
        okButton.setOnClickListener(this);
    }

    public void setTipText(String tip) {
        tipText.setText(tip);
    }

    /**
     * OK cancels rather than dismisses, so any cancel listener fires.
     */
    public void onClick(View v) {
        cancel();
    }
}
