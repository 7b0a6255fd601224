package com.ws.up.ui.config;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a text to the apps that can share it.
 */
public class ShareUtil {
    /** Told how the share dialog was left. */
    public interface Callback {
        void onShareDone(boolean shared);
    }

    public static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, null));
    }
}
