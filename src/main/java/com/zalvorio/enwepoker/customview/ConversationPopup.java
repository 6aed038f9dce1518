/*
 * Drop-down menu with four entries that appears below a given view. Each entry dismisses the popup
 * and then forwards the click to the single listener passed in, which tells the entries apart by
 * view id. toggle opens or closes the menu.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

public class ConversationPopup extends PopupWindow {
	
	private Context context;
	private View contentView;
	private TextView addFriendText;
	private TextView codeScanText;
	private TextView myCodeText;
	private TextView createDiscussText;


	public ConversationPopup(Context context, final View.OnClickListener listener){
		super();
		this.context = context;
		this.contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_pop_conversaction, null);
		setContentView(contentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent background lets the focusable, outside-touchable popup close on an outside
		// touch or the back key.
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.conver_pop_animation);

		addFriendText = (TextView) contentView.findViewById(R.id.txt_add_friend);
		codeScanText = (TextView) contentView.findViewById(R.id.txt_code_scan);
		myCodeText = (TextView) contentView.findViewById(R.id.txt_my_code);
		createDiscussText = (TextView) contentView.findViewById(R.id.txt_create_discuss);
		addFriendText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Dismissing first means the popup is already closed when the shared listener
				// runs.
				dismiss();
				listener.onClick(v);
			}
		});

		codeScanText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});

		myCodeText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});

		createDiscussText.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(v);
			}
		});
	}

	public void toggle(View parent) {
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		if (!isShowing()) {
			// Anchored to the window's top-right, with y set to the parent's bottom edge on
			// screen: a parent at y = 120 with height 80 puts the menu at 200.
			showAtLocation(parent, Gravity.TOP|Gravity.RIGHT, 0, location[1] + parent.getHeight());
		} else {
			dismiss();
		}
	}
}
