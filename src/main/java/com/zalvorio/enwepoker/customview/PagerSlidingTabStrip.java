/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager registers a page listener
 * and builds one TextView per adapter page inside a horizontal LinearLayout, and tapping a tab
 * sets the pager's item. The listener writes the page position and scroll offset into shared
 * fields: onPageScrolled only redraws, so onDraw slides the indicator between tabs, while
 * onPageSelected also recolours the tabs and scrolls the strip to the chosen one. Nothing appears
 * until setViewPager is called, because notifyDataSetChanged returns early without a pager.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的标签栏：每页一个标签（文字取自adapter的getPageTitle），平分宽度；
 * 当前页的标签下方画指示条，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFD5D092;
	private static final int NORMAL_COLOR = 0xFF999999;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentOffset = 0f;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the container to the strip's width, so the weighted tabs split it evenly when
		// they fit.
		setFillViewport(true);
		// HorizontalScrollView, as a ViewGroup, skips onDraw by default; without this the
		// indicator would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 2dp converted to pixels for the screen's density.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	/**
	 * The pager must already have its adapter; the tabs are built from it at once.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageListener);
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the tabs from the adapter's current page count and titles.
	 */
	public void notifyDataSetChanged() {
		if (pager == null) {
			return;
		}
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A missing adapter leaves the strip with no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives each tab an equal share; three tabs on a 300px strip get
		// 100px each.
		tabsContainer.addView(tab, position,
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setSelected(i == currentPosition);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// currentPosition comes from the pager and can run ahead of the built tabs, so an index
		// past the last tab draws nothing.
		if (isInEditMode() || count == 0 || currentPosition >= count) {
			return;
		}
		// The indicator slides from the current tab towards the next one while the page moves.
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the two tabs' edges: with offset 0.25, the current tab at 0..100 and
			// the next at 100..200, left becomes 25 and right 125.
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page on the left of the drag and the offset is how far the next page
			// has come in, from 0 up to below 1.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentOffset = 0f;
			// Tab colours change only here and on a rebuild, not while a page is being dragged.
			updateTabStyles();
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Brings the chosen tab's left edge to the strip's left; the scroll view clamps
				// the amount at its end.
				smoothScrollTo(tab.getLeft(), 0);
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
