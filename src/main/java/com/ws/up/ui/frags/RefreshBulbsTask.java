package com.ws.up.ui.frags;

/**
 * Rebuilds the bulb list while the fragment is attached.
 */
class RefreshBulbsTask implements Runnable {
    final BulbSelectFragment fragment;

    RefreshBulbsTask(BulbSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) fragment.refreshBulbs();
    }
}
