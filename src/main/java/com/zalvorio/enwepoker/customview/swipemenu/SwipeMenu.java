/*
 * Collects one row's swipe-menu items in a list that only grows. It also keeps the row's view
 * type, which the creator reads to decide what to add.
 */
package com.zalvorio.enwepoker.customview.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行的侧滑菜单：菜单项按加入顺序从左到右排列；viewType为该行在adapter中的getItemViewType
 */
public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list, so any edits made through it change this menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
