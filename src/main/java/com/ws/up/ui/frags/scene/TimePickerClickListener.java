/*
 * Dialog button handler that packs the picked hour and minute with handler.packTime. The result
 * goes into the get-up time or the sleep time in handler.config, chosen by the view that opened
 * the dialog. It then refreshes the adapter and closes the dialog.
 */
package com.ws.up.ui.frags.scene;

import android.content.DialogInterface;
import android.widget.TimePicker;

import com.ws.up.R;
import com.ws.utils.LogUtil;

class TimePickerClickListener implements DialogInterface.OnClickListener {
  final TimerFragment.TimerAdapter.TimePickHandler handler;
  final TimePicker picker;

  TimePickerClickListener(TimerFragment.TimerAdapter.TimePickHandler handler, TimePicker timePicker) {
    super();
    this.handler = handler;
    this.picker = timePicker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Clearing focus first lets a value still being edited reach getCurrentHour and
    // getCurrentMinute.
    picker.clearFocus();
    int hour = picker.getCurrentHour();
    int min = picker.getCurrentMinute();
    // 选定时间数据
    if (handler.viewId == R.id.tv_get_up_time) {
      handler.config.getUpTime = handler.packTime(hour, min);
    } else if (handler.viewId == R.id.tv_sleep_time) {
      handler.config.sleepTime = handler.packTime(hour, min);
    }
    LogUtil.debug("marlin", "hour:" + hour + ", minute:" + min);
    handler.adapter.notifyDataSetChanged();
    dialog.cancel();
  }
}
