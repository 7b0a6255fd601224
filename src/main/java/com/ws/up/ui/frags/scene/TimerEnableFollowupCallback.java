/*
 * Second step of the enable chain. Result 0 sets the switch ON, marks the target's timer and
 * paired timer enabled in CoreData when they exist, and toasts success. Any other result toasts
 * failure, restores the switch and flips mainNode.enabled back.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

class TimerEnableFollowupCallback implements TimerController.AddTimerTask.Callback {
  final TimerEnableCallback parent;

  TimerEnableFollowupCallback(TimerEnableCallback callback) {
    super();
    this.parent = callback;
  }

  @Override
  public void onAdded(int result) {
    if (result != 0) {
      UiHelper.showToast(R.string.alert_update_failed, false);
      //恢复switch状态
      parent.switchView.setState(parent.previousState);
      parent.handler.mainNode.enabled = !parent.handler.mainNode.enabled;
      return;
    }

    //更新开关控件
    parent.switchView.setState(SimpleSwitch.ON);
    //更新联动时间源对象状态
    UniId time = parent.item.getTarget().getId();
    TimerController.TimerNode t = CoreData.timerData.getTimer(time);
    TimerController.TimerNode conTime = CoreData.timerData.getPairedTimer(time);
    // Either lookup may return null; a missing timer is skipped.
    if (t != null) t.enabled = true;
    if (conTime != null) conTime.enabled = true;
    UiHelper.showToast(R.string.alert_update_success, false);
  }
}
