/*
 * Callback for saving an edited timer: success toasts and returns through the fragment's goBack,
 * while failure does nothing and leaves the screen as it is.
 */
package com.ws.up.ui.frags.scene;

import android.content.Intent;

import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.ui.config.UiHelper;

/**
 * 修改定时器操作完成回调
 */
class TimerSaveCallback implements IOperationCallBack {
  final TimerFragment fragment;
  final TimerController.TimerItem timer;
  final Intent intent;

  TimerSaveCallback(TimerFragment fragment, TimerController.TimerItem timer, Intent intent) {
    super();
    this.fragment = fragment;
    this.timer = timer;
    this.intent = intent;
  }

  @Override
  public void onSucceeded() {
    // 弹出提示
    UiHelper.showToast( //
            R.string.alert_update_success, false);
    // 返回
    fragment.goBack();
  }

  @Override
  public void onFailed(String msg) {
  }
}
