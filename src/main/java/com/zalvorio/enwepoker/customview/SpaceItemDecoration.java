/*
 * Gives every RecyclerView item the same padding on all four sides. A spacing of 8 leaves 8 at the
 * list's edges and 16 between neighbouring items.
 */
package com.zalvorio.enwepoker.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * RecyclerView的item间隔控制类
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
