/*
 * Declares one callback that passes the WheelView concerned and an int value.
 */
package com.zalvorio.enwepoker.customview;

/**
 * @description 选中接口
 * 
 */
public interface WheelSelectListener {
	void onWheelSelected(WheelView wheel, int value);
}
