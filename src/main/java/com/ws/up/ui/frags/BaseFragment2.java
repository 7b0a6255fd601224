package com.ws.up.ui.frags;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ws.up.frame.CoreData;

/**
 * Base of the module's fragments: a main-thread handler, the fragment's root view, and whether the
 * fragment is the one in front.
 */
public class BaseFragment2 extends Fragment {
    public Handler handler = new Handler();
    public View contentView;
    private boolean active;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Writes the module's settings. */
    public void saveConfig() {
        CoreData.getInstance().save();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
