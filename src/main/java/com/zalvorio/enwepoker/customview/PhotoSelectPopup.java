/*
 * Full-screen bottom sheet built on the photo-select layout, with its first two buttons given the
 * texts and colours set at the end of the constructor. Both buttons call the caller's listener
 * without closing the popup, so the listener tells them apart by view id and handles dismissal.
 * Cancel, or touches on the top area, close the popup, and toggle shows it at the bottom or
 * dismisses it.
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

public class PhotoSelectPopup extends PopupWindow {
	
	private View contentView;
	private Button cameraButton;
	private Button localButton;
	private Button cancelButton;
	
	

	public PhotoSelectPopup(Activity iCon, View.OnClickListener clickListener){
		super();
		this.contentView = ((LayoutInflater) iCon.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_select_photo_pop_layout, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.pop_animation);
		
		cameraButton = (Button) contentView.findViewById(R.id.btn_select_take_camera);
		localButton = (Button) contentView.findViewById(R.id.btn_select_local);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		
		View view_top = contentView.findViewById(R.id.view_top);
		// One listener serves both buttons; the views keep the layout ids btn_select_take_camera
		// and btn_select_local whatever text is set below.
		cameraButton.setOnClickListener(clickListener);
		localButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Any touch on the area above the buttons closes the popup; returning false leaves the
		// event unconsumed.
		view_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});


		// These calls run after the listeners are set and replace the layout's texts and colours.
		cameraButton.setText(R.string.detail_delete_friend_btn);
		cameraButton.setTextColor(iCon.getResources().getColor(R.color.friend_tab_line));
		
		localButton.setText(R.string.detail_friend_modify_mark_btn);
		localButton.setTextColor(iCon.getResources().getColor(R.color.create_group_dialog_tag));
	}
	
	public void toggle(View anchor) {
		if (!isShowing()) {
			showAtLocation(anchor,Gravity.BOTTOM, 0, 0);
			contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
		} else {
			dismiss();
		}
	}

}
