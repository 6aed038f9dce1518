/*
 * ViewGroup that places children one after another along a line and wraps to a new line when the
 * next child would pass the available size or requests a break. onMeasure does all the placement:
 * it measures each visible child, stores its top-left corner in the child's LayoutParams, and sums
 * the content size. onLayout only applies those stored corners. Spacing after a child comes from
 * its own LayoutParams if set there, and otherwise from layout-wide XML values; a debug mode draws
 * spacing and break markers.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvorio.enwepoker.R;

public class XFlowLayout extends ViewGroup {
    private static final int HORIZONTAL = 0;

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * 0 means lines run horizontally. Any other value makes lines run vertically and swaps the
     * roles of width and height in onMeasure.
     */
    private int orientation = HORIZONTAL;
    private boolean debugDraw = false;
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return createLayoutParams(lp);
    }

    public XFlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public XFlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available sizes exclude padding. They matter only along the main axis, and only when
        // that axis is not UNSPECIFIED.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // size and mode along the direction in which children are placed in a line
        int mainSize;
        int mainMode;
        if (orientation == HORIZONTAL) {
            mainSize = widthSize;
            mainMode = widthMode;
        } else {
            mainSize = heightSize;
            mainMode = heightMode;
        }

        // cross size of the current line, including spacing
        int lineCross = 0;
        // cross size of the current line, without spacing
        int lineCrossSize = 0;
        // length of the current line, including spacing
        int lineMain = 0;
        // cross offset at which the current line starts
        int lineOffset = 0;

        int contentMain = 0;
        int contentCross = 0;


        int childCount = getChildCount();
        // GONE children are skipped, so they take no space and get no new position.
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // This cast holds because checkLayoutParams rejects other types, which makes
                // ViewGroup convert them through generateLayoutParams.
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                // Children are measured against the parent's own specs minus padding, so a
                // MATCH_PARENT child spans the padded width.
                int widthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                        layoutParams.width);
                int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                        layoutParams.height);
                child.measure(widthSpec, heightSpec);

                int horizontalSpacing = getHorizontalSpacing(layoutParams);
                int verticalSpacing = getVerticalSpacing(layoutParams);

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int childMain, childCross;
                int spacingMain, spacingCross;
                if (orientation == HORIZONTAL) {
                    childMain = childWidth;
                    childCross = childHeight;

                    spacingMain = horizontalSpacing;
                    spacingCross = verticalSpacing;
                } else {
                    childMain = childHeight;
                    childCross = childWidth;

                    spacingMain = verticalSpacing;
                    spacingCross = horizontalSpacing;
                }

                // lineEnd is where this child would end on the current line, and lineMain adds the
                // trailing spacing after which the next child starts. Trailing spacing is not
                // counted when testing for overflow.
                int lineEnd = lineMain + childMain;
                lineMain = lineEnd + spacingMain;

                int newLineCross;
                // The line wraps when the child requests a break or when, on a bounded main axis,
                // it would end past the available size. The new line starts at the previous line's
                // cross size including its spacing. A child longer than the whole line still goes
                // on its own line and overflows. A break on the very first child adds nothing,
                // because lineCross is still 0.
                if (layoutParams.breakLine || (mainMode != MeasureSpec.UNSPECIFIED && lineEnd > mainSize)) {
                    // start a new line with this child
                    lineCrossSize = childCross;
                    newLineCross = childCross + spacingCross;
                    lineMain = spacingMain + childMain;
                    lineOffset += lineCross;
                    lineEnd = childMain;
                } else {
                    newLineCross = lineCross;
                }
                // lineCross keeps the largest child-plus-spacing cross size on the line and
                // becomes the next line's offset. lineCrossSize keeps the largest bare size, which
                // is used for the content total.
                lineCross = Math.max(newLineCross, spacingCross + childCross);
                lineCrossSize = Math.max(lineCrossSize, childCross);

                if (orientation == HORIZONTAL) {
                    // lineEnd minus the child's length gives the child's start along the line, and
                    // padding shifts both coordinates.
                    layoutParams.setPosition(getPaddingLeft() + lineEnd - childMain, getPaddingTop() + lineOffset);
                } else {
                    layoutParams.setPosition(getPaddingLeft() + lineOffset, getPaddingTop() + lineEnd - childHeight);
                }

                contentMain = Math.max(contentMain, lineEnd);
                contentCross = lineOffset + lineCrossSize;
            }
        }

        int widthSpecSize, heightSpecSize;
        if (orientation == HORIZONTAL) {
            widthSpecSize = getPaddingLeft() + getPaddingRight() + contentMain;
            heightSpecSize = getPaddingBottom() + getPaddingTop() + contentCross;
        } else {
            widthSpecSize = getPaddingBottom() + getPaddingTop() + contentMain;
            heightSpecSize = getPaddingLeft() + getPaddingRight() + contentCross;
        }
        // In the vertical orientation, the totals were built along swapped axes and are swapped
        // back here. resolveSize then applies the specs: 170 under AT_MOST 200 stays 170, while
        // EXACTLY 200 gives 200.
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(resolveSize(widthSpecSize, widthMeasureSpec),
                    resolveSize(heightSpecSize, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(heightSpecSize, widthMeasureSpec),
                    resolveSize(widthSpecSize, heightMeasureSpec));
        }
    }
    /**
     * A per-child spacing set in XML wins over the layout-wide value, even an explicit 0.
     */
    private int getVerticalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasBottomSpacing() ? layoutParams.bottomSpacing : verticalSpacing;
    }

    private int getHorizontalSpacing(LayoutParams layoutParams) {
        return layoutParams.hasRightSpacing() ? layoutParams.rightSpacing : horizontalSpacing;
    }


    /**
     * Uses the corners stored by onMeasure; no placement is computed here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            child.layout(
                    layoutParams.x,
                    layoutParams.y,
                    layoutParams.x + child.getMeasuredWidth(),
                    layoutParams.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Markers are drawn after each child so they appear on top of it.
        boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugMarkers(canvas, child);
        return more;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    /**
     * Reads attributes by index within R.styleable.FlowLayout: 0 is horizontal spacing, 1 vertical
     * spacing, 2 orientation and 3 the debug flag, with defaults of 0, 0, horizontal and off.
     * recycle runs in finally, so the TypedArray is returned even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.FlowLayout);

        try {
            horizontalSpacing = attributes.getDimensionPixelSize(0, 0);
            verticalSpacing = attributes.getDimensionPixelSize(1, 0);
            orientation = attributes.getInteger(2, HORIZONTAL);
            debugDraw = attributes.getBoolean(3, false);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Runs only when debugDraw is on. An arrow from the child's right edge shows horizontal
     * spacing and one from its bottom edge shows vertical spacing, each a line plus two 4 px
     * strokes at the tip. One paint marks a positive per-child value and another the layout-wide
     * value, and a short tick at the leading edge marks a forced break. New paints are created for
     * each child on every draw.
     */
    private void drawDebugMarkers(Canvas canvas, View child) {
        if (debugDraw) {
            Paint alignPaint = createPaint(0xFFFFFF00);
            Paint spacingPaint = createPaint(0xFF00FF00);
            Paint breakPaint = createPaint(0xFFFF0000);

            float x, y;

            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            if (layoutParams.rightSpacing > 0) {
                x = child.getRight();
                y = child.getTop();
                y = y + child.getHeight() / 2.0f;
                canvas.drawLine(x, y, x + layoutParams.rightSpacing, y, alignPaint);
                canvas.drawLine(x + layoutParams.rightSpacing - 4, y - 4, x + layoutParams.rightSpacing, y, alignPaint);
                canvas.drawLine(x + layoutParams.rightSpacing - 4, y + 4, x + layoutParams.rightSpacing, y, alignPaint);
            } else if (this.horizontalSpacing > 0) {

                x = child.getRight();
                y = child.getTop();
                y = y + child.getHeight() / 2.0f;
                canvas.drawLine(x, y, x + horizontalSpacing, y, spacingPaint);
                canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y, spacingPaint);
                canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y, spacingPaint);
            }


            if (layoutParams.bottomSpacing > 0) {

                x = child.getLeft();
                x = x + child.getWidth() / 2.0f;

                y = child.getBottom();

                canvas.drawLine(x, y, x, y + layoutParams.bottomSpacing, alignPaint);
                canvas.drawLine(x - 4, y + layoutParams.bottomSpacing - 4, x, y + layoutParams.bottomSpacing, alignPaint);
                canvas.drawLine(x + 4, y + layoutParams.bottomSpacing - 4, x, y + layoutParams.bottomSpacing, alignPaint);
            } else if (this.verticalSpacing > 0) {
                x = child.getLeft();
                x = x + child.getWidth() / 2.0f;

                y = child.getBottom();

                canvas.drawLine(x, y, x, y + verticalSpacing, spacingPaint);
                canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing, spacingPaint);
                canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing, spacingPaint);
            }

            if (layoutParams.breakLine) {
                if (this.orientation == HORIZONTAL) {
                    x = child.getLeft();
                    y = child.getTop() + child.getHeight() / 2.0f;
                    canvas.drawLine(x, y - 6, x, y + 6, breakPaint);
                } else {
                    x = child.getLeft() + child.getWidth() / 2.0f;
                    y = child.getTop();
                    canvas.drawLine(x - 6, y, x + 6, y, breakPaint);
                }
            }
        }
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2);

        return paint;
    }

    /**
     * Per-child settings, plus the position that onMeasure writes and onLayout reads.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * -1 marks a spacing as not set, so a dimension that resolves to -1 also reads as unset.
         */
        private static int UNSET_VALUE = -1;

        private int x;
        private int y;
        private int rightSpacing = UNSET_VALUE;
        private int bottomSpacing = UNSET_VALUE;
        private boolean breakLine = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            TypedArray attributes = context.obtainStyledAttributes(
                    attributeSet,
                    R.styleable.FlowLayout_LayoutParams);

            try {
                // Indexes within R.styleable.FlowLayout_LayoutParams: 0 is the break flag, 1 right
                // spacing and 2 bottom spacing.
                rightSpacing = attributes.getDimensionPixelSize(1, UNSET_VALUE);
                bottomSpacing = attributes.getDimensionPixelSize(2, UNSET_VALUE);
                breakLine = attributes.getBoolean(0, false);

            } finally {
                attributes.recycle();
            }
        }

        /**
         * Copies width and height only; the spacings stay unset and breakLine stays false.
         */
        public LayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public boolean hasRightSpacing() {
            return rightSpacing != UNSET_VALUE;
        }

        public boolean hasBottomSpacing() {
            return bottomSpacing != UNSET_VALUE;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
