/*
 * Full-screen bottom sheet that uses the photo-select layout with the layout's own button texts
 * and opens or closes through toggle. The camera and local buttons both call the caller's listener
 * and leave the popup open, so that listener must tell them apart by view id and dismiss if
 * needed. Cancel, or touches on the top strip, dismiss the popup.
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

/**
 * 选择拍照或者本地图片的popup
 *
 */
public class PhotoSelectPopupAlt extends PopupWindow {

	/**
	 * Only contentView is used after construction, and only by toggle; the buttons are kept from
	 * the inflated layout.
	 */
	private View contentView;
	private Button cameraButton;
	private Button localButton;
	private Button cancelButton;



	public PhotoSelectPopupAlt(Activity iCon, View.OnClickListener clickListener){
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
		cameraButton.setOnClickListener(clickListener);
		localButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Dismisses on any touch event and returns false, leaving the event unconsumed.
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
			// Flags are set on the content view after the popup is shown at the bottom of the
			// anchor's window.
			contentView.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
		} else {
			dismiss();
		}
	}
}
