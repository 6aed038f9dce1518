/*
 * Base class for dialogs that cannot be cancelled with back or outside taps, use a fixed window
 * animation, and can size themselves in dp centred in the window. Subclasses implement
 * onDismissed, which runs on every dismiss while the dialog is still showing.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.config.TApplication;

public abstract class CenterDialog extends Dialog {


	private Object tag;
	private int dialogType = -1;

	public CenterDialog(Context context, int dialogTheme) {
		super(context, dialogTheme);
		this.initWindow();
	}

	public CenterDialog(Context context) {
		this(context, R.style.BaseDialog);
	}

	private void initWindow() {
		this.setCancelable(false);

		Window window = this.getWindow();

		window.setWindowAnimations(R.style.DialogAnimation);
	}

	protected float getDensity() {
		return TApplication.appContext.getResources().getDisplayMetrics().density;
	}

	protected void setContentViewWithSize(int resID, int width, int height) {
		Window window = this.getWindow();
		
		window.setContentView(resID);


		WindowManager.LayoutParams params = window.getAttributes();
		float density = this.getDensity();

		// Sizes are given in dp, multiplied by the screen density and truncated to int: 300 at
		// density 2.75 gives 825 px.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);
	}

	@Override
	public void dismiss() {
		this.onDismissed();
		super.dismiss();
	}

	public abstract void onDismissed();

	public Object getTag() {
		return tag;
	}

	/**
	 * Holds any caller-supplied object; this class never reads it itself.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
