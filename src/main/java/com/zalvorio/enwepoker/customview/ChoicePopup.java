/*
 * Chooser that shows a string array on a WheelView and reports the chosen entry. Callers pass
 * items with setItems and then call setupWheel, which installs the adapter and resets the
 * selection to the first entry. As the wheel moves, onWheelChanged keeps selectedIndex and
 * selectedValue in step. The cancel and confirm texts call the ChoiceListener, and confirm passes
 * the last tracked value and index.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.ChoiceAdapter;
import com.zalvorio.enwepoker.utils.DensityUtils;

public class ChoicePopup extends PopupWindow implements View.OnClickListener, WheelScrollListener {

	private Context context;
	WheelView wheelView;
	TextView confirmText;
	TextView cancelText;

	/**
	 * Starts with one empty entry so setupWheel can read items[0] even before setItems is called;
	 * an empty array set later would make that read throw.
	 */
	private String[] items = new String[] { "" };
	private String selectedValue;
	private int selectedIndex;
	
    /**
     * Must be set before either text is tapped, because onClick calls it without a null check.
     */
    ChoiceListener listener;

	public ChoicePopup(Context context) {
		super();
		this.context = context;
		View parent = LayoutInflater.from(context).inflate(R.layout.choice_pop_layout, null);
		cancelText = (TextView) parent.findViewById(R.id.cancel_text);
		confirmText = (TextView) parent.findViewById(R.id.confirm_text);
		wheelView = (WheelView) parent.findViewById(R.id.choice_wheel_view);
		cancelText.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		setContentView(parent);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		parent.setSystemUiVisibility(DensityUtils.getSystemUiFlags());
		
		wheelView.addScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_text:
			listener.onCancel();
			break;

		case R.id.confirm_text:
			listener.onConfirm(selectedValue, selectedIndex);
			break;
		}
	}
	
	public void setupWheel(){
		// 为滚轮设置适配器
		wheelView.setViewAdapter(new ChoiceAdapter<String>(context, items));
		// 滚轮设置激活项
		wheelView.setCurrentItem(0);
		// 滚轮设置显示的条数
		wheelView.setVisibleItems(7);
		// Matches setCurrentItem(0) above, so a confirm with no scrolling returns the first item.
		selectedValue = items[0];
	}
	
	public void setItems(String[] items){
		this.items = items;
	}
	
	public void setListener(ChoiceListener listener){
		this.listener = listener;
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		if(wheel == wheelView){
			// Indexes items with the wheel's current item, not newValue, so setupWheel must run
			// again after setItems to keep the adapter and the array the same.
			selectedIndex = wheelView.getCurrentItem();
			selectedValue = items[selectedIndex];
		}
	}
	
	public static interface ChoiceListener{
		public void onConfirm(String selectedText, int index);
		
		public void onCancel();
	}

}
