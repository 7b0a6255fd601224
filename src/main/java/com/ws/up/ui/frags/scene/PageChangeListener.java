package com.ws.up.ui.frags.scene;

import android.support.v4.view.ViewPager;

/**
 * The "add music" button shows only on the song list page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MusicFragment fragment;

    PageChangeListener(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Fades the button in while the list page slides in.
        if (position == 0) fragment.addManualButton.setAlpha(offset);
    }

    @Override
    public void onPageSelected(int position) {
        fragment.addManualButton.setAlpha(position == 1 ? 1f : 0f);
        fragment.addManualButton.setEnabled(position == 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
