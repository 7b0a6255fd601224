/*
 * All three methods do the same thing: they post a ShareDialogRunnable to the main handler, so any
 * thread may call them; its constructor takes message, callback, then extra text.
 */
package com.ws.up.ui.config;

import com.ws.commons.os.MainHandler;

/**
 * The share dialog, shown on the current activity from any thread.
 */
public class Dialogs {
    public static void showShareDialog(String message, String extraText, ShareUtil.Callback callback) {
        MainHandler.getInstance().post(new ShareDialogRunnable(message, callback, extraText));
    }

    public static void show(String message, String extraText, ShareUtil.Callback callback) {
        showShareDialog(message, extraText, callback);
    }

    public static void showShare(String message, String extraText, ShareUtil.Callback callback) {
        showShareDialog(message, extraText, callback);
    }
}
