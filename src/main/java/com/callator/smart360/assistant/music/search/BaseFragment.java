package com.callator.smart360.assistant.music.search;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the music search pages: each finds its views in initFragView and handles its own
 * clicks.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /** Finds the page's views in its freshly created root view. */
    protected abstract void initFragView(View view);

    @Override
    public abstract void onClick(View v);
}
