/*
 * First step of switching on a linked pair of timers. Once an add task returns 0, it queues an add
 * for handler.linkedNode on the same target and passes the result to TimerEnableFollowupCallback.
 * A nonzero error toasts, restores the switch's earlier state and flips mainNode.enabled back.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.TaskPool;

class TimerEnableCallback implements TimerController.AddTimerTask.Callback {
  final TimerFragment.TimerAdapter.SwitchHandler handler;
  final SimpleSwitch switchView;
  final int previousState;
  final GroupCtrlItem item;

  TimerEnableCallback(TimerFragment.TimerAdapter.SwitchHandler handler, SimpleSwitch simpleSwitch, int state, GroupCtrlItem groupCtrlItem) {
    super();
    this.handler = handler;
    this.switchView = simpleSwitch;
    this.previousState = state;
    this.item = groupCtrlItem;
  }

  @Override
  public void onAdded(int error) {
    // Unlike the delete callbacks, only 0 counts as success here.
    if (error != 0) {
      UiHelper.showToast(R.string.alert_update_failed, false);
      //恢复switch状态
      switchView.setState(previousState);
      handler.mainNode.enabled = !handler.mainNode.enabled;
      return;
    }
    //操作成功，继续提交添加任务
    TimerController.AddTimerTask addTask = //
            new TimerController.AddTimerTask( //
                    item.getTarget().getId(), //
                    handler.linkedNode);
    addTask.setCallback(new TimerEnableFollowupCallback(this));
    TaskPool.DefTaskPool().PushTask(addTask);
  }
}
