/*
 * Finishes a switch toggle. On success it toasts, moves the switch to match node.enabled and
 * reruns the adapter's refresh task. On failure it toasts, flips node.enabled back and restores
 * the switch's earlier state.
 */
package com.ws.up.ui.frags.scene;

import com.ws.sdk.api.IOperationCallBack;
import com.ws.up.R;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.view.SimpleSwitch;

/**
 * Sliding operation callback
 */
class SwitchOperationCallback implements IOperationCallBack {
  final TimerFragment.TimerAdapter.ToggleHandler handler;

  final SimpleSwitch switchView;
  final int previousState;

  SwitchOperationCallback(TimerFragment.TimerAdapter.ToggleHandler handler, SimpleSwitch simpleSwitch, int state) {
    super();
    this.handler = handler;
    this.switchView = simpleSwitch;
    this.previousState = state;
  }

  /**
   * node.enabled still holds the requested state here, so true reports a failed update and false a
   * failed delete; the flag is flipped back afterward.
   */
  @Override
  public void onFailed(String str) {
    // alert failed
    UiHelper.showToast( //
            handler.node.enabled ? R.string.alert_update_failed : R.string.alert_delete_failed, false);
    // set back switch flag
    handler.node.enabled = !handler.node.enabled;
    // switchView may be null; then only the flag is restored.
    if (switchView != null) {
      switchView.setState(previousState);
    }
  }

  /**
   * The toast wording and the switch position both follow node.enabled: true reports an update,
   * false a delete.
   */
  @Override
  public void onSucceeded() {
    // alert update success
    UiHelper.showToast( //
            handler.node.enabled ? R.string.alert_update_success : R.string.alert_delete_success, false);
    if (switchView != null) {
      // show success animator
      switchView.setState(handler.node.enabled ? SimpleSwitch.ON : SimpleSwitch.OFF);
    }

    // flush data
    handler.adapter.refreshTask.run();
  }
}
