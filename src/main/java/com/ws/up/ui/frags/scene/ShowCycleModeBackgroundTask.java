/*
 * Sets the play-mode button's background to the icon for the cycle mode given at construction.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;

/**
 * 切换顺序循环/单曲循环/随机循环状态
 */
class ShowCycleModeBackgroundTask implements Runnable {
  final ServiceSongListener listener;
  final int mode;

  ShowCycleModeBackgroundTask(ServiceSongListener serviceSongListener, int cycleType) {
    super();
    this.listener = serviceSongListener;
    this.mode = cycleType;
  }

  @Override
  public void run() {
    // Indexed by mode: 0 is sequential cycle, 1 is single cycle, 2 is random. Any other mode
    // throws ArrayIndexOutOfBoundsException.
    int[] res = { //
        R.drawable.icon_music_cycle, //
        R.drawable.icon_music_single_cycle, //
        R.drawable.icon_music_random, //
    };
    listener.fragment.playModeButton.setBackgroundResource(res[mode]);
  }
}
