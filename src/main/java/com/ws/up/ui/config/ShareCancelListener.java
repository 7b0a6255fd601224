/*
 * Negative button of the share dialog: it only dismisses the dialog and reports false to the
 * callback when there is one.
 */
package com.ws.up.ui.config;

import android.content.DialogInterface;

/**
 * Closes the share dialog without sharing.
 */
final class ShareCancelListener implements DialogInterface.OnClickListener {
    final ShareDialogRunnable owner;

    ShareCancelListener(ShareDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (owner.callback != null) owner.callback.onShareDone(false);
    }
}
