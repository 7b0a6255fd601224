// Stand-in for the vendor SDK's com.ws.sdk.api.TimerConfiguration (not served by any registry): a
// socket timer in the form the SDK facade exchanges. Alarm times are kept in the device's clock,
// which runs on UTC; the *LocalTZ methods convert from and to the phone's time zone.
package com.ws.sdk.api;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.slaves.TimerController;

import java.util.TimeZone;

public class TimerConfiguration {
    public TimerType timerType = TimerType.ALARM;
    /** Bits 16+i select outlet i, bit i gives its new state. */
    public int timerTask;
    /** The timer's id on the device. */
    public int __position;
    public UniId devId;
    public int hourOfDay, minute;
    /** Countdown length in seconds. */
    public int countDown;
    /** Bit 7 = repeat every week, bit i = Monday+i. */
    public byte repeatPattern;
    /** The name the app shows for the timer; null keeps the stored one. */
    public String name;

    private static int offsetMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** Moves each weekday bit by the given number of days, keeping bit 7. */
    private static byte shiftDays(byte pattern, int days) {
        int out = pattern & 0x80;
        for (int i = 0; i < 7; i++) {
            if ((pattern & (1 << i)) != 0) out |= 1 << Math.floorMod(i + days, 7);
        }
        return (byte) out;
    }

    private void setClock(byte repeat, int h, int m, int shiftMinutes) {
        int total = h * 60 + m + shiftMinutes;
        hourOfDay = Math.floorMod(total, 1440) / 60;
        minute = Math.floorMod(total, 60);
        repeatPattern = shiftDays(repeat, Math.floorDiv(total, 1440));
    }

    /** A weekly alarm at the given local time. */
    public void setClockLocalTZ(byte repeat, int h, int m, int task) {
        timerType = TimerType.ALARM;
        timerTask = task;
        setClock(repeat, h, m, -offsetMinutes());
    }

    /** A one-time alarm at the given local time. */
    public void setOnceLocalTZ(int h, int m, int task) {
        setClockLocalTZ((byte) 0, h, m, task);
    }

    public void setCountDown(int seconds, int task) {
        timerType = TimerType.COUNTDOWN;
        countDown = seconds;
        timerTask = task;
    }

    /** A copy whose alarm time is in the phone's time zone. */
    public TimerConfiguration getClockLocalTZ() {
        TimerConfiguration c = copy();
        if (timerType == TimerType.ALARM) c.setClock(repeatPattern, hourOfDay, minute, offsetMinutes());
        return c;
    }

    public boolean isReuseable() {
        return timerType == TimerType.ALARM && (repeatPattern & 0x80) != 0;
    }

    private TimerConfiguration copy() {
        TimerConfiguration c = new TimerConfiguration();
        c.timerType = timerType;
        c.timerTask = timerTask;
        c.__position = __position;
        c.devId = devId;
        c.hourOfDay = hourOfDay;
        c.minute = minute;
        c.countDown = countDown;
        c.repeatPattern = repeatPattern;
        c.name = name;
        return c;
    }

    public static TimerConfiguration of(TimerController.TimerNode n) {
        TimerConfiguration c = new TimerConfiguration();
        if (n.type == TimerController.TYPE_ALARM) {
            c.setClockLocalTZ((byte) n.weekdays, (int) (n.time / 3600), (int) (n.time / 60 % 60), n.action);
        } else {
            long left = (n.endTime - System.currentTimeMillis() + 999) / 1000;
            c.setCountDown((int) Math.max(0, n.enabled ? left : n.time), n.action);
        }
        c.__position = (int) n.id;
        c.devId = n.devId;
        c.name = n.name;
        return c;
    }

    public TimerController.TimerNode toNode() {
        TimerController.TimerNode n = new TimerController.TimerNode();
        n.id = __position;
        n.devId = devId;
        n.action = timerTask;
        n.name = name;
        if (timerType == TimerType.ALARM) {
            TimerConfiguration local = getClockLocalTZ();
            n.type = TimerController.TYPE_ALARM;
            n.time = local.hourOfDay * 3600L + local.minute * 60L;
            n.weekdays = local.repeatPattern & 0xFF;
        } else {
            n.type = TimerController.TYPE_COUNTDOWN;
            n.time = countDown;
        }
        return n;
    }

    @Override
    public String toString() {
        return "TimerConfiguration(" + timerType + ", task 0x" + Integer.toHexString(timerTask) + ", id " + __position
                + ", " + (timerType == TimerType.ALARM ? hourOfDay + ":" + minute + " UTC, repeat 0x"
                + Integer.toHexString(repeatPattern & 0xFF) : countDown + " s") + ")";
    }
}
