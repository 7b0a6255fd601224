/*
 * Second step of the delete chain started by TimerDeleteCallback. With error 0 or 7 it sets the
 * switch OFF and marks the target's timer and its paired timer disabled in CoreData. It then wakes
 * a thread waiting on handler.deleteLock and toasts success. Any other error restores the switch,
 * flips mainNode.enabled back and toasts failure.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

class TimerDeleteFollowupCallback implements TimerController.DeleteTimerTask.Callback {
  final TimerDeleteCallback parent;

  TimerDeleteFollowupCallback(TimerDeleteCallback callback) {
    super();
    this.parent = callback;
  }

  @Override
  public void onDeleted(int error, TimerController.TimerNode data) {
    if (error != 0 && //
            error != 7) {
      //恢复switch状态
      parent.switchView.setState(parent.previousState);
      parent.handler.mainNode.enabled = !parent.handler.mainNode.enabled;
      //弹出失败提示
      UiHelper.showToast(R.string.alert_delete_failed, false);
      return;
    }
    //更新开关控件
    parent.switchView.setState(SimpleSwitch.OFF);
    //更新联动时间源对象状态
    UniId time = parent.item.getTarget().getId();
    // After the switch is set to OFF, the timer and its pair are both marked disabled in CoreData.
    TimerController.TimerNode t = CoreData.timerData.getTimer(time);
    TimerController.TimerNode conTime = CoreData.timerData.getPairedTimer(time);
    t.enabled = false;
    conTime.enabled = false;
    //唤醒等待删除完成的线程
    synchronized (parent.handler.deleteLock) {
      // notify must be called while holding deleteLock's monitor, which the synchronized block
      // provides; it wakes at most one waiting thread.
      parent.handler.deleteLock.notify();
    }
    //operation successfully!
    UiHelper.showToast(R.string.alert_delete_success, false);
  }
}
