/*
 * Declares two callbacks, each given the WheelView, for scroll start and end.
 */
package com.zalvorio.enwepoker.customview;

public interface WheelChangeListener {

	void onScrollStarted(WheelView wheel);

	void onScrollEnded(WheelView wheel);
}
