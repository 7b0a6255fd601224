package com.ws.up.ui.frags.scene;

import android.content.Intent;

/**
 * Lets the user pick music by hand; the picked file (request 1) joins the list.
 */
class ScanMusicTask implements Runnable {
    final MusicFragment fragment;

    ScanMusicTask(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("audio/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.getActivity().startActivityForResult(pick, 1);
    }
}
