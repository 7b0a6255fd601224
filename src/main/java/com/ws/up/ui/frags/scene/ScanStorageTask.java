package com.ws.up.ui.frags.scene;

import android.os.Environment;

import com.ws.up.ui.service.MusicPlayService;

/**
 * Scans the external storage for music once the music service is bound.
 */
class ScanStorageTask implements Runnable {
    final MusicFragment.MusicServiceConnection connection;

    ScanStorageTask(MusicFragment.MusicServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        MusicPlayService service = MusicPlayService.getInstance();
        if (service != null) service.scanMusic(Environment.getExternalStorageDirectory().getPath());
    }
}
