/*
 * Reports the outcome of a countdown operation by posting to the main thread handler, so neither
 * result path touches the UI directly: success posts CountdownUpdateSuccessTask and failure posts
 * CountdownUpdateFailureTask with the failure message. The static helpers show either the
 * update-success alert or the given message.
 */
package com.ws.up.socket;

import com.ws.commons.thread.MainThread;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.ui.config.AlertHelper;

class CountdownSettingCallback implements IOperationCallBack {
    final EditCountdownActivity activity;

    CountdownSettingCallback(EditCountdownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        MainThread.getHandler().post(CountdownUpdateSuccessTask.create());
    }

    static void showUpdateSuccess() {
        AlertHelper.show(R.string.alert_update_success, false);
    }

    @Override
    public void onFailed(String strMsg) {
        MainThread.getHandler().post(CountdownUpdateFailureTask.create(strMsg));
    }

    static void showMessage(String strMsg) {
        AlertHelper.show(strMsg, false);
    }
}
