/*
 * A ListView whose rows can be dragged to the left to reveal a menu of buttons that a
 * SwipeMenuCreator builds for each row. setAdapter wraps the caller's adapter in MenuAdapter,
 * whose getView puts each caller view inside a MenuRow and binds a new menu to it.
 * onInterceptTouchEvent and onTouchEvent share the touch state: a down records the start point and
 * the row under it, and a mostly horizontal move past the touch slop on a row that has menu items
 * starts a swipe. The swipe moves the row's offset, and on release the row snaps open or closed.
 * One row at a time is tracked as open, and a down anywhere else closes it and uses up that
 * gesture.
 */
package com.zalvorio.enwepoker.customview.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenu;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuCreator;
import com.zalvorio.enwepoker.customview.swipemenu.SwipeMenuItem;

/**
 * 可侧滑的ListView：向左滑动一行露出SwipeMenuCreator为该行建立的菜单，点击菜单项回调
 * OnMenuItemClickListener（position为adapter中的数据下标，不含header）。没有菜单项的行不能滑动
 */
public class SwipeMenuListView extends ListView {

    /**
     * May be null; rows then get empty menus and cannot be swiped.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * A horizontal move has to exceed this many pixels before a swipe starts.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from the move that starts a swipe until the up or cancel; while it is set, moves shift
     * the row and are not passed to the ListView.
     */
    private boolean swiping;
    /** Set while a touch that closed an open row goes on; that touch does nothing else. */
    private boolean closing;
    /** Row being swiped or left open; at most one row is open. */
    private MenuRow touchedRow;
    /**
     * Offset of the touched row at the down, so dragging an open row continues from there: with a
     * 200 px menu open at -200, a drag 80 px to the right gives -120.
     */
    private int startOffset;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * Each row of the adapter is shown inside a MenuRow that also holds its menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed through unwrapped; any other adapter gets a MenuAdapter around it.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Null when the down is on a header, on empty space or between rows.
                MenuRow row = findRow(ev);
                // A down on the open row itself does not close it, so its menu items can be tapped
                // or the row dragged back.
                if (touchedRow != null && touchedRow != row && touchedRow.isOpen()) {
                    // A touch elsewhere closes the open row and is used up by that.
                    touchedRow.close();
                    touchedRow = null;
                    closing = true;
                    // Taking the down sends the whole gesture to onTouchEvent, where the closing
                    // flag swallows it until up or cancel.
                    return true;
                }
                touchedRow = row;
                // Null touches give 0, and the move test below then never starts a swipe.
                startOffset = row == null ? 0 : row.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The move has to be longer than the slop and more horizontal than vertical, and
                // the row has to have menu items; other moves are left to normal list scrolling.
                if (touchedRow != null && touchedRow.hasMenu() && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    if (getParent() != null) {
                        // Keeps parents, such as a pull-to-refresh wrapper, from taking over the
                        // sideways drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Intercepting sends the touched child a cancel, and the moves after this one
                    // reach onTouchEvent with swiping already set.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closing) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                closing = false;
            }
            return true;
        }
        if (!swiping) {
            // The same swipe test as in onInterceptTouchEvent, for gestures the list handles
            // itself; once the list has the touch, its intercept method is no longer called for
            // the moves that follow.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && touchedRow != null && touchedRow.hasMenu()
                    && Math.abs(ev.getX() - downX) > touchSlop
                    && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A copy of the event turned into a cancel makes the ListView drop the press,
                // click or scroll it had started; the copy is recycled once used.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else {
                // Not a swipe, so the list handles the event in its usual way.
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The new offset is the start offset plus the finger's horizontal distance,
                // clamped by setOffset: from 0 with a 120 px menu, a move of -150 gives -120.
                touchedRow.setOffset(startOffset + (int) (ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Past half the menu width the row stays open, otherwise it closes.
                if (-touchedRow.getOffset() > touchedRow.getMenuWidth() / 2) {
                    touchedRow.open();
                } else {
                    touchedRow.close();
                }
                break;
        }
        return true;
    }

    private MenuRow findRow(MotionEvent ev) {
        // The position counts header rows, so subtracting the first visible position gives the
        // index of the child view.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // Header rows are not MenuRows and give null.
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /**
     * Wraps the caller's adapter; positions and view types are the caller's own.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled MenuRow hands its content to the caller as convertView; if the caller
            // returns that same view, the row is reused, otherwise a new MenuRow wraps the
            // returned view.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null || row.getContentView() != content) {
                row = new MenuRow(getContext(), content);
            }
            // The menu is built again on every bind, so a creator that looks at current state
            // (for example the user's role) is asked each time.
            SwipeMenu menu = new SwipeMenu();
            // The row's view type goes into the menu so the creator can build different menus for
            // different types.
            menu.setViewType(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            // Binding resets the offset to 0, so a recycled row does not show another item as
            // open.
            row.bind(position, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the caller's adapter, so its change notices reach the list
            // without going through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing the caller's view types through means a recycled MenuRow holds content of
            // the type the caller expects as convertView.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A row: the caller's view across the full width and the menu just right of it. The offset
     * (0 closed, -menu width open) moves both to the left.
     */
    private class MenuRow extends ViewGroup {

        private final View contentView;
        private final LinearLayout menuView;
        /**
         * Ranges from 0 (closed) to minus the menu width (fully open).
         */
        private int offset;
        /**
         * Set on each bind, so a menu click on a recycled row reports the item it currently shows.
         */
        private int position;

        MenuRow(Context context, View contentView) {
            super(context);
            this.contentView = contentView;
            // The content is removed from any old parent first, because addView throws if a view
            // still has a parent.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // A fixed positive height in the caller's params is kept; MATCH_PARENT, WRAP_CONTENT
            // or no params all give WRAP_CONTENT.
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        View getContentView() {
            return contentView;
        }

        void bind(int position, final SwipeMenu menu) {
            this.position = position;
            menuView.removeAllViews();
            offset = 0;
            // Each menu item becomes a vertical button with an optional icon above an optional
            // title, at the width the item gives.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != null) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageDrawable(item.getIcon());
                    itemView.addView(icon);
                }
                if (item.getTitle() != null) {
                    TextView title = new TextView(getContext());
                    title.setText(item.getTitle());
                    title.setTextColor(item.getTitleColor());
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    title.setGravity(Gravity.CENTER);
                    itemView.addView(title);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes before the listener is called.
                        close();
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // A new layout pass measures the new menu, so getMenuWidth is correct for the next
            // swipe.
            requestLayout();
        }

        boolean hasMenu() {
            return menuView.getChildCount() > 0;
        }

        int getMenuWidth() {
            // Measured width, which is 0 before the first measure; two items 90 px wide give 180.
            return menuView.getMeasuredWidth();
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int newOffset) {
            // With a 180 px menu, -250 becomes -180 and 30 becomes 0; with no menu items, every
            // value becomes 0.
            offset = Math.max(-getMenuWidth(), Math.min(0, newOffset));
            requestLayout();
        }

        boolean isOpen() {
            // A row dragged partway still counts as open.
            return offset != 0;
        }

        void open() {
            setOffset(-getMenuWidth());
        }

        void close() {
            setOffset(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the full row width, and its measured height becomes the row's
            // height.
            measureChild(contentView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = contentView.getMeasuredHeight();
            // The menu's width is left unspecified so that it takes the sum of its item widths,
            // and its height is made exactly that of the content.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            // Both parts move left by the offset, with the menu right after the content: width
            // 1080 and offset -180 put the content at -180 to 900 and the menu at 900 to 1080.
            contentView.layout(offset, 0, offset + width, contentView.getMeasuredHeight());
            menuView.layout(width + offset, 0, width + offset + menuView.getMeasuredWidth(),
                    menuView.getMeasuredHeight());
        }
    }
}
