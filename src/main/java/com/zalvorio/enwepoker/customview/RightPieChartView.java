/*
 * Draws a filled dark disc with a pink wedge that starts at 12 o'clock and sweeps clockwise in
 * proportion to progress out of maxProgress. Its geometry comes from the screen size read at
 * construction, not from the view's own size. onDraw recomputes the geometry and paints on every
 * pass. setData is the only way to change the value, and it requests a redraw.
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

import com.zalvorio.enwepoker.R;

public class RightPieChartView extends View {
    private Paint circlePaint;
    private Paint arcPaint;
    private int maxProgress = 100;
    private int progress;
    private float centerX;
    private float centerY;
    private float radius;
    private int screenHeight;
    private int screenWidth;
    private final  int labelPadding = 8;
    /**
     * Pixel shift of the disc centre to the right of the screen's horizontal middle.
     */
    private final int centerOffsetX = 260;

    public RightPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Cached once; later rotation or resizing does not update these, and they drive the disc
        // position and size.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }



    /**
     * The wedge sweep is progress/maxProgress*360 degrees from -90 (top). For example, progress 25
     * gives 25/100*360 = 90, ending at 3 o'clock. Progress 0 draws only the disc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1初始化画笔以及绘图的参数
        initDrawing();
        //2画一个圆作为圆盘
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        //3画一个弧作为扇形
        //3.1绘制扇形的范围
        RectF rectf = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        //3.1开始角度
        float startAngle = -90;
        //3.2滑过多少个弧度
        float sweepAngle = (float) progress / maxProgress * 360;
        //3.3画一个弧作为扇形     useCenter 为true 意味着画弧的时候还会画弧的半径   设为false只画弧部分
        canvas.drawArc(rectf, startAngle, sweepAngle, true, arcPaint);

    }

    /**
     * postInvalidate lets this be called from a non-UI thread; the stored value is read on the
     * next onDraw.
     */
    public void setData(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 初始化绘图的参数
     */
    private void  initDrawing() {
        // Integer division happens before the float conversion. On a 1080x1920 screen this gives
        // centerX = 540+260 = 800, centerY = 1920/7 = 274 and radius = 1080/7 = 154.
        centerX = screenWidth/2 + centerOffsetX ;
        centerY = screenHeight/7;
        radius = screenWidth/7;
        /**创建画笔对象(圆盘)**/
        circlePaint = new Paint();
        //消除锯齿
        circlePaint.setAntiAlias(true);
        //填充
        circlePaint.setStyle(Paint.Style.FILL);
        //颜色
        circlePaint.setColor(Color.parseColor("#353535"));

        /**创建画笔对象(扇形)**/
        arcPaint = new Paint();
        //消除锯齿
        arcPaint.setAntiAlias(true);
        //填充
        arcPaint.setStyle(Paint.Style.FILL);
        //颜色
        arcPaint.setColor(getResources().getColor(R.color.pink));
    }


}
