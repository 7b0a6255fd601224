/*
 * Dialog button handler that stores the number picker's value as the get-up or sleep duration in
 * handler.config. Which one depends on the view that opened the picker; the dialog is then closed.
 */
package com.ws.up.ui.frags.scene;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.ws.up.R;

class NumberPickerClickListener implements DialogInterface.OnClickListener {
  final TimerFragment.TimerAdapter.DurationPickHandler handler;

  final NumberPicker picker;

  NumberPickerClickListener(TimerFragment.TimerAdapter.DurationPickHandler handler, NumberPicker numberPicker) {
    super();
    this.handler = handler;
    this.picker = numberPicker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Clearing focus first lets a value still being typed into the picker reach getValue.
    picker.clearFocus();

    // A view id that matches neither field changes nothing, but the dialog still closes.
    if (handler.viewId == R.id.tv_get_up_last) {
      handler.config.getUpDuration = picker.getValue();
    } else if (handler.viewId == R.id.tv_go_to_sleep_last) {
      handler.config.sleepDuration = picker.getValue();
    }
    dialog.cancel();
  }
}
