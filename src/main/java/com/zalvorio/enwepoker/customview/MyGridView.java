/*
 * A GridView whose height is measured to fit every row, so all items show without the grid
 * scrolling itself.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容高度完全展开的GridView，可嵌套在滚动容器中使用
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Shifting MAX_VALUE right by 2 keeps the size within the 30 bits a MeasureSpec reserves
        // for size. AT_MOST lets the grid take all the height its rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
