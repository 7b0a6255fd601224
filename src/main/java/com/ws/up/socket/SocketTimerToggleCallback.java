/*
 * Handles the result of turning a timer off from a row switch. On codes 0 or 7 it sets the switch
 * OFF, disables the node for the device's UniId and its paired node, wakes one thread waiting on
 * owner.lock and shows the delete-success alert. On any other code the switch goes back to
 * previousState and owner.item.enabled is flipped back.
 */
package com.ws.up.socket;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.AlertHelper;
import com.ws.up.ui.view.SimpleSwitch;

class SocketTimerToggleCallback implements TimerController.TimerTask.Callback {
    final SocketTimerListActivity.TimerAdapter.TimerSwitchListener owner;
    final SimpleSwitch toggle;
    final int previousState;
    final GroupCtrlItem item;

    SocketTimerToggleCallback(SocketTimerListActivity.TimerAdapter.TimerSwitchListener owner, SimpleSwitch toggle, int previousState, GroupCtrlItem item) {
        this.owner = owner;
        this.toggle = toggle;
        this.previousState = previousState;
        this.item = item;
    }

    @Override
    public void onResult(int nReason, TimerController.TimerNode nodeData) {
        // result codes 0 and 7 both count as success
        if (nReason == 0 || nReason == 7) {
            toggle.setState(SimpleSwitch.OFF);
            UniId uniId = item.getDevice().getUniId();
            TimerController.TimerNode nodeA = CoreData.timerStore.findNode(uniId);
            TimerController.TimerNode nodeB = CoreData.timerStore.findPairedNode(uniId);
            // Both lookups must find a node; if either is missing this throws before the waiting
            // thread is woken.
            nodeA.enabled = false;
            nodeB.enabled = false;
            // notify must be called while holding owner.lock, which is why the synchronized block
            // is needed; it wakes only one waiter.
            synchronized (owner.lock) {
                owner.lock.notify();
            }
            AlertHelper.show(R.string.alert_delete_success, false);
        } else {
            // restore the switch and the flag to their previous state
            toggle.setState(previousState);
            owner.item.enabled = !owner.item.enabled;
            AlertHelper.show(R.string.alert_delete_failed, false);
        }
    }
}
