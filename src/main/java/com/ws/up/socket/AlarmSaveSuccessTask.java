package com.ws.up.socket;

/**
 * Shows the success alert of a request on the main thread; create is the only way to build one.
 */
final class AlarmSaveSuccessTask implements Runnable {
    private AlarmSaveSuccessTask() {
    }

    public static Runnable create() {
        return new AlarmSaveSuccessTask();
    }

    @Override
    public void run() {
        AlarmSettingCallbackB.showUpdateSuccess();
    }
}
