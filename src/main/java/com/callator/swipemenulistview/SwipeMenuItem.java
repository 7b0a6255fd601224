/*
 * Holds the settings of one swipe menu button. SwipeRow copies each value into a TextView when it
 * builds the row, so an item changed later does not change buttons already built.
 */
package com.callator.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in px, title, title size in sp and title color.
 */
public class SwipeMenuItem {

    private Context mContext;
    /**
     * When null, SwipeRow leaves the button's default background in place.
     */
    private Drawable background;
    /**
     * In pixels; it is the button's layout width and is added to the row's menu width. Left at 0,
     * the button takes no space.
     */
    private int width;
    private String title;
    /**
     * Title size in sp, used unless setTitleSize is called.
     */
    private int titleSize = 14;
    /**
     * Defaults to 0, which as an ARGB color is fully transparent.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
