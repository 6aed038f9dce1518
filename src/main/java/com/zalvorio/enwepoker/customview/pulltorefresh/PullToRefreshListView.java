/*
 * Supplies a ListView as the refreshable content of PullToRefreshBase, puts the refresh row in as
 * the list's first header, and counts the list as ready to pull only while its first row is fully
 * shown. Adapter, click and empty-view calls go straight to the inner list, so positions given to
 * item clicks include that header.
 */
package com.zalvorio.enwepoker.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView。刷新行是ListView的第一个header，所以点击回调中的position比数据下标大1
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the wrapper's own attribute set, so list attributes written on the layout
        // apply to this inner list.
        ListView listView = new ListView(context, attrs);
        // The layout's id stays on this wrapper only.
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected void addHeaderRow(View headerRow) {
        // No data object and not selectable, so the header row cannot be clicked as a list item.
        getRefreshableView().addHeaderView(headerRow, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // An empty list counts as scrolled to the top, so it can still be pulled to refresh.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // Ready only when position 0 is first and its top edge is not above the top padding;
        // scrolled up by 5 px with no padding the top is -5, so a downward drag scrolls the list
        // instead.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void scrollContentToTop() {
        // Selecting position 0 brings the header, the first row, back into view.
        getRefreshableView().setSelection(0);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Shown by the list while its adapter is empty; a view with no parent is put over the list.
     */
    public void setEmptyView(View emptyView) {
        // A view that already has a parent is left where it is; only a free view is laid over the
        // list at full size.
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getRefreshableView().setEmptyView(emptyView);
    }
}
