/*
 * Turns a list of page ids into fragments, one page per entry in list order, so the same adapter
 * serves any subset of tabs.
 */
package com.ws.up.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ws.up.ui.frags.c.InteractionFragment;
import com.ws.up.ui.frags.c.SceneFragment;
import com.ws.up.ui.frags.c.SettingsFragment;
import com.ws.up.ui.frags.color.ColorDrawFragment;

import java.util.ArrayList;

/**
 * The main screen's tabs: page ids 0 colour, 1 interaction, 2 scene, 3 settings.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Integer> pages;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Integer> pages) {
        super(fm);
        // The list is kept as given, not copied.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call; any id other than 0, 1 or 2 gives the settings
        // page, e.g. pages [2, 3] show scene, then settings.
        switch (pages.get(position)) {
            case 0:
                return new ColorDrawFragment();
            case 1:
                return new InteractionFragment();
            case 2:
                return new SceneFragment();
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
