package com.ws.up.ui.activity;

/**
 * Counts the connected devices, run every second by the task pool; create is the only way to build one.
 */
final class PollTaskFactory implements Runnable {
    private final MainActivity activity;

    private PollTaskFactory(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new PollTaskFactory(activity);
    }

    @Override
    public void run() {
        activity.countConnectedDevices();
    }
}
