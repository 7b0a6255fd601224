package com.ws.up.ui.activity;

/**
 * Shows the connected count in the header, on the main thread; create is the only way to build one.
 */
final class ConnectedCountPostTask implements Runnable {
    private final MainActivity activity;

    private ConnectedCountPostTask(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new ConnectedCountPostTask(activity);
    }

    @Override
    public void run() {
        activity.updateConnectedNum();
    }
}
