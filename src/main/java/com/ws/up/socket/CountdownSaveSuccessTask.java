package com.ws.up.socket;

/**
 * Shows the success alert of a request on the main thread; create is the only way to build one.
 */
final class CountdownSaveSuccessTask implements Runnable {
    private CountdownSaveSuccessTask() {
    }

    public static Runnable create() {
        return new CountdownSaveSuccessTask();
    }

    @Override
    public void run() {
        CountdownSettingCallbackB.showSaveSuccess();
    }
}
