/*
 * A full-screen bottom popup that lets the user pick one of two sex options and passes the chosen
 * button's text to an OnSexSelectedListener. The constructor inflates the layout, sets the window
 * up as focusable with a transparent background, and wires the buttons. toggle then shows or hides
 * it against a parent view. Choosing an option reports its label and then dismisses; the cancel
 * button or a touch on the top area only dismisses.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 性别的popupwindow
 */
public class SexPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    /**
     * Receives the chosen label; it must not be null, because onClick calls it directly whenever
     * either option is tapped.
     */
    private OnSexSelectedListener listener;
    private Button manButton, womanButton, cancelButton;

    public SexPopupWindow(Activity context, OnSexSelectedListener listener) {
        super();
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.edit_sex_pop_layout, null);
        //  设置弹出窗体的View
        setContentView(contentView);
        //   设置弹出窗体的宽
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //   设置弹出窗体的高
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        //   设置弹出窗体可获取焦点
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        //  实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //   设置弹出窗体的背景
        setBackgroundDrawable(dw);
        //  设置弹出窗体动画效果
        setAnimationStyle(R.style.pop_animation);

        manButton = (Button) contentView.findViewById(R.id.btn_select_man);
        womanButton = (Button) contentView.findViewById(R.id.btn_select_woman);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        View topView = contentView.findViewById(R.id.view_top);

        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        // Cancel gets its own listener, so the switch in onClick only has to handle the two
        // options.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Any touch on the view_top area closes the popup; returning false leaves the event
        // unconsumed, so that view's normal touch handling still runs.
        topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    /**
     * If hidden, shows the popup pinned to the bottom of the parent's window with no offset;
     * otherwise dismisses it, so repeated calls alternate. The system UI flags are applied to the
     * content view again on every show.
     */
    public void toggle(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        String str = null;
        switch (v.getId()) {
            case R.id.btn_select_man:
                // The button's displayed text is what gets reported, so the listener receives the
                // visible label rather than a code or an id.
                str = manButton.getText().toString();
                if (str != null) {
                    listener.onSexSelected(str);
                }
                dismiss();
                break;
            case R.id.btn_select_woman:
                str = womanButton.getText().toString();
                if (str != null) {
                    listener.onSexSelected(str);
                }
                dismiss();
                break;
        }
    }

    public interface OnSexSelectedListener {
        void onSexSelected(String str);
    }
}
