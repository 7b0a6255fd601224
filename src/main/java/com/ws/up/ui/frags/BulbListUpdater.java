package com.ws.up.ui.frags;

import java.util.List;

/**
 * Swaps in the rebuilt bulb list on the main thread and redraws the list.
 */
class BulbListUpdater implements Runnable {
    final BulbSelectFragment fragment;
    final List<BulbSelectFragment.BulbItem> bulbs;

    BulbListUpdater(BulbSelectFragment fragment, List<BulbSelectFragment.BulbItem> bulbs) {
        this.fragment = fragment;
        this.bulbs = bulbs;
    }

    @Override
    public void run() {
        fragment.bulbs = bulbs;
        fragment.adapter.notifyDataSetChanged();
    }
}
