// Stand-in for the vendor SDK's com.ws.up.frame.devices.slaves.StandardSlave (not served by any
// registry): a bulb or a plug/power strip. Here the object is also the device itself: it holds the
// on/off, colour, outlet, lock and timer state in memory and answers each command from that state,
// on the SDK's worker thread, with the result codes of BaseDevice.
package com.ws.up.frame.devices.slaves;

import com.ws.sdk.api.IController;
import com.ws.up.base.protocol.LeCommand;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class StandardSlave extends BaseDevice implements IController {
    public static final int TYPE_BULB = 10257;
    public static final int TYPE_PLUG = 10258;
    public static final int CMD_RESET = 12;
    public static final int MAX_TIMERS = 7;

    /** A reply to a message sent to this slave. */
    public abstract static class Callback extends BaseDevice.Callback {
    }

    /** Switches a bulb, or every outlet of a plug, on or off. */
    public static class SwitchCmd {
        public final boolean on;

        public SwitchCmd(boolean on) {
            this.on = on;
        }
    }

    /** Starts or stops the blinking that shows the user which device this is. */
    public static class LocateMsg {
        public final boolean start;

        public LocateMsg(boolean start) {
            this.start = start;
        }
    }

    /** Lock state; a locked device refuses phones that did not lock it. */
    public class Security {
        public boolean isLocked() {
            return locked;
        }

        public boolean hasPermission() {
            return !locked || lockedByUs;
        }
    }

    public static class RGBCWContext {
        /** A user-made breathing effect: colour nodes with transition and keep times. */
        public static class CustomedBreath implements java.io.Serializable {
            public String name = "";
            public List<NodeConf> nodes = new LinkedList<>();

            public CustomedBreath copy() {
                CustomedBreath c = new CustomedBreath();
                c.name = name;
                for (NodeConf n : nodes) c.nodes.add(n.copy());
                return c;
            }

            public static class NodeConf implements java.io.Serializable {
                public double hue, saturation, brightness, transTime, keepTime;

                /** hue, saturation, brightness, transition time (s), keep time (s). */
                public NodeConf setParams(double[] p) {
                    hue = p[0];
                    saturation = p[1];
                    brightness = p[2];
                    transTime = p[3];
                    keepTime = p[4];
                    return this;
                }

                NodeConf copy() {
                    return new NodeConf().setParams(new double[]{hue, saturation, brightness, transTime, keepTime});
                }
            }
        }
    }

    public final Security security = new Security();

    private final int outlets;
    private boolean on = true;
    private int plugStatus;
    private Util.UIColor color = new Util.UIColor(0.1, 0.15, 1.0);
    private Util.UIColor lastColor = color;
    private volatile boolean locked = false;
    private volatile boolean lockedByUs = false;
    private volatile boolean locating = false;
    private byte[] lastPayload = new byte[0];
    private final List<TimerController.TimerNode> timers = new ArrayList<>();
    private long lastTimerCheck = System.currentTimeMillis();

    public StandardSlave(UniId id, String mac, int type, String name, int outlets) {
        super(id, mac, type, name, outlets);
        this.outlets = outlets;
    }

    public boolean isPlug() {
        return type == TYPE_PLUG;
    }

    // ---- commands ----

    /** Sends a LocateMsg or an LeCommand; the reply comes on the SDK's worker thread. */
    public void send(Object msg, Callback callback) {
        onLink(() -> {
            int result = handle(msg);
            if (callback != null) callback.onResult(result);
        });
    }

    private final java.util.ArrayDeque<Runnable> linkQueue = new java.util.ArrayDeque<>();
    private boolean linkBusy;

    /** Messages over one link arrive in the order they were sent. */
    private void onLink(Runnable r) {
        synchronized (linkQueue) {
            linkQueue.add(r);
            if (linkBusy) return;
            linkBusy = true;
        }
        TaskPool.DefTaskPool().PushTask(() -> {
            while (true) {
                Runnable next;
                synchronized (linkQueue) {
                    next = linkQueue.poll();
                    if (next == null) {
                        linkBusy = false;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (RuntimeException e) {
                    com.ws.utils.LogUtil.d("StandardSlave", "link task failed: " + e);
                }
            }
        });
    }

    private synchronized int handle(Object msg) {
        if (msg instanceof LocateMsg) {
            // A linked device blinks at once; one only in range answers through its advertising.
            if (connected) {
                locating = ((LocateMsg) msg).start;
                return RESULT_OK;
            }
            return inRange ? STATUS_REACHABLE : RESULT_NOT_CONNECTED;
        }
        if (msg instanceof LeCommand) {
            if (!connected) return RESULT_NOT_CONNECTED;
            lastPayload = ((LeCommand) msg).payload;
            return RESULT_OK;
        }
        return RESULT_UNSUPPORTED;
    }

    public void sendCommand(int command, BaseDevice.Callback callback) {
        TaskPool.DefTaskPool().PushTask(() -> {
            int result;
            synchronized (this) {
                if (!connected) {
                    result = RESULT_NOT_CONNECTED;
                } else if (command == CMD_RESET) {
                    on = true;
                    plugStatus = 0;
                    color = lastColor = new Util.UIColor(0.1, 0.15, 1.0);
                    locked = lockedByUs = false;
                    timers.clear();
                    result = RESULT_OK;
                } else {
                    result = RESULT_UNSUPPORTED;
                }
            }
            if (callback != null) callback.onResult(result);
        });
    }

    /** Runs on the caller's thread; returns the result code. */
    public synchronized int execute(SwitchCmd cmd) {
        if (!connected) return RESULT_NOT_CONNECTED;
        on = cmd.on;
        if (isPlug()) plugStatus = cmd.on ? (1 << outlets) - 1 : 0;
        return RESULT_OK;
    }

    public void rename(String newName) {
        TaskPool.DefTaskPool().PushTask(() -> {
            if (connected) setName(newName);
        });
    }

    /** Locks or unlocks the device for other phones. */
    public void setLocked(boolean lock, Callback callback) {
        TaskPool.DefTaskPool().PushTask(() -> {
            int result;
            synchronized (this) {
                if (!connected) {
                    result = RESULT_NOT_CONNECTED;
                } else {
                    locked = lock;
                    lockedByUs = lock;
                    result = RESULT_OK;
                }
            }
            if (callback != null) callback.onResult(result);
        });
    }

    /** Shows a colour; null shows the colour before the last change. */
    public synchronized int setColor(Util.UIColor c) {
        if (!connected) return RESULT_NOT_CONNECTED;
        Util.UIColor next = c == null ? lastColor : c;
        lastColor = color;
        color = next;
        on = true;
        return RESULT_OK;
    }

    public synchronized Util.UIColor getColor() {
        return color;
    }

    public synchronized boolean isOn() {
        applyDueTimers();
        return isPlug() ? plugStatus != 0 : on;
    }

    public boolean isLocating() {
        return locating;
    }

    public synchronized byte[] getLastPayload() {
        return lastPayload;
    }

    // ---- IController: outlets of a plug ----

    /** Bit i set = outlet i on; -1 when the plug cannot be reached. */
    @Override
    public synchronized int getPlugStatus() {
        if (!connected) return -1;
        applyDueTimers();
        return plugStatus;
    }

    /** Bits 16+i select outlet i, bit i gives its new state. */
    @Override
    public synchronized void setPlugValue(int value) {
        if (!connected) throw new IllegalStateException("device " + name + " not connected");
        applyAction(value);
    }

    private void applyAction(int value) {
        int mask = (value >>> 16) & 0xFFFF;
        plugStatus = (plugStatus & ~mask) | (value & mask);
        on = plugStatus != 0;
    }

    // ---- timers held by the device ----

    synchronized int addTimer(TimerController.TimerNode node) {
        if (!connected) return RESULT_NOT_CONNECTED;
        TimerController.TimerNode copy = node.copy();
        copy.enabled = copy.active = true;
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i).id == node.id) {
                timers.set(i, copy);
                return RESULT_OK;
            }
        }
        if (timers.size() >= MAX_TIMERS) return RESULT_TIMERS_FULL;
        timers.add(copy);
        return RESULT_OK;
    }

    synchronized int removeTimer(long timerId) {
        if (!connected) return RESULT_NOT_CONNECTED;
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i).id == timerId) {
                timers.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_NOT_FOUND;
    }

    synchronized List<TimerController.TimerNode> getTimers() {
        applyDueTimers();
        List<TimerController.TimerNode> list = new ArrayList<>();
        for (TimerController.TimerNode n : timers) list.add(n.copy());
        return list;
    }

    /**
     * Carries out the timers whose moment passed since the last check: a countdown once its end
     * time is reached, an alarm when its time of day was crossed on a selected weekday. One-shot
     * timers are then removed.
     */
    private void applyDueTimers() {
        long now = System.currentTimeMillis();
        long from = lastTimerCheck;
        lastTimerCheck = now;
        for (int i = timers.size() - 1; i >= 0; i--) {
            TimerController.TimerNode t = timers.get(i);
            boolean due;
            if (t.type == TimerController.TYPE_COUNTDOWN) {
                due = t.endTime <= now;
            } else {
                due = alarmCrossed(t, from, now);
            }
            if (!due) continue;
            if (isPlug()) {
                applyAction(t.action);
            } else {
                on = t.action == 1;
            }
            if (t.type == TimerController.TYPE_COUNTDOWN || (t.weekdays & 0x80) == 0 && t.type == TimerController.TYPE_ALARM) {
                timers.remove(i);
            }
        }
    }

    private static boolean alarmCrossed(TimerController.TimerNode t, long from, long now) {
        if (now - from > 24L * 3600 * 1000) from = now - 24L * 3600 * 1000;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int day = 0; day < 2; day++) {
            long at = c.getTimeInMillis() + t.time * 1000;
            // Calendar weekdays run Sunday=1..Saturday=7; the timer's bits run Monday=0..Sunday=6.
            int bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            boolean dayOk = (t.weekdays & 0x7F) == 0 || (t.weekdays & (1 << bit)) != 0;
            if (at > from && at <= now && dayOk) return true;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }
}
