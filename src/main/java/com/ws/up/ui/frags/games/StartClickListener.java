/*
 * Start-button handler for HeartFeelFragment: it plays the click animation, then starts detection
 * only when none is running.
 */
package com.ws.up.ui.frags.games;

import android.view.View;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

class StartClickListener implements View.OnClickListener {
    final HeartFeelFragment fragment;

    StartClickListener(HeartFeelFragment self) {
        this.fragment = self;
    }

    @Override
    public void onClick(View v) {
        UiHelper.Animations.clickAnimator(v).start();

        if (!fragment.detecting) {
            fragment.startDetecting();
        } else {
            // A click during a run only shows the detecting message, so it does not post another
            // timeout and countdown.
            UiHelper.showMessage(R.string.detecting, true);
        }

    }
}
