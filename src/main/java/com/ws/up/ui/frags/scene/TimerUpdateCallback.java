/*
 * Handles an add task issued through a TimerUpdateHandler. Whatever the error code, it ends by
 * rerunning the owner adapter's refresh task, after the success handling when the code is 0.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

class TimerUpdateCallback implements TimerController.AddTimerTask.Callback {
  final TimerUpdateHandler handler;

  TimerUpdateCallback(TimerUpdateHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public void onAdded(int error) {
    // On success the cached record is refreshed from CoreData by timerId and the switch shows
    // ON.
    if (error == 0) {
      TimerController.TimerItem record = handler.owner.adapter.getTimerItem(handler.position);
      //更新本地缓存
      record.update(CoreData.timerData.timers.get(handler.record.timerId));
      UiHelper.showToast( //
              R.string.alert_update_success, false);
      //更新开关状态
      SimpleSwitch sw = (SimpleSwitch) record.itemView.findViewById(R.id.ss_start_stop);
      sw.setState(SimpleSwitch.ON);
    }
    handler.owner.adapter.refreshTask.run();
  }
}
