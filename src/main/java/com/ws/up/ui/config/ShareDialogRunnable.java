/*
 * Builds a share dialog on CoreData.currentActivity that shows message and cannot be dismissed by
 * back or outside taps. It hands itself to the button listeners, so they can read message,
 * callback and extraText.
 */
package com.ws.up.ui.config;

import android.app.AlertDialog;

import com.ws.sdk.WsSdk;
import com.ws.up.R;
import com.ws.up.frame.CoreData;

/**
 * a runnable to show share dialog.
 */
final class ShareDialogRunnable implements Runnable{
    final String message;
    final ShareUtil.Callback callback;
    final String extraText;
    
    /**
     * create a dialog runnable.
     * @param message the message string.
     * @param callback the callback interface.
     */
    ShareDialogRunnable(String message, ShareUtil.Callback callback, String extraText){
        this.message = message;
        this.callback = callback;
        this.extraText = extraText;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.currentActivity)
        .setTitle(R.string.share_to_friends)
        .setMessage(message)
        .setNegativeButton(WsSdk.getConf().isXLightApp ? R.string.cancel : R.string.confirm, new ShareCancelListener(this))
        .setCancelable(false);
        // Only the light-app configuration adds a share button and labels the other button cancel.
        // Otherwise the single button reads confirm but still goes to the cancel listener.
        if (WsSdk.getConf().isXLightApp) builder.setPositiveButton(R.string.share, new ShareActionListener(this));
        builder.create().show();
    }
}
