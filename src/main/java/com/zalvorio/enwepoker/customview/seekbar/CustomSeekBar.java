/*
 * A RangeBar in single-thumb mode with 5 ticks and the thumb on the first tick unless layout
 * attributes say otherwise, reporting each tick change to its own listener type.
 */
package com.zalvorio.enwepoker.customview.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 单滑块的刻度滑杆：即只有左滑块的RangeBar，rightPos与leftPos相同。属性见R.styleable.RangeBar
 */
public class CustomSeekBar extends RangeBar {

    private OnRangeBarChangeListener onSeekBarChangeListener;

    public interface OnRangeBarChangeListener {
        void onRangeBarChanged(CustomSeekBar seekBar, int leftPos, int rightPos);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        // The last argument, the default right index, is ignored in single-thumb mode because the
        // right index copies the left one.
        super(context, attrs, defStyle, true, 5, 0, 0);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        onSeekBarChangeListener = listener;
    }

    @Override
    protected void notifyChanged() {
        // The super call still reaches any listener set through RangeBar's own setter, so both
        // listeners can be called for one change.
        super.notifyChanged();
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onRangeBarChanged(this, getLeftIndex(), getRightIndex());
        }
    }
}
