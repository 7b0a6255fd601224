/*
 * PagerAdapter over a fixed list of ready-made page views, where each view serves as its own page
 * key.
 */
package com.callator.smart360.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以一组现成View作为页面的PagerAdapter
 */
public class MyPagerAdapter extends PagerAdapter {
    private ArrayList<View> mViews;

    public MyPagerAdapter(ArrayList<View> views) {
        // A null list becomes an empty one; a given list is kept by reference, so later changes to
        // it show up in getCount.
        mViews = views == null ? new ArrayList<View>() : views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view can have only one parent, so it is detached from any container still holding it
        // before it is added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
