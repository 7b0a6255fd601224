package com.ws.up.socket;

/**
 * Shows the failure message of a request on the main thread; create is the only way to build one.
 */
final class CountdownSaveFailureTask implements Runnable {
    private final String message;

    private CountdownSaveFailureTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new CountdownSaveFailureTask(message);
    }

    @Override
    public void run() {
        CountdownSettingCallbackB.showSaveError(message);
    }
}
