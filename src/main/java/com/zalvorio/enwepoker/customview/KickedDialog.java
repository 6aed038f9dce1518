/*
 * Wraps a platform Dialog, built once in the constructor, with a title, a message and two buttons
 * whose texts callers set. The dialog starts non-cancelable, so only a button or
 * setDismissable(true) can close it. Each button dismisses before notifying the optional listener.
 * show opens the dialog only when it is not already visible.
 */
package com.zalvorio.enwepoker.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class KickedDialog {

	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private TextView contentText;
	private TextView leftText;
	private TextView rightText;
	private KickedDialogListener listener;

	public KickedDialog(Context context) {
		this.context = context;
		buildDialog();
	}

	private void buildDialog() {
		dialog = new Dialog(context, R.style.CustomDialog);
		// A transparent window background so that only the inflated layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bekicked_layout, null);
		contentText = (TextView) contentView.findViewById(R.id.txt_dialog_content);
		leftText = (TextView) contentView.findViewById(R.id.txt_dialog_left);
		rightText = (TextView) contentView.findViewById(R.id.txt_dialog_right);
		titleText = (TextView) contentView.findViewById(R.id.txt_dialog_title);
		// Dismiss runs before the callback, so show works again from inside the listener; with no
		// listener the click only closes the dialog.
		leftText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener != null){
					listener.onLeftClick();
				}
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener != null){
					listener.onRightClick();
				}
			}
		});
		dialog.setContentView(contentView);
	}

	public void setLeftText(String text) {
		leftText.setText(text);
	}
	
	public void setRightText(String text) {
		rightText.setText(text);
	}
	
	public void setContentText(String text) {
		contentText.setText(text);
	}
	
	public void setTitleText(String text) {
		titleText.setText(text);
	}
	
	/**
	 * Sets the back key and outside touches together; true lets either one close the dialog
	 * without calling the listener.
	 */
	public void setDismissable(boolean dismissable) {
		dialog.setCancelable(dismissable);
		dialog.setCanceledOnTouchOutside(dismissable);
	}
	
	public void show(){
		if(!dialog.isShowing()){
			dialog.show();
			// The flags are applied to the decor view after each show, so they are set again every
			// time the dialog reopens.
			dialog.getWindow().getDecorView().setSystemUiVisibility(DensityUtils.getSystemUiFlags());
		}
	}
	
	public void setListener(KickedDialogListener mListener){
		this.listener = mListener;
	}
	
	public interface KickedDialogListener{
		public void onLeftClick();
		
		public void onRightClick();
	}

}
