/*
 * Holds the owner fragment, the row position and the edited pair, so that the reply can find the
 * row. send addresses both add tasks by the wake-up timer's device id and pushes them to the
 * default task pool.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.utils.TaskPool;

/**
 * 把已启用行修改后的昼夜设置发给设备：先发睡眠定时器，再发唤醒定时器，
 * 唤醒定时器的回复（TimerUpdateCallback）刷新该行
 */
class TimerUpdateHandler {
  final TimerFragment owner;
  final int position;
  final TimerFragment.DayNightConfig record;

  TimerUpdateHandler(TimerFragment owner, int position, TimerFragment.DayNightConfig record) {
    this.owner = owner;
    this.position = position;
    this.record = record;
  }

  void send() {
    UniId dev = record.start.devId;
    // The sleep task carries no callback; only the wake-up reply is handled.
    TaskPool.DefTaskPool().PushTask(new TimerController.AddTimerTask(dev, record.stop));
    TimerController.AddTimerTask start = new TimerController.AddTimerTask(dev, record.start);
    start.setCallback(new TimerUpdateCallback(this));
    TaskPool.DefTaskPool().PushTask(start);
  }
}
