package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列adapter的条目，中间一行为当前项；拖动、甩动后停在最近的条目上，
 * 当前项变化时通知WheelScrollListener
 */
public class WheelView extends View {

	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;

	private WheelViewAdapter viewAdapter;
	/** Item views from firstItem on, drawn shifted so currentItem sits in the middle row. */
	private LinearLayout itemsLayout;
	private int firstItem;

	private WheelScroller scroller;
	private boolean isScrollingPerformed;
	/** Pixels the items are shifted down from their resting place by the running scroll. */
	private int scrollingOffset;

	private WheelRecycler recycle = new WheelRecycler(this);
	private List<WheelScrollListener> changingListeners = new LinkedList<WheelScrollListener>();
	private Paint linePaint;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new WheelScroller(context, scrollListener);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(1);
	}

	private WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
		@Override
		public void onScrollStart() {
			isScrollingPerformed = true;
		}

		@Override
		public void onScroll(int distance) {
			doScroll(distance);
		}

		@Override
		public void onScrollFinish() {
			// Settles on the nearest item: the scroller delivers -offset in total.
			if (Math.abs(scrollingOffset) > 1) {
				scroller.startScroll(scrollingOffset, 0);
			}
		}

		@Override
		public void onScrollEnd() {
			isScrollingPerformed = false;
			scrollingOffset = 0;
			invalidate();
		}
	};

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public void addScrollListener(WheelScrollListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes are ignored. Listeners hear of the change after getCurrentItem already
	 * returns the new index.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (WheelScrollListener listener : changingListeners) {
				listener.onWheelChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	/** The wheel stops at its ends; WheelRecycler asks. */
	public boolean isCyclic() {
		return false;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateWheel() {
		recycle.clearAll();
		if (itemsLayout != null) {
			itemsLayout.removeAllViews();
		}
		scrollingOffset = 0;
		itemHeight = 0;
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	/** One item more than shown on each side, so rows scrolling in are already there. */
	private ItemsRange getItemsRange() {
		int half = visibleItems / 2 + 1;
		return new ItemsRange(currentItem - half, visibleItems + 2);
	}

	/**
	 * Keeps itemsLayout holding exactly the items of the current range: WheelRecycler drops the
	 * rows that left it, the missing ones are added at both ends.
	 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		ItemsRange range = getItemsRange();
		if (itemsLayout.getChildCount() > 0) {
			firstItem = recycle.recycleItems(itemsLayout, firstItem, range);
		}
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getFirst();
			itemsLayout.addView(getItemView(firstItem));
		}
		while (firstItem > range.getFirst()) {
			firstItem--;
			itemsLayout.addView(getItemView(firstItem), 0);
		}
		while (firstItem + itemsLayout.getChildCount() <= range.getLast()) {
			itemsLayout.addView(getItemView(firstItem + itemsLayout.getChildCount()));
		}
	}

	private View getItemView(int index) {
		int count = getItemsCount();
		View view = null;
		if (index >= 0 && index < count) {
			view = viewAdapter.getItem(index, recycle.getCachedView(), itemsLayout);
		} else if (viewAdapter != null) {
			view = viewAdapter.getEmptyItem(recycle.getScrapView(), itemsLayout);
		}
		if (view == null) {
			view = new View(getContext());
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				itemHeight > 0 ? itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Measures the rows; the tallest row sets the height of every row, so blank rows and items
	 * line up.
	 */
	private void measureItems(int width) {
		buildItems();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, heightSpec);
		if (itemHeight == 0) {
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
			}
			if (itemHeight > 0) {
				for (int i = 0; i < itemsLayout.getChildCount(); i++) {
					itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
				}
				itemsLayout.measure(widthSpec, heightSpec);
			}
		}
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		measureItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: resolveSize(Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth()), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() <= 0) {
			return;
		}
		measureItems(getWidth());
		if (itemHeight <= 0) {
			return;
		}
		int center = getHeight() / 2;
		// Top of the current item's row inside itemsLayout, moved so its middle meets the view's.
		int top = (currentItem - firstItem) * itemHeight + itemHeight / 2 - center;
		canvas.save();
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 中间选中行的上下分隔线
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
	}

	/**
	 * Adds delta to the offset; each whole item height passed (rounded to the nearest) moves the
	 * current item one step, down the list for an upward drag. The wheel stops at its
	 * ends.
	 */
	private void doScroll(int delta) {
		int height = itemHeight > 0 ? itemHeight : 1;
		scrollingOffset += delta;
		int count = Math.round((float) scrollingOffset / height);
		int pos = currentItem - count;
		int itemsCount = getItemsCount();
		if (itemsCount == 0) {
			scrollingOffset = 0;
			return;
		}
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * height;
		// Past an end the rows may be dragged by half an item at most.
		scrollingOffset = Math.max(-height / 2, Math.min(height / 2, scrollingOffset));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!isScrollingPerformed && itemHeight > 0) {
					// A tap on a row above or below the middle scrolls that row into the middle.
					int distance = (int) event.getY() - getHeight() / 2;
					int items = (distance > 0 ? distance + itemHeight / 2 : distance - itemHeight / 2) / itemHeight;
					if (items != 0) {
						scroller.startScroll(items * itemHeight, 0);
						return true;
					}
				}
				break;
		}
		return scroller.onTouchEvent(event);
	}
}
