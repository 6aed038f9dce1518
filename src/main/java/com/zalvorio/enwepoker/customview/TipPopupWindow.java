/*
 * Non-focusable popup that shows a tip string over one of two background images; the large one is
 * used only when fontSize is exactly "1".
 */
package com.zalvorio.enwepoker.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

public class TipPopupWindow extends PopupWindow {
	private Context context;
	private View contentView;
	private TextView tipText;
	
	public TipPopupWindow(Activity context,String tipString,String fontSize) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.contentView =  inflater.inflate(R.layout.pop_careear_layout, null);
		this.tipText = (TextView)this.contentView.findViewById(R.id.tip_text);
		// fontSize must not be null, because equals is called on it. Any value other than "1"
		// picks the small background.
		if(fontSize.equals("1")) {
			tipText.setBackgroundResource(R.mipmap.edit_pop_big_bg);
		} else {
			tipText.setBackgroundResource(R.mipmap.edit_pop_small_bg);
		}
		this.setContentView(this.contentView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		// Not focusable, so showing the tip does not take focus from the window beneath it.
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		this.update();
		// The last background set is a colour with zero alpha, so the popup window draws nothing
		// behind the text view.
		this.setBackgroundDrawable(new ColorDrawable(0x000000));
		this.tipText.setText(tipString);
	}
}
