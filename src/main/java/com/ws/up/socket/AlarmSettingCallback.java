/*
 * Reports the outcome of an alarm operation by posting to the main thread handler, so neither
 * result path touches the UI directly: success posts AlarmUpdateSuccessTask and failure posts
 * AlarmUpdateFailureTask with the failure message. The static helpers show either the
 * update-success alert or the given message.
 */
package com.ws.up.socket;

import com.ws.commons.thread.MainThread;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.ui.config.AlertHelper;

class AlarmSettingCallback implements IOperationCallBack {
    final EditAlarmActivity activity;

    AlarmSettingCallback(EditAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        MainThread.getHandler().post(AlarmUpdateSuccessTask.create());
    }

    static void showUpdateSuccess() {
        AlertHelper.show(R.string.alert_update_success, false);
    }

    @Override
    public void onFailed(String strMsg) {
        MainThread.getHandler().post(AlarmUpdateFailureTask.create(strMsg));
    }

    static void showMessage(String strMsg) {
        AlertHelper.show(strMsg, false);
    }
}
