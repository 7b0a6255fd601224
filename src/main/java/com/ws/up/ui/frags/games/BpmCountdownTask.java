/*
 * Shows the seconds left of the 20-second detection on the start button, once a second, and
 * reschedules itself on the fragment's handler until detecting is cleared.
 */
package com.ws.up.ui.frags.games;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

class BpmCountdownTask implements Runnable {
    final HeartFeelFragment fragment;

    BpmCountdownTask(HeartFeelFragment self) {
        this.fragment = self;
    }

    @Override
    public void run() {
        if (fragment.detecting) {
            // Counts whole seconds since the start; at 7.4 s this is 7, so the button shows
            // "(13)".
            int second = (int) ((System.currentTimeMillis() - fragment.startTime)/1000);
            fragment.startButton.setText(UiHelper.getString(R.string.detecting) + " (" + (20 - second) + ")");
            // Once detecting turns false, nothing is reposted and the loop ends.
            fragment.handler.postDelayed(this, 1000);
        }
    }

}
