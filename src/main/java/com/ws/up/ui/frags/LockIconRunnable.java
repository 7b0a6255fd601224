/*
 * Sets the owner's lock icon to the locked or unlocked drawable, chosen by whether the slave's
 * security reports locked at run time.
 */
package com.ws.up.ui.frags;

import com.ws.up.R;

/**
 * a small class to update the lock icon.
 */
class LockIconRunnable implements Runnable{
    final BulbItemActionListener owner;
    
    LockIconRunnable(BulbItemActionListener owner){
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.lockIcon.setImageResource(
                owner.slave.security.isLocked() ? R.drawable.icon_lock_on : R.drawable.icon_lock_off);
    }
};
