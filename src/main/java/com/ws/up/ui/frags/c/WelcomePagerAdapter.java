/*
 * Serves a fixed array of image views, one per drawable in the owner's currentPages, to the
 * welcome view pager. The views are built once in the constructor and then added to or removed
 * from the pager container on demand. Each page object is its own view.
 */
package com.ws.up.ui.frags.c;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ws.up.R;

/**
 * Plain pager adapter for welcome fragment.
 */
class WelcomePagerAdapter extends PagerAdapter {
    public final View[] pageViews;
    final WelcomeFragment owner;

    WelcomePagerAdapter(WelcomeFragment welcome) {
        super();
        owner = welcome;
        // Requires owner.currentPages to be set and the fragment to be attached to an activity,
        // since the application context is taken from it.
        pageViews = new View[owner.currentPages.length];
        for (int i = 0; i < owner.currentPages.length; i++) {
            ImageView img = (ImageView) ImageView.inflate(owner.getActivity().getApplicationContext(), R.layout.image_view_layout, null);
            img.setImageResource(owner.currentPages[i]);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageViews[i] = img;
        }
        // Guards the empty case, where currentPages.length - 1 would be -1.
        if (pageViews.length > 0) {
            pageViews[owner.currentPages.length - 1].setOnClickListener(owner.pageClickListener);
        }
    }

    @Override
    public int getCount() {
        return owner.currentPages.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        // Pages are the views themselves, so identity comparison matches a page to its view.
        return v == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached instance is added again if the page is instantiated
        // later.
        container.removeView(pageViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews[position]);
        return pageViews[position];
    }//instantiateItem()
}//class
