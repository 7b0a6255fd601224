/*
 * Shows a horizontally paged set of full-screen images, chosen by a static welcome type: PREFACE
 * selects a one-image preface set and USER_GUIDE a three-image guide set. The images in both sets
 * are fixed when the class loads, depending on UIConfig.updateFlag. onCreateView picks
 * currentPages from the type and then builds a WelcomePagerAdapter that reads it. Leaving the user
 * guide marks the guide and preface as shown and starts the session, while resuming the preface
 * posts an auto-advance task.
 */
package com.ws.up.ui.frags.c;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.ui.config.UIConfig;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.up.ui.view.CustomViewPager;

/**
 * Simplest welcome fragment.
 */
public class WelcomeFragment extends BaseFragment2 {
    private static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Welcome fragment's pagers's set of default version.
     */
    private static final int[] defaultPages = {
            R.drawable.user_guide_1,
            R.drawable.user_guide_2,
            R.drawable.user_guide_3
    };

    /**
     * Welcome fragment's pagers's set of alternative version.
     */
    private static final int[] wsPages = {
            R.drawable.user_guide_1,
            R.drawable.user_guide_2,
            R.drawable.user_guide_w_3
    };

    /**
     * Welcome fragment's pagers's set of preface.
     */
    private static final int[] prefacePages = {
            UIConfig.updateFlag == 0 ? R.drawable.preface : R.drawable.preface_no_ws
    };

    /**
     * Welcome fragment's pagers's set of welcome user guide pages(default version/alternative version).
     */
    private static final int[] welcomePages = UIConfig.updateFlag == 0 ? defaultPages : wsPages;

    /**
     * Welcome fragment's pagers.
     */
    private static final int[][] pageSets = {
            prefacePages,
            welcomePages,
    };

    /**
     * Indexes into pageSets: 0 is the preface set and 1 the welcome guide set.
     */
    public static final int PREFACE = 0;
    public static final int USER_GUIDE = 1;

    /**
     * Static, so a type chosen by a caller, e.g. SettingsClickListener choosing USER_GUIDE, holds
     * for every later instance until it is changed.
     */
    private static int welcomeType = USER_GUIDE;

    public static int getWelcomeType() {
        return welcomeType;
    }

    public static void setWelcomeType(int welcomeType) {
        // Out-of-range values are ignored and the previous type is kept; e.g. 2 is rejected
        // because pageSets has two entries.
        if (welcomeType >= 0 && welcomeType < pageSets.length) {
            WelcomeFragment.welcomeType = welcomeType;
        }
    }

    /**
     * The expected number of page sets, checked against pageSets in the constructor.
     */
    private static final int MAX_WELCOME_TYPE = 2;

    private CustomViewPager viewPager;
    private PagerAdapter adapter = null;

    int[] currentPages = null;

    public WelcomeFragment() {
        // With the two sets declared above, this check holds and construction proceeds.
        if (pageSets.length != MAX_WELCOME_TYPE) {
            throw new IllegalArgumentException("Welcome fragment's pagers's length must be MAX_WELCOME_TYPE!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_welcome, container, false);
        // Must be assigned before the adapter is built, because the adapter's constructor sizes
        // its page array from currentPages.
        currentPages = pageSets[WelcomeFragment.getWelcomeType()];
        adapter = new WelcomePagerAdapter(this);
        viewPager = v.findViewById(R.id.intro_pics);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new WelcomePageChangeListener(this));
        return v;
    }

    @Override
    public void onPause() {
        // Only the user guide records the startup flags and starts the session; leaving the
        // preface does neither.
        if (WelcomeFragment.getWelcomeType() == WelcomeFragment.USER_GUIDE) {
            CoreData.getInstance().startupFlags.setGuideShown(true);
            CoreData.getInstance().startupFlags.setPrefaceShown(true);
            CoreData.getInstance().session.start();
        }
        super.onPause();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the auto-advance task is posted to it.
     */
    Handler handler = new Handler();
    private Runnable autoAdvanceTask = new AutoAdvanceTask(this);

    /**
     * The adapter attaches this listener to the last page only.
     */
    View.OnClickListener pageClickListener = new LastPageClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // An empty page set closes the host activity. A reference comparison with prefacePages
        // decides whether the auto-advance task starts, so it runs only for the preface set.
        if (currentPages.length == 0) {
            getActivity().finish();
        } else if (currentPages == prefacePages)
            handler.post(autoAdvanceTask);
    }
}
