/*
 * Adds no behaviour to XFlowLayout; it gives this package the FlowLayout type that TagFlowLayout
 * extends and TagAdapter's getView receives.
 */
package com.zalvorio.enwepoker.customview.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvorio.enwepoker.customview.XFlowLayout;

/**
 * 流式布局：按行排列子View，排列规则与属性同XFlowLayout
 */
public class FlowLayout extends XFlowLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
