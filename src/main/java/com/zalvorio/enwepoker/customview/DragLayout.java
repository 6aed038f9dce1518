/*
 * A FrameLayout whose first child can be dragged inside it with a ViewDragHelper, and whose first
 * grandchild shows a numeric badge. onFinishInflate picks up both views, so the layout must be
 * inflated with a ViewGroup as its first child, with a TextView as that child's first child,
 * before setNum or setClickListener is used. Touch events go to the helper for interception and
 * handling, and the helper callback clamps the dragged position to the layout's padding.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DragLayout extends FrameLayout {
    // 获得ViewDragHelper 对象
    private ViewDragHelper dragHelper;
    // 可拖动的 View
    private ViewGroup dragView;

    private TextView badgeView;

    private int num;

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the drag helper as the attribute constructors do.
     */
    public DragLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public void setClickListener(OnClickListener listener){
        dragView.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 第一个子 View 作为可拖动的 View，它的第一个子 View 显示数字
        dragView = (ViewGroup) getChildAt(0);
        // Both casts throw ClassCastException if the children are of other types.
        badgeView = (TextView) dragView.getChildAt(0);
    }

    /**
     * A positive count shows the badge with that number; zero or a negative count hides it and
     * stores 0, so setNum(-3) followed by getNum() returns 0.
     */
    public void setNum(int num) {
        if (num > 0) {
            this.num = num;
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(num + "");
        } else {
            badgeView.setVisibility(View.GONE);
            badgeView.setText("0");
            this.num = 0;
        }
    }

    public int getNum() {
        if (num <= 0) {
            return 0;
        }
        return num;
    }

    private void initDragHelper() {

        //1、创建
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            // Left empty, so the child stays where it was dropped.
            @Override
            public void onViewReleased(View capturedChild, float xvel, float yvel) {

            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                //  return true 才去处理对应的事件
                //  child 代表可以拖动的view 能匹配到 才去处理，避免对界面上所有的 View 进行处理
                return child == dragView;
            }

            // 将拖动的位置限制在父布局的内边距范围内
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int paddingLeft = getPaddingLeft();
                int leftBound = paddingLeft;
                // The left padding is subtracted on the right as well: with width 1080, a 150 px
                // child and padding 20, left stays between 20 and 910.
                int rightBound = getWidth() - dragView.getWidth() - paddingLeft;
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int paddingTop = getPaddingTop();
                int topBound = paddingTop;
                int bottomBound = getHeight() - dragView.getHeight() - paddingTop;
                return Math.min(Math.max(top, topBound), bottomBound);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range is what lets the helper take over a gesture that starts on a
                // clickable child once it moves past the touch slop.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

        });
    }

    //2、覆写 触摸事件处理
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture away from the children once it detects a drag on
        // dragView.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        boolean handled = super.onTouchEvent(event);
        // Claims the gesture whenever it lands on the draggable view, so later moves keep reaching
        // the helper.
        return handled || dragHelper.isViewUnder(dragView, (int) event.getX(), (int) event.getY());
    }

}
