/*
 * Reacts to a timer request made from a row switch, with owner.item.enabled choosing the path. On
 * codes 0 or 7 an enabled timer is marked off, any returned node is stored and the switch is set
 * OFF, while a disabled timer is sent again as an UpdateTask whose callback is built from this
 * object. On any other code the failure alert follows the flag and the switch goes back to
 * previousState.
 */
package com.ws.up.socket;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.AlertHelper;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.TaskPool;

class SocketTimerSwitchCallback implements TimerController.TimerTask.Callback {
    final SocketTimerListActivity.TimerAdapter.SimpleSwitchListener owner;
    final SimpleSwitch toggle;
    final GroupCtrlItem item;
    final int previousState;

    SocketTimerSwitchCallback(SocketTimerListActivity.TimerAdapter.SimpleSwitchListener owner, SimpleSwitch toggle, GroupCtrlItem item, int previousState) {
        this.owner = owner;
        this.toggle = toggle;
        this.item = item;
        this.previousState = previousState;
    }

    /**
     * Only nAdd equal to 0 has an effect: the timer is marked enabled and the update-success alert
     * is shown. The toggle and item parameters hide the fields of the same names, so the caller's
     * values are used. Any other nAdd leaves everything unchanged.
     */
    final void applyResult(SimpleSwitch toggle, GroupCtrlItem item, int nAdd) {
        if (nAdd == 0) {
            owner.item.enabled = true;
            AlertHelper.show(R.string.alert_update_success, false);
            if (toggle != null) {
                toggle.setState(SimpleSwitch.ON);
                // Both the node for the device's UniId and its paired node are enabled, so
                // timerStore must hold both of them.
                UniId uniId = item.getDevice().getUniId();
                TimerController.TimerNode nodeA = CoreData.timerStore.findNode(uniId);
                TimerController.TimerNode nodeB = CoreData.timerStore.findPairedNode(uniId);
                nodeA.enabled = true;
                nodeB.enabled = true;
            }
        }
    }

    @Override
    public void onResult(int nReason, TimerController.TimerNode nodeData) {
        if (nReason == 0 || nReason == 7) {
            if (owner.item.enabled) {
                owner.item.enabled = false;
                // A returned node replaces the stored entry under its id; a null node leaves
                // timerStore unchanged.
                if (nodeData != null) {
                    CoreData.timerStore.nodeMap.put(nodeData.id, nodeData);
                }
                AlertHelper.show(R.string.alert_delete_success, false);
                if (toggle != null) {
                    toggle.setState(SimpleSwitch.OFF);
                }
            } else {
                // the timer was inactive, so send it again and report through applyResult
                TimerController.UpdateTask task = new TimerController.UpdateTask(item.getTarget(), owner.item);
                task.setCallback(SocketTimerUpdateCallback.create(this, toggle, item));
                TaskPool.DefTaskPool().PushTask(task);
            }
        } else {
            // The failure text follows the flag: enabled meant a removal, not enabled an update.
            if (owner.item.enabled) {
                AlertHelper.show(R.string.alert_delete_failed, false);
            } else {
                AlertHelper.show(R.string.alert_update_failed, false);
            }
            if (toggle != null) {
                // The switch returns to the state it had before the user's change, so the screen
                // matches the timer again.
                toggle.setState(previousState);
            }
        }
    }
}
