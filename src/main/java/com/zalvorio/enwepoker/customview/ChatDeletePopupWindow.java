/*
 * Popup offering delete and paste actions for a chat item. Both actions use one caller-supplied
 * click listener, which must tell them apart by view id. toggle shows the popup above an anchor
 * view, or dismisses it if it is already showing.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class ChatDeletePopupWindow extends PopupWindow{
	private View contentView;
	private TextView deleteText;
	private TextView pasteText;
	private int yOffset;
	
	public ChatDeletePopupWindow(Context context,View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.chat_delete_pop_layouy, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent background drawable lets outside touches dismiss the popup without drawing
		// any backdrop.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		this.deleteText = (TextView)this.contentView.findViewById(R.id.txt_chat_delete);
		this.pasteText = (TextView)this.contentView.findViewById(R.id.txt_chat_paste);
		this.deleteText.setOnClickListener(listener);
		this.pasteText.setOnClickListener(listener);
		this.yOffset = DensityUtils.dp2px(context, 39.0F);
	}
	
	public void hidePaste() {
		this.pasteText.setVisibility(View.GONE);
	}
	
	public void toggle(View anchor) {
		int location[] = new int[2];
		anchor.getLocationInWindow(location);
		int height = anchor.getHeight();
		int width = anchor.getWidth();
		if(!this.isShowing()) {
			// showAsDropDown would place the popup below the anchor, so shifting it up by the
			// anchor height plus 39 dp puts it above. At density 2 with a 100 px anchor, the y
			// offset is -100 - 78 = -178.
			showAsDropDown(anchor, 0, -height - this.yOffset);
		} else {
			this.dismiss();
		}
	}
}
