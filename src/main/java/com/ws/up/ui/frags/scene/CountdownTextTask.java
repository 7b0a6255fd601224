/*
 * Runnable that copies the owner's countdownText into the time label of the countdown view, and
 * does nothing while countdownView is null.
 */
package com.ws.up.ui.frags.scene;

import android.widget.TextView;

import com.ws.up.R;

class CountdownTextTask implements Runnable {
  final TimerFragment.CountdownUpdater updater;

  CountdownTextTask(TimerFragment.CountdownUpdater updater) {
    super();
    this.updater = updater;
  }

  @Override
  public void run() {
    if (updater.owner.countdownView != null) {
      ((TextView) updater.owner.countdownView.findViewById(R.id.tv_countdown_time)).setText(updater.owner.countdownText);
    }
  }
}
