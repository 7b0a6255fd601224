package com.ws.up.socket;

/**
 * Shows the success alert of a request on the main thread; create is the only way to build one.
 */
final class CountdownUpdateSuccessTask implements Runnable {
    private CountdownUpdateSuccessTask() {
    }

    public static Runnable create() {
        return new CountdownUpdateSuccessTask();
    }

    @Override
    public void run() {
        CountdownSettingCallback.showUpdateSuccess();
    }
}
