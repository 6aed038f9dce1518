/*
 * Full-screen bottom sheet with an exit button and a cancel button, shown and hidden through
 * toggle. The exit button calls the caller's listener directly and leaves the popup open, so that
 * listener decides whether to dismiss. Cancel, or any touch on the top area, closes the popup.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class ExitPopup extends PopupWindow {
	private View contentView;
	private Button exitButton;
	private Button cancelButton;
	
	

	public ExitPopup(Activity iCon, View.OnClickListener clickListener){
		super();
		this.contentView = ((LayoutInflater) iCon.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_select_exit, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.pop_animation);
		
		exitButton = (Button) contentView.findViewById(R.id.btn_select_exit);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		
		View view_top = contentView.findViewById(R.id.view_top);
		exitButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Any touch event on the area above the buttons dismisses the popup; returning false
		// leaves the event unconsumed.
		view_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
    }
	
	public void toggle(View anchor) {
		if (!isShowing()) {
			showAtLocation(anchor,Gravity.BOTTOM, 0, 0);
			// System UI flags are applied to the content view after the popup is shown.
			contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
		} else {
			dismiss();
		}
	}
}
