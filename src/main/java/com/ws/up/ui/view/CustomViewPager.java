/*
 * Swiping is allowed only while both its own flag and the module-wide flag in UiHelper are on.
 * Both are checked anew on every event, so either can change at any time.
 */
package com.ws.up.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ws.up.ui.config.UiHelper;

/**
 * A ViewPager whose swiping can be turned off, by itself or module-wide (UiHelper.setSwipeEnabled).
 */
public class CustomViewPager extends ViewPager {
    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    private boolean swipeAllowed() {
        return canScroll && UiHelper.isSwipeEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, super is not called at all, so the pager neither starts a drag nor
        // takes touches from its pages.
        return swipeAllowed() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeAllowed() && super.onTouchEvent(ev);
    }
}
