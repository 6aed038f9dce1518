/*
 * One callback with a wheel and its old and new values; ChoicePopup implements it.
 */
package com.zalvorio.enwepoker.customview;

public interface WheelScrollListener {

	void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
