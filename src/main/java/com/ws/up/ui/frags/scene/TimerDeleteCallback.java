/*
 * First step of switching off a linked pair of timers. Once a delete task reports success, it
 * queues a second delete for handler.linkedNode on the same target, and
 * TimerDeleteFollowupCallback handles that result. On failure it restores the switch, flips
 * mainNode.enabled back and toasts.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.TaskPool;

class TimerDeleteCallback implements TimerController.DeleteTimerTask.Callback {
  final TimerFragment.TimerAdapter.SwitchHandler handler;
  final SimpleSwitch switchView;
  final int previousState;
  final GroupCtrlItem item;

  TimerDeleteCallback(TimerFragment.TimerAdapter.SwitchHandler handler, SimpleSwitch simpleSwitch, int state, GroupCtrlItem groupCtrlItem) {
    super();
    this.handler = handler;
    this.switchView = simpleSwitch;
    this.previousState = state;
    this.item = groupCtrlItem;
  }

  @Override
  public void onDeleted(int error, TimerController.TimerNode del) {
    // Error codes 0 and 7 both count as success; any other code undoes the toggle and ends the
    // chain.
    if (error != 0 && error != 7) {
      //恢复switch状态
      switchView.setState(previousState);
      handler.mainNode.enabled = !handler.mainNode.enabled;
      //弹出错误提示
      UiHelper.showToast(R.string.alert_delete_failed, false);
      return;
    }
    //操作成功，继续提交移除任务
    TimerController.DeleteTimerTask removeTask = //
            new TimerController.DeleteTimerTask( //
                    item.getTarget().getId(), //
                    handler.linkedNode);
    // The follow-up keeps this object so it can reach the switch, the previous state, the item and
    // the handler.
    removeTask.setCallback(new TimerDeleteFollowupCallback(this));
    // The second delete is queued on the default task pool rather than run inline.
    TaskPool.DefTaskPool().PushTask(removeTask);
  }
}
