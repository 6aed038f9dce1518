/*
 * Draws a horizontal bar with tickCount evenly spaced ticks and one or two round thumbs that rest
 * only on ticks, and lets touch move them. Positions are kept as tick indices; tickX turns an
 * index into a pixel x and nearestTick turns a touch x back into an index, both over the span
 * between barLeft and barRight. After construction, changes from touch or from callers go through
 * setThumbIndices, which clamps the indices, keeps left no greater than right, and calls
 * notifyChanged only when an index actually changes. Subclasses choose single-thumb mode and
 * defaults through the protected constructor.
 */
package com.zalvorio.enwepoker.customview.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalvorio.enwepoker.R;

/**
 * 刻度滑杆：tickCount个等距刻度，左右两个滑块只停在刻度上（左滑块不超过右滑块）。
 * 滑块所在刻度变化时回调OnRangeBarChangeListener。属性见R.styleable.RangeBar
 */
public class RangeBar extends View {

    private static final int BAR_COLOR = 0xFF666666;
    private static final int CONNECT_COLOR = 0xFFD5D092;
    private static final int THUMB_COLOR = 0xFFD5D092;

    /**
     * At least 2, so tickX and nearestTick never divide by zero.
     */
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    /** One thumb only: the right thumb follows the left one and is not drawn. */
    private boolean singleThumb;
    /** 0 = none, 1 = left thumb, 2 = right thumb. */
    private int pressedThumb;

    private float thumbRadius;
    private float barWeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeBarChangeListener onRangeBarChangeListener;

    public interface OnRangeBarChangeListener {
        void onRangeBarChanged(RangeBar rangeBar, int leftPos, int rightPos);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        // Two thumbs over 8 ticks, on indices 0 and 2 unless attributes say otherwise.
        this(context, attrs, defStyle, false, 8, 0, 2);
    }

    protected RangeBar(Context context, AttributeSet attrs, int defStyle, boolean singleThumb,
                       int defaultTickCount, int defaultLeft, int defaultRight) {
        super(context, attrs, defStyle);
        this.singleThumb = singleThumb;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        try {
            // A tick count below 2 in the attributes becomes 2.
            tickCount = Math.max(2, a.getInteger(R.styleable.RangeBar_rb_tickCount, defaultTickCount));
            leftIndex = a.getInteger(R.styleable.RangeBar_rb_leftIndex, defaultLeft);
            // In single-thumb mode the rb_rightIndex attribute is not read.
            rightIndex = singleThumb ? leftIndex : a.getInteger(R.styleable.RangeBar_rb_rightIndex, defaultRight);
        } finally {
            a.recycle();
        }
        // Clamped after the tick count is known; with 8 ticks, left 9 and right 3 both become 7.
        leftIndex = clamp(leftIndex);
        rightIndex = Math.max(leftIndex, clamp(rightIndex));
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        barWeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        onRangeBarChangeListener = listener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setThumbIndices(int left, int right) {
        left = clamp(left);
        right = singleThumb ? left : Math.max(left, clamp(right));
        // The listener is called only when an index changes, so moving within one tick does not
        // repeat the callback.
        if (left != leftIndex || right != rightIndex) {
            leftIndex = left;
            rightIndex = right;
            notifyChanged();
        }
        invalidate();
    }

    private int clamp(int index) {
        // With 8 ticks, -3 becomes 0 and 10 becomes 7.
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    /**
     * Called after a thumb moved to another tick.
     */
    protected void notifyChanged() {
        if (onRangeBarChangeListener != null) {
            onRangeBarChangeListener.onRangeBarChanged(this, leftIndex, rightIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one thumb diameter plus vertical padding; resolveSize keeps the height
        // within the parent's limit.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float barLeft() {
        // The bar is inset by the thumb radius at both ends, so thumbs on the end ticks are drawn
        // fully inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float tickX(int index) {
        // With the bar from 20 to 620 and 7 ticks the step is 100, so index 3 is at 320.
        return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
    }

    private int nearestTick(float x) {
        float length = barRight() - barLeft();
        // Before layout the width is 0 and the length comes out negative, so every touch maps to
        // tick 0.
        if (length <= 0) {
            return 0;
        }
        // On the same 20 to 620 bar with 7 ticks, x = 275 gives 255 * 6 / 600 = 2.55, which rounds
        // to tick 3.
        return clamp(Math.round((x - barLeft()) * (tickCount - 1) / length));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(barWeight);
        paint.setColor(BAR_COLOR);
        canvas.drawLine(barLeft(), cy, barRight(), cy, paint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            // Each tick mark reaches half a thumb radius above and below the bar.
            canvas.drawLine(x, cy - thumbRadius / 2, x, cy + thumbRadius / 2, paint);
        }
        paint.setColor(CONNECT_COLOR);
        // A single thumb is filled from the bar's start up to the thumb; two thumbs are filled
        // between them.
        float start = singleThumb ? barLeft() : tickX(leftIndex);
        canvas.drawLine(start, cy, tickX(rightIndex), cy, paint);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(tickX(leftIndex), cy, thumbRadius, paint);
        if (!singleThumb) {
            canvas.drawCircle(tickX(rightIndex), cy, thumbRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is the one that moves; a tap on the bar jumps it
                // there.
                if (singleThumb || Math.abs(x - tickX(leftIndex)) <= Math.abs(x - tickX(rightIndex))
                        && !(leftIndex == rightIndex && x > tickX(rightIndex))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied as well, so a tap without any move still moves the
                // thumb.
                moveThumb(x);
                pressedThumb = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }
        return false;
    }

    private void moveThumb(float x) {
        int tick = nearestTick(x);
        if (pressedThumb == 1) {
            // The left thumb stops at the right one: with the right thumb on 4, dragging the left
            // thumb to 6 leaves it on 4; in single-thumb mode the right index follows it.
            setThumbIndices(Math.min(tick, singleThumb ? tick : rightIndex), rightIndex);
        } else if (pressedThumb == 2) {
            // The right thumb cannot go below the left one.
            setThumbIndices(leftIndex, Math.max(tick, leftIndex));
        }
    }
}
