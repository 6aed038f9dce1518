/*
 * Draws an alphabet-style index as a vertical column of letters centred in the view. Touches are
 * mapped to a letter row by their y position. When the touched row changes, the listener and an
 * optional hint TextView get the letter and the row is redrawn red. Releasing or cancelling clears
 * the highlight and hides the hint. Row height comes from the paint's font metrics. topOffset is
 * recomputed on each draw, and touch mapping reuses the latest value.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 按字母索引定位的view
 */
public class SideBar extends View {

    /**
     * Static, so every SideBar instance draws and indexes the same array; empty means nothing is
     * drawn and no touch hits a row.
     */
    public static String[] letters = new String[0];
    /**
     * Optional; when set it shows the current letter during a touch and is made invisible on
     * release.
     */
    private TextView hintView;
    //字母列表上下间距
    private int itemGap = 0;
    //触发事件的字母序列
    private int touchIndex = -1;
    //每个字母的高度
    private int textHeight;
    private int textSize ;
    private Paint textPaint;
    private OnTouchingLetterChangedListener listener;
    /**
     * Y of the first row's top edge; set on each onDraw and read by dispatchTouchEvent.
     */
    private int topOffset;

    public SideBar(Context context) {
        super(context);
        // 11 dp converted to pixels for the current screen density.
        textSize = DensityUtils.dp2px(context, 11.0F);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = DensityUtils.dp2px(context, 11.0F);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = DensityUtils.dp2px(context, 11.0F);
        initPaint();
    }

    public void setTextView(TextView textView) {
        this.hintView = textView;
    }


    private void initPaint() {
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD); //加粗字体
        textPaint.setAntiAlias(true);  //设置抗锯齿效果
        textPaint.setTextSize(textSize);
        // Height must be computed before the start offset because computeStartY uses textHeight.
        // At construction the measured height is 0, so this value only holds until the first
        // onDraw replaces it.
        getTxtheight();
        computeStartY();
    }

    /**
     * 计算字母的高度
     *
     */
    private void getTxtheight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full glyph height; 2 px is added as
        // spacing. For example, ascent -15.2 and descent 4.1 give ceil(19.3)+2 = 22.
        textHeight  = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    /**
     * 设置整个字母表的起始y坐标
     */
    private void computeStartY() {
        int lettersHeight = (textHeight  + itemGap) * letters.length;
        topOffset = (getMeasuredHeight() - lettersHeight)/2;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int lettersHeight = (textHeight  + itemGap) * letters.length;
        // Centres the column in the current height. For example, height 600, 26 letters and a 20
        // px row with no gap give 520, so topOffset = 40.
        topOffset = (getHeight() - lettersHeight)/2;

        int yPos = -1;
        int viewWidth = getWidth();
        // Paint attributes are set again on each pass because reset at the end of the loop wipes
        // them.
        for (int i = 0; i < letters.length; i++) {
            //绘制正常字体
            textPaint.setColor(Color.parseColor("#ffd5d092"));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD); //加粗字体
            textPaint.setAntiAlias(true);  //设置抗锯齿效果
            textPaint.setTextSize(textSize);

            // Only the touched row turns red and fake-bold; touchIndex -1 highlights nothing.
            if(i == touchIndex) {
                textPaint.setColor(Color.parseColor("#ffff0000"));
                textPaint.setFakeBoldText(true); //true为粗体，false为非粗体
            }

            //当前字母的起始x坐标
            float xPos = viewWidth / 2 - textPaint.measureText(letters[i]) / 2;
            //当前字母的起始y坐标
            yPos = (i * (textHeight  + itemGap)) + topOffset + (int) (1 - textPaint.ascent());
            // The baseline is the row top plus 1 - ascent. For example, row 2 with a 20 px row,
            // topOffset 40 and ascent -15 gives 40+40+16 = 96. The x value centres each letter by
            // its measured width.
            canvas.drawText(letters[i], xPos, yPos, textPaint);
            // Clears colour, size, typeface and fake-bold so the highlight does not carry into the
            // next letter.
            textPaint.reset();
        }
    }


    public void setLetters(String[] letters) {
        // Writes the shared static array, so every instance changes, but only this one is
        // invalidated.
        SideBar.letters = letters;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldIndex = touchIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Integer truncation maps y to a row. For example, y 95, topOffset 40 and a 20 px row give
        // 55/20 = 2. Truncation toward zero also maps points up to one row above the list to 0.
        int newIndex = (int) ((y -topOffset) / (textHeight + itemGap));
        switch (action) {
            // Down, move and every other action go here. Nothing happens unless the row differs
            // from the last one and is within the array, so touches outside the letters keep the
            // previous highlight.
            default:
                if (oldIndex != newIndex) {
                    if (newIndex >= 0 && newIndex < letters.length) {
                        if (listener != null) {
                            listener.onTouchingLetter(letters[newIndex]);
                        }
                        if (hintView != null) {
                            hintView.setText(letters[newIndex]);
                            hintView.setVisibility(View.VISIBLE);
                        }
                        touchIndex = newIndex;
                        invalidate();
                    }
                }
                break;
            // Resets to -1 so no row is drawn highlighted.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Returns true for every event, so the whole gesture is consumed even when it hits no
        // letter.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the letter string each time the touched row changes to a valid one.
     */
    public static interface OnTouchingLetterChangedListener {
        void onTouchingLetter(String s);
    }
}
