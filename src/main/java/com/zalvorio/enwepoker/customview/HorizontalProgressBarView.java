/*
 * Draws a rounded dark track and a bar that grows from the horizontal centre, with the value drawn
 * beside it. Positive progress extends a red bar to the left, and negative progress a green bar to
 * the right. Drawing uses the width and height set through setmWidth and setmHeight, not the
 * measured size, and the bar length is progress over max times half that width. Only setProgress
 * triggers a redraw; the other setters take effect on the next draw.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

/**
 * 以中线为起点、正值向左负值向右绘制的条形图
 */
public class HorizontalProgressBarView extends View {
    private int textSize;
    /**
     * Supplied by setmWidth and setmHeight. Both start at 0, and onMeasure does not change them.
     */
    private int width, height;
    private Paint paint; //画笔
    private int progress = 50;//百分比
    private int max = 100;//最大值
    private float barWidth;//条形图所占宽度
    private float offsetX;//矩形的起始position
    private int left = 0;
    /**
     * Fixed top edge of every rectangle; the bottom edge of each is height.
     */
    private int top = 40;
    private int cornerRadius;//圆角的大小
    public HorizontalProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HorizontalProgressBarView(Context context) {
        super(context);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getmWidth() {
        return width;
    }

    public void setmWidth(int width) {
        this.width = width;
    }

    public int getmHeight() {
        return height;
    }

    public void setmHeight(int height) {
        this.height = height;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        //条形底色
        paint.setColor(Color.parseColor("#1E1F21"));
        paint.setStrokeWidth(5);
        paint.setTextSize(25);
        //设置条形大小 注意，这里的坐标变成了right 和 bottom 所以之前的max 与 progress就通过乘法转化成了坐标
        RectF rf1 = new RectF(left, top, width, height);
        //条形圆角度数，两个参数分别是x，y轴,角度越大，角越圆。
        cornerRadius = 10;
        canvas.drawRoundRect(rf1, cornerRadius, cornerRadius, paint);
        //条形背景
        paint.setColor(Color.parseColor("#f65e57"));
        //条形宽度
        barWidth = ((float) progress / max * width / 2);
        //处理百分比响应函数
        String progress_s = String.valueOf(progress);
        // Sign tests are done on the decimal string. A zero progress or a zero max draws only the
        // number at the centre, with no bar.
        if (progress_s.equals("0") || max == 0) {
            //画出百分比的位置
            canvas.drawText(progress + "", (width / 2), height - 20, paint);
        } else {
            //处理进度为负值的情况
            if (progress_s.contains("-")) {
                //设置为绿色
                paint.setColor(Color.parseColor("#52b527"));

                //负值开始坐标
                //是百分比长度的一半，这个取值与上面百分比的坐标有关系。
                int a1 = (int) ((int) (barWidth + width / 2) - barWidth / 2);
                //负值结束坐标
                float b = width / 2 - barWidth + 10;
                //处理进度的绘制
                if (getMax() == getProgress()) {
                    RectF rf = new RectF(width / 2, top, width, height);
                    canvas.drawRoundRect(rf, 10, 10, paint);

                    canvas.drawText(progress + "", a1 - 20, height - 20, paint);
                } else {
                    // A b past 450 takes this branch. For example, 460 gives a bar from 300 to 460
                    // with the text at 360.
                    if (b > 450) {
                        RectF rf = new RectF(width / 2, top, b, height);
                        canvas.drawRoundRect(rf, cornerRadius, cornerRadius, paint);
                        //百分比的绘制位置
                        canvas.drawText(progress + "", (b + width / 2) / 2 - 20, height - 20, paint);
                    } else if (!(b < width / 2) && barWidth != width) {
                        RectF rf = new RectF(width / 2, top, b, height);
                        canvas.drawRoundRect(rf, cornerRadius, cornerRadius, paint);
                        //百分比的绘制位置
                        float c = (float) ((b - width / 2) / 2 + width / 2 - 20);
                        BigDecimal bigDecimal = new BigDecimal(c);
                        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                        int c1 = bigDecimal.intValue();
                        canvas.drawText(progress + "", c1, height - 20, paint);
                    } else {
                        // Reached when b falls left of centre. The minus sign is stripped from its
                        // string so that a is its magnitude, drawn rightwards from the centre.
                        String barWidth_ = String.valueOf(b);
                        if (barWidth_.contains("-")) {
                            barWidth_ = barWidth_.replaceAll("-", "");
                        }
                        Float a = Float.valueOf(barWidth_);
                        //其中width/2 都是为了让条形图从中间开始，+width比如是让坐标延伸至width，你也可以让条形图直接从0开始延伸
                        RectF rf = new RectF(width / 2, top, width / 2 + a, height);
                        canvas.drawRoundRect(rf, cornerRadius, cornerRadius, paint);
                        //百分比的绘制位置
                        canvas.drawText(progress + "", (width + a) / 2 - 20, height - 20, paint);
                    }
                }
            } else {
                paint.setColor(Color.parseColor("#f65e57"));

                // A full positive value fills the left half and puts the text near a quarter of
                // the width. width / 2 / 2 is integer division, so a width of 600 gives 150 - 20 =
                // 130.
                if (getMax() == getProgress()) {
                    RectF rf = new RectF(left, top, width / 2, height);
                    canvas.drawRoundRect(rf, cornerRadius, cornerRadius, paint);
                    //百分比位置
                    float c = width / 2 / 2 - 20;
                    BigDecimal bigDecimal = new BigDecimal(c);
                    bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                    float c1 = bigDecimal.floatValue();
                    canvas.drawText("+" + progress, c1, height - 25, paint);
                } else {
                    String barWidth_ = String.valueOf(barWidth);
                    if (barWidth_.contains("-")) {
                        barWidth_ = barWidth_.replaceAll("-", "");
                    }
                    Float a = Float.valueOf(barWidth_);
                    // The red bar starts 10 pixels right of the exact length, so barWidth 150 on
                    // width 600 gives 160. If that passes the centre, it moves 10 pixels left of
                    // the length instead.
                    offsetX = width / 2 - a + 10;
                    if (offsetX > width / 2) {
                        offsetX = width / 2 - a - 10;
                    }
                    RectF rf = new RectF(offsetX, top, width / 2, height);
                    canvas.drawRoundRect(rf, cornerRadius, cornerRadius, paint);

                    //百分比位置
                    float c = (float) ((width / 2 - offsetX) / 2 + offsetX - 20);
                    canvas.drawText("+" + progress, c, height - 20, paint);
                }
            }
        }
    }
}
