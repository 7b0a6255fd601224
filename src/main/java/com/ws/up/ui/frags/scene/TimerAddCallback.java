/*
 * Handles the result of adding a timer: result 0 reruns the fragment adapter's refresh task, and
 * any other code only shows a failure toast.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;

/**
 * 添加定时器完成回调
 */
class TimerAddCallback implements TimerController.AddTimerTask.Callback {
  final TimerFragment fragment;

  TimerAddCallback(TimerFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onAdded(int result) {
    if (result == 0) {
      // 刷新
      fragment.adapter.refreshTask.run();
    } else {
      UiHelper.showToast(R.string.alert_add_timer_task_failed, false);
    }
  }
}
