/*
 * Runnable that brings the music screen in line with musicService: the play button icon, the
 * current song's title and artist, the song list and the progress. It does nothing while the
 * service is null.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.ui.service.SongInfo;

class MusicRefreshTask implements Runnable {
  final MusicFragment fragment;

  MusicRefreshTask(MusicFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.musicService != null) {
      //更新按钮状态
      fragment.playButton.setImageResource(fragment.musicService.isPlaying() ? //
              R.drawable.icon_music_paused : R.drawable.icon_music_playing);
      //更新曲目
      int cur = fragment.musicService.getCurrentIndex();
      // A negative or out-of-range index leaves the song fields and list as they are, while
      // progress below still updates.
      if (cur >= 0 && cur < fragment.musicService.getSongCount()) {
        SongInfo song = fragment.musicService.getSong( //
                fragment.musicService.getCurrentIndex());
        fragment.songNameView.setText(song.title);
        fragment.artistView.setText(song.artist);

        //刷新歌曲列表
        fragment.songAdapter.notifyDataSetChanged();
      }
      // 更新进度
      fragment.serviceListener.updateProgress( //
              fragment.musicService.getCurrentPosition(), fragment.musicService.getDuration());
    }
  }
}
