/*
 * Runnable that sets the fragment's play button to the paused icon, reaching the fragment through
 * the given song listener.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;

/**
 * 显示“暂停”图标
 */
class ShowPausedIconTask implements Runnable {
  final ServiceSongListener listener; // 外部类句柄

  ShowPausedIconTask(ServiceSongListener serviceSongListener) {
    super();
    this.listener = serviceSongListener;
  }

  @Override
  public void run() {
    listener.fragment.playButton.setImageResource(R.drawable.icon_music_paused);
  }
}
