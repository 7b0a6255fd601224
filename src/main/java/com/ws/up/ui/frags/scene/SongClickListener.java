/*
 * Plays the song at the row's position in the running music service, then redraws the list; if no
 * service is running the tap does nothing.
 */
package com.ws.up.ui.frags.scene;

import android.view.View;

import com.ws.up.ui.service.MusicPlayService;

/**
 * A tap on a song plays it.
 */
class SongClickListener implements View.OnClickListener {
    final MusicFragment.SongListAdapter adapter;
    final int position;

    SongClickListener(MusicFragment.SongListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MusicPlayService service = MusicPlayService.getInstance();
        if (service == null) return;
        service.play(position);
        // Redraws so that the rows show the new current song.
        adapter.notifyDataSetChanged();
    }
}
