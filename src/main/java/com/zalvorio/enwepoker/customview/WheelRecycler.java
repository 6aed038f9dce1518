/*
 * Caches item views that a WheelView scrolls out of its visible range so they can be reused. Views
 * for real items go into one list, and views for positions outside the adapter on a non-cyclic
 * wheel go into another. getCachedView and getScrapView take from these lists oldest first and
 * return null when a list is empty.
 */
package com.zalvorio.enwepoker.customview;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class WheelRecycler {
    private List<View> scrapViews;
    
    private List<View> currentScrapViews;

    private WheelView wheel;

    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Child i shows item index, counting up from firstItem. Removing a child shifts the next one
     * into slot i, so i advances only when a child is kept, and firstItem grows only for removals
     * at slot 0. Example: for children showing items 5–9 with a range holding 7–9, items 5 and 6
     * are removed and 7 is returned as the new first item.
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;
        for (int i = 0; i < layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                if (i == 0) {
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    public View getCachedView() {
        return popView(currentScrapViews);
    }

    public View getScrapView() {
        return popView(scrapViews);
    }

    public void clearAll() {
        if (currentScrapViews != null) {
            currentScrapViews.clear();
        }
        if (scrapViews != null) {
            scrapViews.clear();
        }
    }

    /**
     * Creates the list on first use and returns it, so callers must store the result back into the
     * field.
     */
    private List<View> addScrapView(View view, List<View> cache) {
        if (cache == null) {
        	cache = new LinkedList<View>();
        }

        cache.add(view);
        return cache;
    }

    private void recycleView(View view, int firstItem) {
        int index = firstItem;
        
        int viewCount = wheel.getViewAdapter().getItemsCount();

        if ((index < 0 || index >= viewCount) && !wheel.isCyclic()) {
            scrapViews = addScrapView(view, scrapViews);
        } else {
            while (index < 0) {
                index = viewCount + index;
            }
        	
            int ii = index % viewCount;
            
            currentScrapViews = addScrapView(view, currentScrapViews);
        }
    }

    private View popView(List<View> cache) {
        View view = null;

        if (cache != null && cache.size() > 0) {
            view = cache.get(0);
            cache.remove(0);
        }

        return view;
    }

}
