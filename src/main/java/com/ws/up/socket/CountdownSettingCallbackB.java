/*
 * Reports the outcome of a countdown save by posting to the main thread handler, so neither result
 * path touches the UI directly: success posts CountdownSaveSuccessTask and failure posts
 * CountdownSaveFailureTask with the failure message. The static helpers show the update-success
 * alert or the given message.
 */
package com.ws.up.socket;

import com.ws.commons.thread.MainThread;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.ui.config.AlertHelper;

class CountdownSettingCallbackB implements IOperationCallBack {
    final EditCountdownActivity activity;

    CountdownSettingCallbackB(EditCountdownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        MainThread.getHandler().post(CountdownSaveSuccessTask.create());
    }

    static void showSaveSuccess() {
        AlertHelper.show(R.string.alert_update_success, false);
    }

    @Override
    public void onFailed(String strMsg) {
        MainThread.getHandler().post(CountdownSaveFailureTask.create(strMsg));
    }

    static void showSaveError(String strMsg) {
        AlertHelper.show(strMsg, false);
    }
}
