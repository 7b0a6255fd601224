/*
 * Handles the delete step of toggling one timer entry. With error 0 or 7 and node.enabled true,
 * the entry is switched off: the flag is cleared, the returned node is cached, the switch goes OFF
 * and the list refreshes. With the flag false, the delete is the first half of a re-add: an
 * AddTimerTask for the item's id and node is pushed, and TimerToggleFollowupCallback finishes the
 * work. Other errors toast, restore the switch and refresh.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.TaskPool;

class TimerToggleCallback implements TimerController.DeleteTimerTask.Callback {
  final TimerFragment.TimerAdapter.ToggleHandler handler;
  final SimpleSwitch switchView;
  final GroupCtrlItem item;
  final int previousState;

  TimerToggleCallback(TimerFragment.TimerAdapter.ToggleHandler handler, SimpleSwitch simpleSwitch, GroupCtrlItem groupCtrlItem, int state) {
    super();
    this.handler = handler;
    this.switchView = simpleSwitch;
    this.item = groupCtrlItem;
    this.previousState = state;
  }

  @Override
  public void onDeleted(int error, final TimerController.TimerNode timerNode) {
    if (error == 0 //
            || error == 7) {
      if (handler.node.enabled) {
        handler.node.enabled = false;
        //用返回的定时器数据更新缓存
        if (timerNode != null) {
          // The node returned by the delete replaces the cached entry under its id; a null return
          // leaves the cache unchanged.
          CoreData.timerData.timers.put(timerNode.id, timerNode);
        }
        UiHelper.showToast(R.string.alert_delete_success, false);
        if (switchView != null) {
          switchView.setState(SimpleSwitch.OFF);
        }
        //自动刷新一次
        handler.adapter.refreshTask.run();
        return;
      }

      // Always true when reached, because the enabled case returned above.
      if (!handler.node.enabled) {
        //继续添加定时器
        TimerController.AddTimerTask addTask = //
                new TimerController.AddTimerTask(//
                        //条目的时间id
                        item.getUniId(), //
                        //条目数据
                        handler.node);
        addTask.setCallback(new TimerToggleFollowupCallback(this));
        TaskPool.DefTaskPool().PushTask(addTask);
        return;
      }
    }
    // On failure the toast wording follows node.enabled: true reports a failed delete, false a
    // failed update.
    UiHelper.showToast( //
            handler.node.enabled ? R.string.alert_delete_failed : R.string.alert_update_failed, false);
    // recover switch
    if (switchView != null) {
      switchView.setState(previousState);
    }
    //自动刷新一次
    handler.adapter.refreshTask.run();
  }
}
