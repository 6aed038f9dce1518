/*
 * The pull-to-refresh list from PullToRefreshListView, with a SwipeMenuListView inside, so the
 * list returned by getRefreshableView() also takes a menu creator and a menu click listener.
 */
package com.zalvorio.enwepoker.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新的侧滑菜单列表：getRefreshableView()返回SwipeMenuListView
 */
public class PullToRefreshSwipeListView extends PullToRefreshListView {

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        // The id is cleared, as in the parent class, so it stays on the wrapper only.
        listView.setId(View.NO_ID);
        return listView;
    }
}
