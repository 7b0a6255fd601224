/*
 * Finishes the re-add half of a toggle. Error 0 sets node.enabled, turns the switch ON, marks the
 * target's timer and paired timer enabled in CoreData, and toasts success. Every result, success
 * or failure, ends with a refresh.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

class TimerToggleFollowupCallback implements TimerController.AddTimerTask.Callback {
  final TimerToggleCallback parent;

  TimerToggleFollowupCallback(TimerToggleCallback callback) {
    super();
    this.parent = callback;
  }

  @Override
  public void onAdded(int error) {
    if (error == 0) {
      // set enabled state
      parent.handler.node.enabled = true;
      // The CoreData flags are updated only when a switch view exists.
      if (parent.switchView != null) {
        parent.switchView.setState(SimpleSwitch.ON);
        // update controlling source
        final UniId time = parent.item.getTarget().getId();
        final TimerController.TimerNode t = CoreData.timerData.getTimer(time);
        final TimerController.TimerNode conTime = CoreData.timerData.getPairedTimer(time);
        // A null lookup is skipped.
        if (t != null) {
          t.enabled = true;
        }
        if (conTime != null) {
          conTime.enabled = true;
        }
      }

      // alert update successful
      UiHelper.showToast( //
              R.string.alert_update_success, false);
    }

    //自动刷新一次
    parent.handler.adapter.refreshTask.run();
  }
}
