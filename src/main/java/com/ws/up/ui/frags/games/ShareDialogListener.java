package com.ws.up.ui.frags.games;

import com.ws.up.ui.config.ShareUtil;

/**
 * Once the score was shared, or not, the board is reset.
 */
class ShareDialogListener implements ShareUtil.Callback {
    final PinchBombFragment fragment;
    final Runnable after;

    ShareDialogListener(PinchBombFragment fragment, Runnable after) {
        this.fragment = fragment;
        this.after = after;
    }

    @Override
    public void onShareDone(boolean shared) {
        if (fragment.getActivity() != null) after.run();
    }
}
