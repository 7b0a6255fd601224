package com.ws.up.ui.frags;

import android.view.View;

/**
 * Hides the action board once its fade-out has played, unless the row was expanded again meanwhile.
 */
class HideBoardRunnable implements Runnable {
    final BulbItemActionListener owner;

    HideBoardRunnable(BulbItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.item.expanded) owner.expandedView.setVisibility(View.GONE);
    }
}
