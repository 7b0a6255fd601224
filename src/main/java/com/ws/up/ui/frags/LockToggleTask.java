package com.ws.up.ui.frags;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.config.UiHelper;

/**
 * Locks an unlocked device or unlocks a locked one; a refusal is shown as a toast.
 */
class LockToggleTask implements Runnable {
    final BulbItemActionListener owner;

    LockToggleTask(BulbItemActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.slave.setLocked(!owner.slave.security.isLocked(), new StandardSlave.Callback() {
            @Override
            public void onResult(int result) {
                if (result != 0) UiHelper.showToast(R.string.send_failed, false);
            }
        });
    }
}
