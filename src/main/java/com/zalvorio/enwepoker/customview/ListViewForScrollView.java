package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按内容高度完全展开的ListView，可嵌套在ScrollView中使用
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As in MyGridView: AT_MOST with the largest size a MeasureSpec holds measures every row,
        // so the list shows at full height inside the scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
