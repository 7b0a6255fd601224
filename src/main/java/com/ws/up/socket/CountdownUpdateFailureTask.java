package com.ws.up.socket;

/**
 * Shows the failure message of a request on the main thread; create is the only way to build one.
 */
final class CountdownUpdateFailureTask implements Runnable {
    private final String message;

    private CountdownUpdateFailureTask(String message) {
        this.message = message;
    }

    public static Runnable create(String message) {
        return new CountdownUpdateFailureTask(message);
    }

    @Override
    public void run() {
        CountdownSettingCallback.showMessage(message);
    }
}
