/*
 * Reports the outcome of the command sent by ResetBulbTask as a toast naming the slave; a result
 * of 0 counts as success and any other value as failure.
 */
package com.ws.up.ui.frags;

import com.ws.up.R;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.ui.config.UiHelper;

class ResetBulbCallback extends BaseDevice.Callback {

    final ResetBulbTask task;
    ResetBulbCallback(ResetBulbTask t ){
        task = t;
    }

    @Override
    public void onResult(int result) {
        boolean success = result == 0;
        UiHelper.showToast(UiHelper.getString(R.string.reset) + " "
                + task.parent.slave.getName() + " "
                + UiHelper.getString(success ? R.string.succ : R.string.failed), true);
    }
}
