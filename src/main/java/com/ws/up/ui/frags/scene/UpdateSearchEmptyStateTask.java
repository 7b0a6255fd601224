/*
 * Runnable run after a song search. It hides the searching animation, then either shows a no-music
 * tip when the service has zero songs or hides the tip and its dialog, and redraws the song list.
 */
package com.ws.up.ui.frags.scene;

import android.view.View;

import com.ws.up.R;

/**
 * 更新歌曲搜寻结果状态
 */
class UpdateSearchEmptyStateTask implements Runnable {
  final ServiceSongListener listener;

  UpdateSearchEmptyStateTask(ServiceSongListener serviceSongListener) {
    super();
    this.listener = serviceSongListener;
  }

  @Override
  public void run() {
    listener.fragment.searchingAnim.setVisibility(View.INVISIBLE);
    // 没有搜索结果时显示提示文本, 否则隐藏提示
    if (listener.fragment.musicService.getSongCount() == 0) {
      // The tip stays visible in this case; only its text changes.
      listener.fragment.workingTip.setText(R.string.cannot_search_any_music);
    } else {
      listener.fragment.workingTip.setVisibility(View.INVISIBLE);
      listener.fragment.tipDialog.setVisibility(View.INVISIBLE);
    }
    listener.fragment.songAdapter.notifyDataSetChanged();
  }
}
