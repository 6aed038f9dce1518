/*
 * Full-screen bottom sheet with a first button whose text can be changed, an optional second
 * button and a cancel button. Both action buttons share the caller's listener and do not close the
 * popup themselves; cancel and touches on the top area do. The constructor flag sets the second
 * button's visibility, and hideSecondButton can hide it later.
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

public class TwoButtonPopup extends PopupWindow {
	private View contentView;
	private Button firstButton;
	private Button secondButton;
	private Button cancelButton;
	
	

	public TwoButtonPopup(Activity iCon, View.OnClickListener clickListener, String isShowSendMsg){
		super();
		this.contentView = ((LayoutInflater) iCon.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_pop_layout, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.pop_animation);
		
		firstButton = (Button) contentView.findViewById(R.id.btn_first);
		secondButton = (Button) contentView.findViewById(R.id.btn_second);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		
		View view_top = contentView.findViewById(R.id.view_top);
		// Only the exact string "1" shows the second button and any other value hides it; the
		// argument must not be null, because equals is called on it.
		if(isShowSendMsg.equals("1")){
			secondButton.setVisibility(View.VISIBLE);
		}else{
			secondButton.setVisibility(View.GONE);
		}
		firstButton.setOnClickListener(clickListener);
		secondButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		view_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
    }
	
	public void setFirstText(String txt) {
		firstButton.setText(txt);
	}
	
	public void setFirstTextRes(int res) {
		firstButton.setText(res);
	}
	
	public void toggle(View anchor) {
		if (!isShowing()) {
			// Unlike the other bottom popups here, the flags are set before showAtLocation, so
			// they are already on the content view when it first appears.
			contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
			showAtLocation(anchor,Gravity.BOTTOM, 0, 0);
		} else {
			dismiss();
		}
	}
	
	public void hideSecondButton(){
		secondButton.setVisibility(View.GONE);
	}

}
