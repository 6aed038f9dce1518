/*
 * Draws a switch entirely in onDraw rather than from a drawable. onMeasure asks for 50 by 30 dp
 * plus padding, the track fills the padded area, and the thumb sits at the end that matches the
 * checked state. CompoundButton's own click handling toggles the state, which is why the
 * constructor makes the view clickable. The class keeps its own copy of the listener so
 * setCheckedImmediatelyNoEvent can detach it and reattach it around a silent change.
 */
package com.zalvorio.enwepoker.customview.switvhbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道加圆形滑块，开启时滑块在右、轨道为绿色；点击切换状态
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFCCCCCC;
    private static final int THUMB_COLOR = 0xFFFFFFFF;

    private OnCheckedChangeListener checkedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // CompoundButton offers no getter for its listener, so this copy is what the silent setter
        // restores.
        checkedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without calling the OnCheckedChangeListener, e.g. when showing a saved value.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Reattaches the listener last passed to setOnCheckedChangeListener, or null if none was
        // ever set.
        super.setOnCheckedChangeListener(checkedListener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize uses the spec size for EXACTLY, the smaller of the two for AT_MOST, and the
        // desired size for UNSPECIFIED. For example, at density 2 the view asks for 100 by 60 px
        // plus padding.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // If the padding leaves zero or negative space, nothing is drawn.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        // Half the height makes both track ends semicircles and is also the thumb's outer radius.
        // For example, a track 60 px high gives radius 30, and a thumb of radius 26 after the 4 px
        // inset.
        float radius = height / 2f;
        rect.set(left, top, right, bottom);
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = height / 15f;
        // The thumb's centre sits one radius in from the track end, so the thumb lines up with
        // that end's curve.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
