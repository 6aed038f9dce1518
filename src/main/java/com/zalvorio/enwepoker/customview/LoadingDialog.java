/*
 * Single shared loading dialog driven by the static showLoading and dismissLoading. create builds
 * the dialog only when none exists and records the activity it was built for. The dismiss listener
 * and dismissLoading both clear the static reference, so the next showLoading builds a new dialog.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvorio.enwepoker.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog instance = null;
	private static Activity activity = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	private static LoadingDialog create(Activity iAct) {
		// An existing instance is returned unchanged, so a second showLoading with another
		// activity keeps the first activity.
		if (instance == null) {
			activity = iAct;
			// Construction errors are swallowed; if the constructor itself fails, instance stays
			// null and showLoading shows nothing.
			try {
				instance = new LoadingDialog(iAct, R.style.CustomProgressDialog);
				instance.setContentView(R.layout.customprogressdialog);
				instance.setCancelable(false);

				WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
				lp.gravity = Gravity.CENTER;

				instance.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						instance = null;
					}
				});
			} catch (Exception e) {
			}
		}
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the frame animation on every focus change, whether focus is gained or lost.
		if (instance != null) {
			ImageView imageView = (ImageView) instance.findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();
		}
	}

	public static void dismissLoading() {
		// The dialog is not dismissed while the recorded activity is finishing, but the instance is cleared either way.
		if (instance != null && instance.isShowing() && activity != null && !activity.isFinishing()) {
			instance.dismiss();
		}
		instance = null;
		activity = null;
	}

	public static void showLoading(Activity iAct) {
		instance = create(iAct);
		if (instance != null){
			instance.show();
		}
	}
}
