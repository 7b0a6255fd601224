/*
 * Reports the result of removing one timer entry. Error 0 or 7 toasts success and reruns the
 * adapter's refresh task; any other code only toasts failure, so the list is not refreshed.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;

/**
 * 移除定时条目：简单模式
 */
class TimerDeleteSimpleCallback implements TimerController.DeleteTimerTask.Callback {
  final TimerFragment.TimerAdapter.DeleteHandler handler;

  TimerDeleteSimpleCallback(TimerFragment.TimerAdapter.DeleteHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public void onDeleted(int error, TimerController.TimerNode data) {
    // Error 7 is handled exactly like 0.
    if (error != 0 && //
            error != 7) {
      //操作失败，弹出提示
      UiHelper.showToast(R.string.alert_delete_failed, false);
      return;
    }
    //operation successfully!
    UiHelper.showToast(R.string.alert_delete_success, false);
    //update local timer list
    handler.adapter.refreshTask.run();
  }
}
