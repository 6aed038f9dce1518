package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvorio.enwepoker.model.ScaleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼状图：每个ScaleConfig是一块扇形，getScaleX()为所占百分比，getIndex()为颜色
 */
public class PieChartView extends View {

    // 起始绘画的角度
    private static final float START_ANGLE = -90;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<ScaleConfig> items = new ArrayList<ScaleConfig>();

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is copied, so a caller that adds a slice and passes the list again redraws with
     * every slice so far.
     */
    public void setData(List<ScaleConfig> data) {
        items = data == null ? new ArrayList<ScaleConfig>() : new ArrayList<ScaleConfig>(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // Slices follow each other clockwise from 12 o'clock; a percentage of 100 is a full turn.
        float start = START_ANGLE;
        for (ScaleConfig item : items) {
            float sweep = item.getScaleX() * 360f / 100f;
            arcPaint.setColor(item.getIndex());
            canvas.drawArc(oval, start, sweep, true, arcPaint);
            start += sweep;
        }
    }
}
