/*
 * Marks the user guide as seen as soon as its last page is selected, whether the user swiped there
 * or it was set by code; in the preface this listener does nothing.
 */
package com.ws.up.ui.frags.c;

import android.support.v4.view.ViewPager;

import com.ws.up.frame.CoreData;

/**
 * Reaching the last page of the user guide counts as having seen it.
 */
class WelcomePageChangeListener implements ViewPager.OnPageChangeListener {
    final WelcomeFragment fragment;

    WelcomePageChangeListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The last index is the page count minus one, so 4 pages give index 3; selecting it again
        // just sets the flag again.
        if (WelcomeFragment.getWelcomeType() == WelcomeFragment.USER_GUIDE && position == fragment.currentPages.length - 1) {
            CoreData.getInstance().startupFlags.setGuideShown(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
