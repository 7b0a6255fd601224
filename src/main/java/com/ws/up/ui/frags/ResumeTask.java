package com.ws.up.ui.frags;

import com.ws.up.frame.CoreData;

/**
 * On resume, makes sure the device session runs so the active group is linked.
 */
class ResumeTask implements Runnable {
    final BulbSelectFragment fragment;

    ResumeTask(BulbSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CoreData.instance().session.start();
    }
}
