package com.zalvorio.enwepoker.customview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

/**
 * 下拉刷新的基类：包住一个可滚动的View（getRefreshableView），在它顶部时向下拉出刷新行，
 * 拉过刷新行高度后松手即进入刷新状态并回调OnRefreshListener；调用方加载完成后调用onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull is followed at half the finger's distance. */
    private static final float FRICTION = 2.0f;

    protected T refreshableView;
    /** Header row; its content height follows the pull and is 0 (gone) at rest. */
    private LinearLayout headerRow;
    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerLabel;
    private int refreshHeight;

    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    /** setRefreshing came before a listener was set; the listener hears of it when it is set. */
    private boolean refreshPending;

    private int touchSlop;
    private float initialX;
    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        refreshableView = createRefreshableView(context, attrs);
        // Padding, background and visibility of the layout stay on this wrapper alone.
        refreshableView.setPadding(0, 0, 0, 0);
        refreshableView.setBackgroundDrawable(null);
        refreshableView.setVisibility(View.VISIBLE);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addHeaderRow(createHeaderRow(context));
        setHeaderHeight(0);
    }

    /**
     * The wrapped view; the layout's own attributes (divider, selector, ...) are given to it.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Puts the header row at the top of the refreshable view's content.
     */
    protected abstract void addHeaderRow(View headerRow);

    /**
     * True when the content is scrolled to its very top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    private View createHeaderRow(Context context) {
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerContent.addView(headerProgress);
        headerLabel = new TextView(context);
        headerLabel.setPadding(refreshHeight / 5, 0, 0, 0);
        headerContent.addView(headerLabel);
        headerRow.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        return headerRow;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
        headerContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
        headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            headerLabel.setText(R.string.ptr_refreshing_label);
        } else {
            headerLabel.setText(lp.height >= refreshHeight ? R.string.ptr_release_label : R.string.ptr_pull_label);
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        if (refreshPending && listener != null) {
            refreshPending = false;
            listener.onRefresh(this);
        }
    }

    /**
     * Shows the header in the refreshing state and calls onRefresh, as a release after a pull
     * does. doScroll also scrolls the content to the top so the header is seen.
     */
    public void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        if (doScroll) {
            scrollContentToTop();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else {
            refreshPending = true;
        }
    }

    protected void scrollContentToTop() {
        refreshableView.scrollTo(0, 0);
    }

    /**
     * Ends the refresh: the header row goes back to its resting (hidden) state.
     */
    public void onRefreshComplete() {
        refreshing = false;
        refreshPending = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                float dx = ev.getX() - initialX;
                if (!refreshing && dy > touchSlop && dy > Math.abs(dx) && isReadyForPull()) {
                    beingDragged = true;
                    initialY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight((int) ((ev.getY() - initialY) / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // Pulled the whole header height out: refresh; otherwise the header goes back.
                if (ev.getAction() == MotionEvent.ACTION_UP && getHeaderHeight() >= refreshHeight) {
                    setRefreshing(false);
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
