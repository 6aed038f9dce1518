/*
 * Holds what one swipe-menu button shows: the title and icon are looked up from resource ids
 * through the stored Context, while background, colour, size and dimensions are set directly.
 * Values are only stored here; nothing in this class draws them.
 */
package com.zalvorio.enwepoker.customview.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项：背景、图标、文字；宽高单位为像素，文字大小单位为sp
 */
public class SwipeMenuItem {

    private Context context;
    private String title;
    private Drawable icon;
    private Drawable background;
    private int titleColor = 0xFFFFFFFF;
    /**
     * Stays 15 sp until setTitleSize is called.
     */
    private int titleSize = 15;
    /**
     * Stays 0 until setWidth is called.
     */
    private int width;
    private int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Resolves the string at call time, so the Context must still be usable; an unknown id makes
     * getString throw Resources.NotFoundException.
     */
    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * The drawable is loaded once here, and the loaded instance is what getIcon returns
     * afterwards.
     */
    public void setIcon(int resId) {
        icon = context.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * A colour value (0xAARRGGBB), not a resource id.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
