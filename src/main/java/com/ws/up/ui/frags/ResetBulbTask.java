/*
 * Runs on the TaskPool: shows a progress toast naming the slave, then sends command 12 to it with
 * a ResetBulbCallback that reports the result.
 */
package com.ws.up.ui.frags;

import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;

class ResetBulbTask implements Runnable {

    final BulbItemActionListener parent;

    ResetBulbTask(BulbItemActionListener l){
        parent = l;
    }

    @Override
    public void run() {

        UiHelper.showToast(UiHelper.getString(R.string.reseting) + " "
                + parent.slave.getName() + "...", false);
        parent.slave.sendCommand(12, new ResetBulbCallback(this));
    }

}
