/*
 * Adds no behaviour to XCFlowLayout; its children wrap into rows exactly as that layout places
 * them.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签列表：按行排列的标签容器
 */
public class TagListView extends XCFlowLayout {

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
