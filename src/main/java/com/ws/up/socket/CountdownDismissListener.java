/*
 * Dialog dismiss handler for EditCountdownActivity: each time the dialog it is attached to is
 * dismissed, it passes the activity and that dialog to EditCountdownActivity.access$4600.
 */
package com.ws.up.socket;

import android.content.DialogInterface;

final class CountdownDismissListener implements DialogInterface.OnDismissListener {
    private final EditCountdownActivity activity;

    private CountdownDismissListener(EditCountdownActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(EditCountdownActivity activity) {
        return new CountdownDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EditCountdownActivity.access$4600(activity, dialog);
    }
}
