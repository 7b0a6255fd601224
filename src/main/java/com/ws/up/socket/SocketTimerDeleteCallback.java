/*
 * Handles the outcome of a timer delete. Codes 0 and 7 count as success: the delete-success alert
 * is shown, and on the UI thread SocketTimerRefreshTask removes the item from the holder's
 * adapter. Any other code shows the delete-failed alert and leaves the list unchanged.
 */
package com.ws.up.socket;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.AlertHelper;

class SocketTimerDeleteCallback implements TimerController.TimerTask.Callback {
    final SocketTimerListActivity.TimerAdapter.DeleteClickListener holder;

    SocketTimerDeleteCallback(SocketTimerListActivity.TimerAdapter.DeleteClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(int nReason, TimerController.TimerNode nodeData) {
        if (nReason != 0 && nReason != 7) {
            AlertHelper.show(R.string.alert_delete_failed, false);
        } else {
            AlertHelper.show(R.string.alert_delete_success, false);
            CoreData.currentActivity.runOnUiThread(new SocketTimerRefreshTask(this));
        }
    }
}
