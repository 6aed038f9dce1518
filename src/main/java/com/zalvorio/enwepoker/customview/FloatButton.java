/*
 * A draggable floating button that inflates a layout holding an unread-count label, then follows
 * raw screen touch coordinates by calling layout() on itself. onMeasure caches its size. Each MOVE
 * event shifts it by the raw delta since the previous event and clamps it inside the screen width
 * and above the bottom limit. On UP, the total travel since DOWN is compared with the system touch
 * slop to decide whether the listener consumes the gesture.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.utils.DensityUtils;

/**
 * 可拖动的悬浮按钮
 */
public class FloatButton extends FrameLayout implements View.OnTouchListener {


    private int width, height;
    /**
     * Lower limit for the button's bottom edge. It stays 0 until setBotton is called.
     */
    private int bottom;//右下角距离底部的高度
    private int right;//设置右下角距离左侧宽度
    //prevX记录上次的坐标值，touchX记录拖动时的坐标值；
    private int prevX, prevY, touchX, touchY;
    //最低滑动距离
    private int touchSlop;
    //down事件点坐标
    private int downX, downY;
    private TextView unreadNumView;

    public void setNum(int unreadNum) {

        // A count of zero or less hides the label; any positive count is shown as plain digits.
        if (unreadNum <= 0) {
            unreadNumView.setVisibility(GONE);
        } else {
            unreadNumView.setVisibility(VISIBLE);
            unreadNumView.setText(unreadNum + "");
        }
    }

    private int parentWidth;

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);

    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        // Right-hand drag limit, taken from DensityUtils.getScreenWidth rather than from the
        // parent's width.
        parentWidth = DensityUtils.getScreenWidth(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_float_button,null);
        unreadNumView = (TextView) view.findViewById(R.id.txt_unread_num);
        addView(view);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached because onTouch needs the size to rebuild the bounds on every move.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setBotton(int bot) {
        this.bottom = bot;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean isClick = false;
        int eventaction = event.getAction();
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        int la = getLeft();
        int top = getTop();

        switch (eventaction) {

            case MotionEvent.ACTION_DOWN:

                prevX = touchX;
                prevY = touchY;
                downX = touchX;
                downY = touchY;
                break;

            case MotionEvent.ACTION_MOVE:

                // The new position is the current position plus the raw movement since the
                // previous event. For example, left 100 with raw x going from 200 to 230 gives
                // 130.
                int left = touchX - prevX + la;
                int topp = touchY - prevY + top;
                right = left + width;

                if (left <= 0) {
                    left = 0;
                }
                if (topp <= 0) {
                    topp = 0;
                }

                // right was computed before the left clamp, so this check uses the unclamped
                // position.
                if (right >= parentWidth) {
                    left = parentWidth - width;
                }
                if (topp + height >= bottom) {
                    topp = bottom - height;
                }

                layout(left, topp, left + width, topp + height);
                // The previous coordinates advance on each move, so the next delta is incremental
                // rather than measured from the down point.
                prevX = touchX;
                prevY = touchY;
                break;

            case MotionEvent.ACTION_UP:

                //移动超过最低滑动距离时消费事件，不触发点击
                if (Math.abs(touchX - downX) > touchSlop || Math.abs(touchY - downY) > touchSlop) {
                    isClick = true;
                }

                break;
        }

        return isClick;
    }


}
