package com.ws.up.ui.config;

/**
 * Short alerts about the result of a device operation; callable from any thread.
 */
public class AlertHelper {
    public static void show(int resId, boolean longTime) {
        UiHelper.showToast(resId, longTime);
    }

    public static void show(String text, boolean longTime) {
        UiHelper.showToast(text, longTime);
    }
}
