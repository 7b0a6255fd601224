package com.ws.up.ui.frags.c;

import android.content.DialogInterface;

/**
 * Closes the "add the widget by hand" tip.
 */
class WidgetTipDismissListener implements DialogInterface.OnClickListener {
    final SwitchChangeListener owner;

    WidgetTipDismissListener(SwitchChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
