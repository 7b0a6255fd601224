// Stand-in for the vendor SDK's com.ws.up.frame.devices.slaves.TimerController (not served by any
// registry): the timers of the devices. The app's timer records live in one Store (CoreData.timers,
// also reachable as timerStore and timerData); the device holds the copies it carries out (see
// StandardSlave). The commands are Runnables for the task pool and report through their callback
// on that worker thread. It also serves the SDK facade's timer calls (ITimerController).
package com.ws.up.frame.devices.slaves;

import android.view.View;

import com.ws.sdk.api.IOperationCallBack;
import com.ws.sdk.api.ITimerController;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.utils.TaskPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TimerController implements ITimerController {
    public static final int TYPE_COUNTDOWN = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_DAYNIGHT = 2;
    /** Day/night actions: 1 = wake up (on), 2 = go to sleep (off). */
    public static final int ACTION_ON = 1;
    public static final int ACTION_OFF = 2;

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** A timer as the app keeps it. */
    public static class TimerNode {
        public long id;
        public UniId devId;
        public int type;
        /** Plugs: bits 16+i select outlet i, bit i its state. Bulbs: ACTION_ON or ACTION_OFF. */
        public int action;
        /** Alarm: seconds after local midnight. Countdown: length in seconds. */
        public long time;
        /** Bits 0..6 Monday..Sunday, bit 7 repeat every week. */
        public int weekdays;
        /** Countdown end, in ms. */
        public long endTime;
        public String name;
        public int getUpLast = 15, sleepLast = 15;
        public boolean enabled, active, folded = true;

        public TimerNode copy() {
            TimerNode n = new TimerNode();
            n.id = id;
            n.devId = devId;
            n.type = type;
            n.action = action;
            n.time = time;
            n.weekdays = weekdays;
            n.endTime = endTime;
            n.name = name;
            n.getUpLast = getUpLast;
            n.sleepLast = sleepLast;
            n.enabled = enabled;
            n.active = active;
            n.folded = folded;
            return n;
        }

        @Override
        public String toString() {
            return "TimerNode(" + id + ", type " + type + ", time " + time + ", enabled " + enabled + ")";
        }
    }

    /** A timer as a list row shows it. */
    public static class TimerItem {
        public long id;
        public int index;
        public int type;
        public boolean enabled, active, folded = true;
        public String name, desc, timeText, devName;
        public long endTime;
        public View view, detailView, itemView;
        public long getUpTime, sleepTime;
        public int getUpLast = 15, sleepLast = 15;
        public long devId;
        public int action;
        public long time;
        public int weekdays;

        public TimerItem() {
        }

        public TimerItem(TimerNode node) {
            update(node);
        }

        public void update(TimerNode n) {
            if (n == null) return;
            id = n.id;
            type = n.type;
            enabled = n.enabled;
            active = n.active;
            folded = n.folded;
            action = n.action;
            time = n.time;
            weekdays = n.weekdays;
            endTime = n.endTime;
            getUpLast = n.getUpLast;
            sleepLast = n.sleepLast;
            if (n.devId != null) {
                devId = n.devId.toLong();
                BaseDevice d = CoreData.instance().deviceManager.getDevice(n.devId);
                devName = d != null ? d.getName() : n.devId.toString();
            }
            name = n.name != null && !n.name.isEmpty() ? n.name : (type == TYPE_ALARM ? "Alarm" : "Countdown");
            timeText = type == TYPE_ALARM ? formatTime(time) : formatDuration(time);
            desc = describe(n);
        }

        /** Drops the detail row so the next bind builds a new one. */
        public void resetDetailView() {
            if (detailView != null && detailView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) detailView.getParent()).removeView(detailView);
            }
            detailView = null;
        }

        @Override
        public String toString() {
            return "TimerItem(" + id + ", " + name + ", type " + type + ", enabled " + enabled + ")";
        }
    }

    /** The app's timer records, keyed by timer id. */
    public static class Store {
        public final Map<Long, TimerNode> nodes = new ConcurrentHashMap<>();
        public final Map<Long, TimerNode> nodeMap = nodes;
        public final Map<Long, TimerNode> timers = nodes;

        /** The device's day/night wake-up timer, made (disabled, 07:00) when it has none. */
        public TimerNode getStartNode(UniId dev) {
            return dayNight(dev, ACTION_ON, 7 * 3600);
        }

        /** The device's day/night sleep timer, made (disabled, 22:00) when it has none. */
        public TimerNode getStopNode(UniId dev) {
            return dayNight(dev, ACTION_OFF, 22 * 3600);
        }

        public TimerNode findNode(UniId dev) {
            return getStartNode(dev);
        }

        public TimerNode findPairedNode(UniId dev) {
            return getStopNode(dev);
        }

        public TimerNode getTimer(UniId dev) {
            return getStartNode(dev);
        }

        public TimerNode getPairedTimer(UniId dev) {
            return getStopNode(dev);
        }

        private synchronized TimerNode dayNight(UniId dev, int action, long defTime) {
            for (TimerNode n : nodes.values()) {
                if (n.type == TYPE_DAYNIGHT && n.action == action && dev.equals(n.devId)) return n;
            }
            TimerNode n = new TimerNode();
            n.id = NEXT_ID.getAndIncrement();
            n.devId = dev;
            n.type = TYPE_DAYNIGHT;
            n.action = action;
            n.time = defTime;
            n.weekdays = 0xFF;
            nodes.put(n.id, n);
            return n;
        }

        public List<TimerNode> ofDevice(UniId dev) {
            List<TimerNode> list = new ArrayList<>();
            for (TimerNode n : new TreeMap<>(nodes).values()) {
                if (dev == null || dev.equals(n.devId)) list.add(n);
            }
            return list;
        }
    }

    public static long newId() {
        return NEXT_ID.getAndIncrement();
    }

    /** Seconds since local midnight. */
    public static long currentTimeOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }

    /** "HH:mm" for seconds after midnight. */
    public static String formatTime(long seconds) {
        return String.format("%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60);
    }

    public static String formatDuration(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static String describe(TimerNode n) {
        if (n.type == TYPE_DAYNIGHT || n.devId == null) return n.action == ACTION_OFF ? "off" : "on";
        StringBuilder on = new StringBuilder(), off = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if ((n.action & (1 << (16 + i))) == 0) continue;
            ((n.action & (1 << i)) != 0 ? on : off).append(on.length() > 0 || off.length() > 0 ? " " : "").append(i + 1);
        }
        if (on.length() == 0 && off.length() == 0) return n.action == ACTION_OFF ? "off" : "on";
        return (on.length() > 0 ? "on: " + on : "") + (off.length() > 0 ? (on.length() > 0 ? ", " : "") + "off: " + off : "");
    }

    static StandardSlave slave(UniId dev) {
        BaseDevice d = CoreData.instance().deviceManager.getDevice(dev);
        return d instanceof StandardSlave ? (StandardSlave) d : null;
    }

    /** Saves the node on the device and in the store. */
    static int save(UniId dev, TimerNode node) {
        StandardSlave s = slave(dev);
        if (s == null) return BaseDevice.RESULT_NOT_CONNECTED;
        if (node.id == 0) node.id = newId();
        node.devId = dev;
        if (node.type == TYPE_COUNTDOWN) node.endTime = System.currentTimeMillis() + node.time * 1000;
        int r = s.addTimer(node);
        if (r == BaseDevice.RESULT_OK) CoreData.timers.nodes.put(node.id, node);
        return r;
    }

    /** Removes the timer from the device; a normal timer also leaves the store. Returns the reply. */
    static TimerNode remove(UniId dev, TimerNode node, int[] result) {
        StandardSlave s = slave(dev);
        result[0] = s == null ? BaseDevice.RESULT_NOT_CONNECTED : s.removeTimer(node.id);
        TimerNode reply = node.copy();
        if (result[0] == BaseDevice.RESULT_OK || result[0] == BaseDevice.RESULT_NOT_FOUND) {
            reply.enabled = reply.active = false;
            if (node.type != TYPE_DAYNIGHT) CoreData.timers.nodes.remove(node.id);
        }
        return reply;
    }

    /** The store's node for a row, refreshed from the row's values. */
    static TimerNode nodeOf(UniId dev, TimerItem item) {
        Store store = CoreData.timers;
        TimerNode n;
        if (item.type == TYPE_DAYNIGHT) {
            n = item.action == ACTION_OFF ? store.getStopNode(dev) : store.getStartNode(dev);
            if (item.action == ACTION_OFF) n.sleepLast = item.sleepLast; else n.getUpLast = item.getUpLast;
        } else {
            n = store.nodes.get(item.id);
            if (n == null) {
                n = new TimerNode();
                n.id = item.id;
            }
            n.name = item.name;
            n.folded = item.folded;
        }
        n.devId = dev;
        n.type = item.type;
        n.action = item.action;
        n.time = item.time;
        n.weekdays = item.weekdays;
        return n;
    }

    public abstract static class TimerTask implements Runnable {
        public interface Callback {
            void onResult(int result, TimerNode node);
        }
    }

    /** Puts a row's timer on the device; replies with the result code. */
    public static class SaveCmd extends TimerTask {
        private final UniId dev;
        private final TimerItem item;
        private AddTimerTask.Callback callback;

        public SaveCmd(UniId dev, TimerItem item) {
            this.dev = dev;
            this.item = item;
        }

        public void setCallback(AddTimerTask.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            TimerNode n = nodeOf(dev, item);
            int r = save(dev, n);
            if (r == BaseDevice.RESULT_OK) item.id = n.id;
            if (callback != null) callback.onAdded(r);
        }
    }

    /** Takes a row's timer off the device; replies with the code and the timer as it now is. */
    public static class DeleteCmd extends TimerTask {
        private final UniId dev;
        private final TimerItem item;
        private TimerTask.Callback callback;

        public DeleteCmd(UniId dev, TimerItem item) {
            this.dev = dev;
            this.item = item;
        }

        public void setCallback(TimerTask.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            int[] r = new int[1];
            TimerNode reply = remove(dev, nodeOf(dev, item), r);
            if (callback != null) callback.onResult(r[0], reply);
        }
    }

    /** Sends a row's timer to the target device again. */
    public static class UpdateTask extends TimerTask {
        private final BaseDevice target;
        private final TimerItem item;
        private AddTimerTask.Callback callback;

        public UpdateTask(BaseDevice target, TimerItem item) {
            this.target = target;
            this.item = item;
        }

        public void setCallback(AddTimerTask.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            TimerNode n = nodeOf(target.getUniId(), item);
            int r = save(target.getUniId(), n);
            if (callback != null) callback.onAdded(r);
        }
    }

    public static class AddTimerTask implements Runnable {
        public interface Callback {
            void onAdded(int result);
        }

        private final UniId dev;
        private final TimerNode node;
        private Callback callback;

        public AddTimerTask(UniId dev, TimerNode node) {
            this.dev = dev;
            this.node = node;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            int r = save(dev, node);
            if (callback != null) callback.onAdded(r);
        }
    }

    public static class DeleteTimerTask implements Runnable {
        public interface Callback {
            void onDeleted(int result, TimerNode node);
        }

        private final UniId dev;
        private final TimerNode node;
        private Callback callback;

        public DeleteTimerTask(UniId dev, TimerNode node) {
            this.dev = dev;
            this.node = node;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            int[] r = new int[1];
            TimerNode reply = remove(dev, node, r);
            if (callback != null) callback.onDeleted(r[0], reply);
        }
    }

    // ---- ITimerController: the SDK facade's calls ----

    /** Every alarm and countdown record, keyed by timer id, as list rows. */
    @Override
    public Map getAllTimerTasks() {
        Map<Long, TimerItem> map = new TreeMap<>();
        int index = 0;
        for (TimerNode n : CoreData.timers.ofDevice(null)) {
            if (n.type == TYPE_DAYNIGHT) continue;
            TimerItem item = new TimerItem(n);
            item.index = index++;
            map.put(n.id, item);
        }
        return map;
    }

    @Override
    public List<TimerConfiguration> getTimerTasks(UniId dev) {
        List<TimerConfiguration> list = new ArrayList<>();
        for (TimerNode n : CoreData.timers.ofDevice(dev)) {
            if (n.type != TYPE_DAYNIGHT) list.add(TimerConfiguration.of(n));
        }
        return list;
    }

    @Override
    public void createNewTimerTask(TimerConfiguration config, IOperationCallBack callback) {
        TimerNode n = config.toNode();
        n.id = 0;
        n.enabled = n.active = true;
        TaskPool.DefTaskPool().PushTask(() -> report(save(config.devId, n), callback, n, config));
    }

    @Override
    public void modifyTimerTask(TimerConfiguration config, IOperationCallBack callback) {
        TimerNode n = config.toNode();
        TimerNode old = CoreData.timers.nodes.get(n.id);
        if (old != null) {
            if (n.name == null) n.name = old.name;
            n.folded = old.folded;
        }
        n.enabled = n.active = true;
        TaskPool.DefTaskPool().PushTask(() -> report(old == null ? BaseDevice.RESULT_NOT_FOUND : save(config.devId, n), callback, n, config));
    }

    @Override
    public void deleteTimerTask(TimerConfiguration config, IOperationCallBack callback) {
        TaskPool.DefTaskPool().PushTask(() -> {
            int[] r = new int[1];
            remove(config.devId, config.toNode(), r);
            report(r[0] == BaseDevice.RESULT_NOT_FOUND ? BaseDevice.RESULT_OK : r[0], callback, null, config);
        });
    }

    private static void report(int r, IOperationCallBack cb, TimerNode saved, TimerConfiguration config) {
        if (r == BaseDevice.RESULT_OK) {
            if (saved != null) config.__position = (int) saved.id;
            if (cb != null) cb.onSucceeded();
        } else if (cb != null) {
            cb.onFailed(r == BaseDevice.RESULT_TIMERS_FULL ? "timer full"
                    : r == BaseDevice.RESULT_NOT_FOUND ? "timer not found" : "device not connected");
        }
    }

    /** Brings the records of a device in line with the timers it really holds. */
    @Override
    public void syncTimerWithDevice(UniId dev) {
        StandardSlave s = slave(dev);
        if (s == null || !s.isConnected()) return;
        List<TimerNode> held = s.getTimers();
        for (TimerNode n : CoreData.timers.ofDevice(dev)) {
            boolean onDevice = false;
            for (TimerNode h : held) onDevice |= h.id == n.id;
            if (!onDevice && n.enabled) {
                if (n.type == TYPE_DAYNIGHT) n.enabled = n.active = false;
                else CoreData.timers.nodes.remove(n.id);
            }
        }
        for (TimerNode h : held) CoreData.timers.nodes.putIfAbsent(h.id, h);
    }
}
