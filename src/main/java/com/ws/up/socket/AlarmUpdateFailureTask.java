package com.ws.up.socket;

/**
 * Shows the failure message of a request on the main thread; create is the only way to build one.
 */
final class AlarmUpdateFailureTask implements Runnable {
    private final String message;

    private AlarmUpdateFailureTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new AlarmUpdateFailureTask(message);
    }

    @Override
    public void run() {
        AlarmSettingCallback.showMessage(message);
    }
}
