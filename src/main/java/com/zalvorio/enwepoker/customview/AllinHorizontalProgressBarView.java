/*
 * Custom view that draws a rounded progress bar with a dark background, a coloured fill and the
 * progress number on the left. The fill width is progress divided by max, times barWidth. The
 * whole bar is filled when the player is all in or when progress equals max. The fill and text
 * colours come from XML attributes read in the constructor, and the paints are rebuilt in every
 * onDraw. The bar's right and bottom edges come from setmWidth and setmHeight, not from layout
 * measurement.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvorio.enwepoker.R;

import java.math.BigDecimal;

/**
 * 水平进度条
 */
public class AllinHorizontalProgressBarView extends View {

    /**
     * Starts at 50 of 100 until setProgress and setMax are called.
     */
    private int progress = 50;//当前进度条
    private int max = 100;//最大进度条
    /**
     * Never assigned, so the bar always starts at x = 0.
     */
    private int barLeft;

    private boolean allIn;//是否全下
    /**
     * barWidth and barHeight are used as the right and bottom coordinates of the bar, not as its
     * size. With barTop at 40 and barHeight at 100, the drawn bar is 60 px tall.
     */
    private int barWidth; // 进度条的宽度
    private int barHeight; // 进度条的高度
    private int barTop = 40;
    private float textX;
    private Paint bgPaint; // 画进度条的背景-画笔
    private Paint fillPaint; // 画填充和字体的画笔
    private Paint textPaint;
    private float progressWidth; // 进度条进度的宽度
    private int textSize;//字体大小
    private int radius;// 进度条圆角
    private int fillColorRes;//填充颜色
    private int textColorRes;//字体颜色
    private String type;

    public AllinHorizontalProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AllinHorizontalProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads indices 0 and 1 of HorizontalProgressBar as colour resource IDs. If either
        // attribute is absent, it falls back to text_item_color.
        TypedArray mCircleTypedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
        fillColorRes = mCircleTypedArray.getResourceId(0, R.color.text_item_color);//填充颜色
        textColorRes = mCircleTypedArray.getResourceId(1, R.color.text_item_color);//字体颜色
        mCircleTypedArray.recycle();

    }


    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setAllIn(boolean allIn) {
        this.allIn = allIn;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getmWidth() {
        return barWidth;
    }

    public void setmWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getmHeight() {
        return barHeight;
    }

    public void setmHeight(int barHeight) {
        this.barHeight = barHeight;
    }


    public int getProgress() {
        return progress;
    }

    /**
     * Redraws at once. setMax does not, so a new max shows only at the next redraw.
     */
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPaints(canvas);
        RectF bgProgress = new RectF(barLeft, barTop, barWidth, barHeight);
        radius = 10;
        canvas.drawRoundRect(bgProgress, radius, radius, bgPaint);
        // For example, progress 30, max 120 and barWidth 400 give 0.25 * 400 = 100 px. When max is
        // 0 the result is not a finite number, but the check below keeps it from being drawn.
        progressWidth = (progress / (float) max) * barWidth;
        String curProgress = String.valueOf(progress);
        // The all-in fill covers the whole bar, and the number from the branches below is still
        // drawn over it.
        if (allIn) {
            RectF fillBgProgress = new RectF(barLeft, barTop, barWidth, barHeight);//填充
            canvas.drawRoundRect(fillBgProgress, radius, radius, fillPaint);
            int width = barWidth;
            new BigDecimal(20.0F).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            canvas.drawText("", 20, barHeight - 25, fillPaint);
        }
        // Zero progress or zero max draws only the number, with no fill.
        if (curProgress.equals("0") || max == 0) {
            canvas.drawText(progress + "", 20, barHeight - 20, textPaint);
        } else {
            // A full bar fills the whole width, and its number sits 25 px above the bottom instead
            // of 20.
            if (getMax() == getProgress()) {
                RectF fillBgProgress = new RectF(barLeft, barTop, barWidth, barHeight);
                canvas.drawRoundRect(fillBgProgress, radius, radius, fillPaint);
                int width = barWidth;
                new BigDecimal(20.0F).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                canvas.drawText(progress + "", 20, barHeight - 25, textPaint);
            } else {
                Float textNumWidth = Float.valueOf(String.valueOf(progressWidth));
                textX = barWidth - textNumWidth + 10;
                if (textX > barWidth / 2) {
                    textX = barWidth / 2 - textNumWidth - 10;
                }
                // The fill runs from x = 0 to progressWidth. In the example above it would span 0
                // to 100.
                RectF fillBgProgress = new RectF(0, barTop, progressWidth, barHeight);//填充
                canvas.drawRoundRect(fillBgProgress, radius, radius, fillPaint);
                canvas.drawText(progress + "", 20, barHeight - 20, textPaint);
            }

        }
    }

    /**
     * Paints are rebuilt on every draw. fillPaint draws the fill and textPaint draws the number in
     * the text colour.
     */
    private void initPaints(Canvas canvas) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(5);
        fillPaint.setTextSize(35);
        fillPaint.setColor(getResources().getColor(fillColorRes));
        // Copying fillPaint gives the text the same 35 px size and anti-aliasing, so only the
        // colour differs.
        textPaint = new Paint(fillPaint);
        textPaint.setColor(getResources().getColor(textColorRes));
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStrokeWidth(5);
        // The background colour is fixed and does not come from attributes.
        bgPaint.setColor(Color.parseColor("#1E1F21"));
    }
}
