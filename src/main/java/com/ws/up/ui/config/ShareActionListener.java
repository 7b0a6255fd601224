/*
 * Closes the share dialog, shares the text from the current activity, then reports true to the
 * callback when there is one.
 */
package com.ws.up.ui.config;

import android.content.DialogInterface;

import com.ws.up.frame.CoreData;

/**
 * Shares the dialog's message, followed by the extra text when there is one.
 */
final class ShareActionListener implements DialogInterface.OnClickListener {
    final ShareDialogRunnable owner;

    ShareActionListener(ShareDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null or empty extra text leaves the message alone; otherwise one space joins them,
        // e.g. "Hi" and "x" give "Hi x".
        String text = owner.extraText == null || owner.extraText.isEmpty() ? owner.message : owner.message + " " + owner.extraText;
        ShareUtil.shareText(CoreData.currentActivity, text);
        if (owner.callback != null) owner.callback.onShareDone(true);
    }
}
