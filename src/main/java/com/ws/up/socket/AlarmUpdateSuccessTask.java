package com.ws.up.socket;

/**
 * Shows the success alert of a request on the main thread; create is the only way to build one.
 */
final class AlarmUpdateSuccessTask implements Runnable {
    private AlarmUpdateSuccessTask() {
    }

    public static Runnable create() {
        return new AlarmUpdateSuccessTask();
    }

    @Override
    public void run() {
        AlarmSettingCallback.showUpdateSuccess();
    }
}
