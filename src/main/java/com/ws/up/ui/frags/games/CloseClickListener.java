/*
 * A click listener built through create(); it forwards each close-button click to
 * PinchBombFragment.onCloseClicked, which finishes the hosting activity.
 */
package com.ws.up.ui.frags.games;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private final PinchBombFragment owner;

    private CloseClickListener(PinchBombFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(PinchBombFragment owner) {
        return new CloseClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.onCloseClicked(v);
    }
}
