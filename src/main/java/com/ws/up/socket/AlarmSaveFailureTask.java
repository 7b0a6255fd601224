package com.ws.up.socket;

/**
 * Shows the failure message of a request on the main thread; create is the only way to build one.
 */
final class AlarmSaveFailureTask implements Runnable {
    private final String message;

    private AlarmSaveFailureTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new AlarmSaveFailureTask(message);
    }

    @Override
    public void run() {
        AlarmSettingCallbackB.showMessage(message);
    }
}
