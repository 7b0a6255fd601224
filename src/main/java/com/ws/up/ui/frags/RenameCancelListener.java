package com.ws.up.ui.frags;

import android.content.DialogInterface;

/**
 * Closes the rename dialog and keeps the old name.
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
    final SlaveActionListener parent;

    RenameCancelListener(SlaveActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
