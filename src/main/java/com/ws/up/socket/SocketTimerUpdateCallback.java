package com.ws.up.socket;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.AlertHelper;
import com.ws.up.ui.view.SimpleSwitch;

/**
 * Reply to sending a switched-on timer again: success goes to applyResult, a failure puts the
 * switch back; create is the only way to build one.
 */
final class SocketTimerUpdateCallback implements TimerController.AddTimerTask.Callback {
    private final SocketTimerSwitchCallback owner;
    private final SimpleSwitch toggle;
    private final GroupCtrlItem item;

    private SocketTimerUpdateCallback(SocketTimerSwitchCallback owner, SimpleSwitch toggle, GroupCtrlItem item) {
        this.owner = owner;
        this.toggle = toggle;
        this.item = item;
    }

    public static TimerController.AddTimerTask.Callback create(SocketTimerSwitchCallback owner, SimpleSwitch toggle, GroupCtrlItem item) {
        return new SocketTimerUpdateCallback(owner, toggle, item);
    }

    @Override
    public void onAdded(int result) {
        if (result == 0) {
            owner.applyResult(toggle, item, result);
        } else {
            AlertHelper.show(R.string.alert_update_failed, false);
            if (toggle != null) toggle.setState(owner.previousState);
        }
    }
}
