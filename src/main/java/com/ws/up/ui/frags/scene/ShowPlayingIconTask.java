/*
 * Runnable that sets the fragment's play button to the playing icon, reaching the fragment through
 * the given song listener.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;

/**
 * 显示“播放”图标
 */
class ShowPlayingIconTask implements Runnable {
  final ServiceSongListener listener; // 外部类句柄

  ShowPlayingIconTask(ServiceSongListener serviceSongListener) {
    super();
    this.listener = serviceSongListener;
  }

  @Override
  public void run() {
    listener.fragment.playButton.setImageResource(R.drawable.icon_music_playing);
  }
}
