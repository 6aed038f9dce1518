/*
 * Draws a grey disc with a cyan sector that starts at 12 o'clock and sweeps value/max of a full
 * turn. setData stores the value and requests a redraw.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 饼形图
 */
public class    LeftPieChartView extends View {

    private int height;
    private int width;
    private float centerX;
    private float centerY;
    private float radius;
    private int value;

    private int max = 100;

    private Paint bgPaint;
    private Paint arcPaint;

    public LeftPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Position and size come from the screen's pixel size, not from the view's own bounds.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;
    }

    public void setData( int value) {
        this.value = value;
        // postInvalidate lets callers off the UI thread request the redraw.
        postInvalidate();
    }

    private void initPaints() {

        // These are integer divisions, so a 1080x1920 screen gives a centre of (266, 274) and a
        // radius of 154.
        centerX = width / 5+50;
        centerY = height/7;
        radius = width/7;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#353535"));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.parseColor("#40E0D0"));//青色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints and geometry are rebuilt on every draw.
        initPaints();

        canvas.drawCircle(centerX, centerY, radius, bgPaint);

        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        // Sweeps clockwise from -90 degrees. For example, value 25 of 100 gives 90 degrees, a
        // quarter turn.
        canvas.drawArc(rectF, -90, (float) value / max * 360, true, arcPaint);
    }


}
