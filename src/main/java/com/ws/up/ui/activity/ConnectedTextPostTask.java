package com.ws.up.ui.activity;

/**
 * Greys the bulb icon when nothing is connected, on the main thread; create is the only way to build one.
 */
final class ConnectedTextPostTask implements Runnable {
    private final MainActivity activity;

    private ConnectedTextPostTask(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new ConnectedTextPostTask(activity);
    }

    @Override
    public void run() {
        activity.updateBulbIcon();
    }
}
