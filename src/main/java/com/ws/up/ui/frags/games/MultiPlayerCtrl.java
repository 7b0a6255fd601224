package com.ws.up.ui.frags.games;

/**
 * Answers an invitation to play together: accepting readies the board for a shared round, denying
 * drops the invitation.
 */
class MultiPlayerCtrl {
    final PinchBombFragment fragment;
    boolean together = false;

    MultiPlayerCtrl(PinchBombFragment fragment) {
        this.fragment = fragment;
    }

    void onAccept() {
        together = true;
        if (fragment.startTime == 0) fragment.ready = true;
        fragment.shareDialog = null;
    }

    void onDeny() {
        together = false;
        fragment.shareDialog = null;
    }
}
