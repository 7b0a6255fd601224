/*
 * Relays playback events from the music service to the music fragment. Each event posts a small
 * task to the fragment's handler, which updates the seek bar, the play icon, the play-mode
 * background or the empty-list state. Connecting and play-state changes also ask the fragment to
 * refresh.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.ui.service.MusicPlayService;

/**
 * 跟随音乐服务：进度、播放状态、播放模式和音乐扫描结束，都在界面的线程上显示
 */
class ServiceSongListener implements MusicPlayService.PlaybackListener {
  final MusicFragment fragment;

  ServiceSongListener(MusicFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onConnected() {
    if (fragment.musicService != null) {
      // The mode background is shown only when the fragment already holds the service; the refresh
      // is posted either way.
      fragment.handler.post(new ShowCycleModeBackgroundTask(this, fragment.musicService.getPlayMode()));
    }
    fragment.postRefresh();
  }

  @Override
  public void updateProgress(final int position, final int duration) {
    // The service sends progress every half second while playing; the fragment's progress timer
    // drops the ticks it does not allow, so the seek bar is not redrawn for each one.
    if (!fragment.progressTimer.allow()) {
      return;
    }
    fragment.handler.post(() -> {
      if (fragment.seekBar == null) {
        return;
      }
      // A duration of 0, as reported with no player, keeps the old maximum instead of setting it
      // to nothing.
      if (duration > 0) {
        fragment.seekBar.setMax(duration);
      }
      fragment.seekBar.setProgress(position);
    });
  }

  @Override
  public void onPlayStateChanged(boolean playing) {
    fragment.handler.post(playing ? new ShowPausedIconTask(this) : new ShowPlayingIconTask(this));
    fragment.postRefresh();
  }

  @Override
  public void onPlayModeChanged(int mode) {
    fragment.handler.post(new ShowCycleModeBackgroundTask(this, mode));
  }

  @Override
  public void onScanFinished() {
    // Without an adapter there is no list to update, so nothing is posted.
    if (fragment.songAdapter != null) {
      fragment.handler.post(new UpdateSearchEmptyStateTask(this));
    }
  }
}
