/*
 * Draws a circular progress chart: a dark disc under a smaller inner disc that leaves a ring, a
 * pie wedge from 12 o'clock that grows in 3-degree steps up to the set percentage, and a centred
 * label. setProgressValue supplies the label and must come before setProgress, which derives the
 * target angle, restarts the sweep and posts a redraw. onDraw then keeps posting redraws until the
 * sweep passes the target.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 自定义饼状图View：外圆环、内圆、按进度以动画方式逐步扫过的弧形区域和中心文字
 */

public class CustomPieChartView extends View {

    // 起始绘画的角度
    private int startAngle = -90;
    // 目标扫过的角度
    private int targetSweep;
    // 每次更新的扫过的角度
    private int sweepStep = 3;
    // 当前扫过的弧度
    private int currentSweep = 0;

    // 圆的半径
    private int radius;

    // 圆心的坐标
    private int centerX, centerY;
    // 圆环的宽度
    private int ringWidth = 0;

    // 文字内容比例值
    private String progressValue;
    // 文本内容
    private String progressText;

    // 外圆的部分
    private Paint outerPaint;
    // 内圆的Paint
    private Paint innerPaint;
    // 内部文字
    private Paint textPaint;
    // 扫过弧度的paint
    private Paint arcPaint;
    private Context context;

    public String getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(String progressValue) {
        this.progressValue = progressValue;
    }

    public void setArcColor(String arcColor) {
        arcPaint.setColor(Color.parseColor(arcColor));
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Percent to degrees, truncated: 75 gives 270, and 33 gives 118.
        targetSweep = (int) (progress / 100.0 * 360);

        // replace is called on progressValue, so setProgressValue must have been called first; the
        // copy without "%" is used only to measure text width.
        progressText = progressValue.replace("%", "");
        currentSweep = 0;
        postInvalidate();
    }

    public CustomPieChartView(Context context) {
        super(context);
        // The context is stored before initPaints because the dp conversion there uses it.
        this.context = context;
        initPaints();
    }

    public CustomPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Paints are created by every constructor.
        initPaints();
    }

    public CustomPieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // 初始化圆环的颜色
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(Color.parseColor("#2b2b2b"));
        // The visible ring width is the gap between the outer disc and the inner disc, which is
        // drawn with radius minus this value.
        ringWidth = DensityUtils.dp2px(context, 5.0f);
        outerPaint.setStrokeWidth(ringWidth);

        // 进度的颜色
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.parseColor("#40E0D0"));

        // 初始化内圆部分
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.parseColor("#353535"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(50);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 坐标中心
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // The radius is half the width, so the discs fit a view that is square or taller than it
        // is wide.
        radius = getWidth() / 2;
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // 绘制外部扇形的圆的环
        canvas.drawCircle(centerX, centerY, radius, outerPaint);

        // 绘制内部圆
        canvas.drawCircle(centerX, centerY, radius - ringWidth, innerPaint);

        // 扫过弧形区域
        RectF arcRectf = new RectF(0, 0, getWidth(), getHeight());
        if (targetSweep == 0) {

        } else {
            // Each frame draws the current sweep and adds 3 while the sweep is not past the
            // target; with a target of 270, frames draw 0, 3, … 270 and the wedge settles at 273.
            // The wedge spans the whole view bounds and includes the centre, so it covers both the
            // ring and the inner disc.
            if (currentSweep <= targetSweep) {
                canvas.drawArc(arcRectf, startAngle, currentSweep, true,
                        arcPaint);
                currentSweep += sweepStep;
                postInvalidate();
            } else {
                canvas.drawArc(arcRectf, startAngle, currentSweep, true,
                        arcPaint);
            }

        }
        if (!TextUtils.isEmpty(progressValue) && !TextUtils.isEmpty(progressText)) {
            // The label is centred horizontally on the width of the text without "%", and its
            // baseline comes from the font metrics so that it sits around the vertical centre.
            canvas.drawText(progressValue, getWidth() / 2
                            - textPaint.measureText(String.valueOf(progressText))
                            / 2,
                    getHeight() / 2 - fontMetrics.descent
                            + (fontMetrics.bottom - fontMetrics.top) / 2,
                    textPaint);
        }
    }
}
