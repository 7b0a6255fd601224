/*
 * Reports the outcome of an alarm save by posting to the main thread handler, so neither result
 * path touches the UI directly: success posts AlarmSaveSuccessTask and failure posts
 * AlarmSaveFailureTask with the failure message. The static helpers show either the update-success
 * alert or the given message.
 */
package com.ws.up.socket;

import com.ws.commons.thread.MainThread;
import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.ui.config.AlertHelper;

class AlarmSettingCallbackB implements IOperationCallBack {
    final EditAlarmActivity activity;

    AlarmSettingCallbackB(EditAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        MainThread.getHandler().post(AlarmSaveSuccessTask.create());
    }

    static void showUpdateSuccess() {
        AlertHelper.show(R.string.alert_update_success, false);
    }

    @Override
    public void onFailed(String strMsg) {
        MainThread.getHandler().post(AlarmSaveFailureTask.create(strMsg));
    }

    static void showMessage(String strMsg) {
        AlertHelper.show(strMsg, false);
    }
}
