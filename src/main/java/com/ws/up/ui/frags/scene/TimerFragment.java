/*
 * Lists and edits the timers of the active group. onResume rebuilds the adapter's rows from
 * CoreData's timer records and schedules the CountdownUpdater, and onPause cancels it. Each row
 * binds handlers that push add, delete or modify tasks, each with a callback object, to the task
 * pool or the SDK timer controller. Day/night rows are edited through a DayNightConfig copy;
 * commit writes it back and, when both timers are enabled, sends it with TimerUpdateHandler.
 */
package com.ws.up.ui.frags.scene;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ws.sdk.WsSdk;
import com.ws.sdk.api.TimerConfiguration;
import com.ws.up.R;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.devices.slaves.TimerController.TimerItem;
import com.ws.up.frame.devices.slaves.TimerController.TimerNode;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.ui.config.UiHelper;
import com.ws.up.ui.frags.BaseFragment2;
import com.ws.up.ui.view.SimpleSwitch;
import com.ws.utils.TaskPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The timers of the active group's devices: one day/night row per linked device (wake up and go to
 * sleep with their fade durations) and a row per alarm or countdown, each with its switch.
 */
public class TimerFragment extends BaseFragment2 {
    /**
     * Length of a new countdown in seconds: 30 × 60 = 1800, half an hour.
     */
    static final int NEW_COUNTDOWN_S = 30 * 60;

    TimerAdapter adapter;
    /** The row whose countdown is shown ticking, and its text. */
    View countdownView;
    CharSequence countdownText;
    /** The row being edited, or null. */
    TimerItem editingItem;

    /**
     * A single instance, so that onPause cancels the same runnable that onResume scheduled.
     */
    private final CountdownUpdater countdownUpdater = new CountdownUpdater(this);

    /** The day/night pair of one device as its row edits it. */
    static class DayNightConfig {
        /**
         * The timers themselves; the fields below are working copies that apply writes back into
         * them.
         */
        final TimerNode start, stop;
        final long timerId;
        long getUpTime, sleepTime;
        int getUpDuration, sleepDuration;

        DayNightConfig(TimerNode start, TimerNode stop) {
            this.start = start;
            this.stop = stop;
            // The id is taken from the wake-up timer only.
            timerId = start.id;
            getUpTime = start.time;
            sleepTime = stop.time;
            getUpDuration = start.getUpLast;
            sleepDuration = stop.sleepLast;
        }

        /** Writes the edited values into the timer pair; true if anything changed. */
        boolean apply() {
            // The comparison is made before the writes, because after them the fields would always
            // match.
            boolean changed = start.time != getUpTime || stop.time != sleepTime
                    || start.getUpLast != getUpDuration || stop.sleepLast != sleepDuration;
            start.time = getUpTime;
            stop.time = sleepTime;
            start.getUpLast = getUpDuration;
            stop.sleepLast = sleepDuration;
            return changed;
        }
    }

    /** Once a second: finds the countdown ending first among the shown rows and shows its time left. */
    static class CountdownUpdater implements Runnable {
        final TimerFragment owner;

        CountdownUpdater(TimerFragment owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Only enabled countdowns that have a visible row and an end still in the future
            // count; among them the smallest endTime wins.
            TimerItem soonest = null;
            long now = System.currentTimeMillis();
            for (TimerItem t : owner.adapter.items()) {
                if (t.type == TimerController.TYPE_COUNTDOWN && t.enabled && t.itemView != null && t.endTime > now
                        && (soonest == null || t.endTime < soonest.endTime)) soonest = t;
            }
            // With no such countdown, the last view and text are left as they were and nothing is
            // posted.
            if (soonest == null) return;
            owner.countdownView = soonest.itemView;
            // Rounds the remaining milliseconds up to whole seconds: 1500 ms left gives (1500 +
            // 999) / 1000 = 2, so any part of a second shows as a full second.
            owner.countdownText = TimerController.formatDuration((soonest.endTime - now + 999) / 1000);
            owner.handler.post(new CountdownTextTask(this));
        }
    }

    /**
     * Null for a null id; the handlers treat a null result as the device not being connected.
     */
    static GroupCtrlItem linked(UniId dev) {
        return dev == null ? null : CoreData.getGroupManager().getCtrlItem(dev.toLong());
    }

    /** Commands a row's device takes: switch everything on or off. */
    static int switchAction(UniId dev, boolean on) {
        BaseDevice d = CoreData.instance().deviceManager.getDevice(dev);
        if (d instanceof StandardSlave && ((StandardSlave) d).isPlug()) {
            // A plug gets one mask bit per socket, with at least one bit. For example, 3 sockets
            // give (1 << 3) - 1 = 7, so the result is 7 << 16 | 7 = 0x70007 for on and 0x70000 for
            // off. Any other device gets the controller's plain on or off action.
            int mask = (1 << Math.max(1, d.getSocketNames().length)) - 1;
            return (mask << 16) | (on ? mask : 0);
        }
        return on ? TimerController.ACTION_ON : TimerController.ACTION_OFF;
    }

    public class TimerAdapter extends BaseAdapter {
        /**
         * rows and sources are parallel lists guarded by the lock on rows. sources[i] holds the
         * DayNightConfig for a day/night row and the TimerNode for any other row, and getView
         * casts by that rule.
         */
        private final List<TimerItem> rows = new ArrayList<>();
        private final List<Object> sources = new ArrayList<>();

        /** Rebuilds the rows from the timer records; may run on any thread. */
        final Runnable refreshTask = () -> handler.post(this::reload);

        List<TimerItem> items() {
            synchronized (rows) {
                // Returns a copy, so that a caller on another thread can iterate while reload
                // swaps the contents.
                return new ArrayList<>(rows);
            }
        }

        void reload() {
            // Both lists are built outside the lock and swapped in together, so readers never see
            // rows and sources out of step.
            List<TimerItem> newRows = new ArrayList<>();
            List<Object> newSources = new ArrayList<>();
            // Day/night rows come first: one per connected device of the active group, pairing its
            // timer with the paired one.
            for (GroupCtrlItem gc : CoreData.activeGroup().getItems()) {
                if (!gc.getSlave().isConnected()) continue;
                DayNightConfig c = new DayNightConfig(CoreData.timerData.getTimer(gc.getId()), CoreData.timerData.getPairedTimer(gc.getId()));
                TimerItem row = new TimerItem(c.start);
                row.getUpTime = c.getUpTime;
                row.sleepTime = c.sleepTime;
                newRows.add(row);
                newSources.add(c);
            }
            // Then every other timer whose device belongs to the active group; day/night records
            // are skipped because they already have rows.
            for (TimerNode n : CoreData.timerData.ofDevice(null)) {
                if (n.type == TimerController.TYPE_DAYNIGHT || !CoreData.activeGroup().contains(n.devId)) continue;
                newRows.add(new TimerItem(n));
                newSources.add(n);
            }
            synchronized (rows) {
                rows.clear();
                rows.addAll(newRows);
                sources.clear();
                sources.addAll(newSources);
            }
            // onResume calls reload directly, and refreshTask reaches it through the handler.
            notifyDataSetChanged();
        }

        public TimerItem getTimerItem(int position) {
            synchronized (rows) {
                // A position past the end gives null instead of throwing.
                return position < rows.size() ? rows.get(position) : null;
            }
        }

        @Override
        public int getCount() {
            synchronized (rows) {
                return rows.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getTimerItem(position);
        }

        @Override
        public long getItemId(int position) {
            return getTimerItem(position).id;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 uses the day/night layout and type 1 the alarm/countdown layout, so a
            // recycled view always matches its row; this needs getViewTypeCount to stay at 2.
            return getTimerItem(position).type == TimerController.TYPE_DAYNIGHT ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimerItem item = getTimerItem(position);
            Object source;
            synchronized (rows) {
                source = sources.get(position);
                // A recycled view may still be recorded as another row's itemView. Clearing that
                // record stops the countdown updater from writing one row's time into a view that
                // now shows a different row.
                for (TimerItem t : rows) if (t.itemView == convertView) t.itemView = null;
            }
            View v = item.type == TimerController.TYPE_DAYNIGHT
                    ? bindDayNight(position, item, (DayNightConfig) source, convertView, parent)
                    : bindTimer(item, (TimerNode) source, convertView, parent);
            // Recorded so that CountdownUpdater can find the row's view.
            item.itemView = v;
            return v;
        }

        private View bindDayNight(int position, TimerItem item, DayNightConfig c, View v, ViewGroup parent) {
            // A view is inflated only when there is none to recycle.
            if (v == null) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_list_day_night, parent, false);
            ((TextView) v.findViewById(R.id.tv_dev_name)).setText(item.devName);
            ((TextView) v.findViewById(R.id.tv_get_up_time)).setText(TimerController.formatTime(c.getUpTime));
            ((TextView) v.findViewById(R.id.tv_sleep_time)).setText(TimerController.formatTime(c.sleepTime));
            ((TextView) v.findViewById(R.id.tv_get_up_last)).setText(String.format("%2d", c.getUpDuration));
            ((TextView) v.findViewById(R.id.tv_go_to_sleep_last)).setText(String.format("%2d", c.sleepDuration));
            SimpleSwitch ss = v.findViewById(R.id.ss_start_stop);
            // The switch shows on only when both timers of the pair are enabled.
            ss.setState(c.start.enabled && c.stop.enabled ? SimpleSwitch.ON : SimpleSwitch.OFF);
            // Removes the listeners left by the row this view showed before, so a tap reaches only
            // this row's handler.
            ss.listeners.clear();
            ss.listeners.add(new SwitchHandler(this, c.start, c.stop));
            // Both time fields share one handler class, and viewId tells it which value to edit.
            for (int id : new int[]{R.id.tv_get_up_time, R.id.tv_sleep_time}) {
                v.findViewById(id).setOnClickListener(new TimePickHandler(this, id, position, c));
            }
            for (int id : new int[]{R.id.tv_get_up_last, R.id.tv_go_to_sleep_last}) {
                v.findViewById(id).setOnClickListener(new DurationPickHandler(this, id, position, c));
            }
            return v;
        }

        private View bindTimer(TimerItem item, TimerNode node, View v, ViewGroup parent) {
            // The detail part is added only on first inflation; a recycled view already has it.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_list_item, parent, false);
                ViewGroup row = v.findViewById(R.id.ll_timer_row);
                row.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_list_item_detail, row, false));
            }
            ((TextView) v.findViewById(R.id.tv_countdown_task_name)).setText(item.name + " - " + item.devName);
            ((android.widget.ImageView) v.findViewById(R.id.iv_type)).setImageResource(
                    item.type == TimerController.TYPE_ALARM ? R.drawable.icon_clock : R.drawable.icon_countdown);
            ((TextView) v.findViewById(R.id.tv_countdown_time)).setText(item.timeText);
            ((TextView) v.findViewById(R.id.tv_desc)).setText(item.desc);
            SimpleSwitch ss = v.findViewById(R.id.ss_start_stop);
            ss.setState(item.enabled ? SimpleSwitch.ON : SimpleSwitch.OFF);
            ss.listeners.clear();
            ss.listeners.add(new ToggleHandler(this, node));
            v.findViewById(R.id.iv_del).setOnClickListener(new DeleteHandler(this, node));
            // The settings button edits this row's timer through editTime.
            v.findViewById(R.id.iv_settings).setOnClickListener(e -> editTime(item, node));
            return v;
        }

        /**
         * A day/night row's switch: on adds the wake-up then the sleep timer, off deletes them in the
         * same order. The flag is flipped first and flipped back by the callbacks on failure.
         */
        class SwitchHandler extends SimpleSwitch.SwitchStateListener {
            final TimerAdapter adapter;
            final TimerNode mainNode, linkedNode;
            final Object deleteLock = new Object();

            SwitchHandler(TimerAdapter adapter, TimerNode mainNode, TimerNode linkedNode) {
                this.adapter = adapter;
                this.mainNode = mainNode;
                this.linkedNode = linkedNode;
            }

            @Override
            public void onSwitchAction(int action, int origStatus, SimpleSwitch ss) {
                // Without a linked group item, the switch returns to its previous state and
                // nothing is sent.
                GroupCtrlItem gc = linked(mainNode.devId);
                if (gc == null) {
                    UiHelper.showToast(R.string.alert_device_not_connected, false);
                    ss.setState(origStatus);
                    return;
                }
                mainNode.enabled = !mainNode.enabled;
                if (action == SimpleSwitch.ON_REQUESTED) {
                    // Turning on sets the wake-up timer to switch on and the sleep timer to switch
                    // off before the add task goes out.
                    mainNode.action = TimerController.ACTION_ON;
                    linkedNode.action = TimerController.ACTION_OFF;
                    // The task is addressed by the group item's target id.
                    TimerController.AddTimerTask t = new TimerController.AddTimerTask(gc.getTarget().getId(), mainNode);
                    t.setCallback(new TimerEnableCallback(this, ss, origStatus, gc));
                    TaskPool.DefTaskPool().PushTask(t);
                } else {
                    TimerController.DeleteTimerTask t = new TimerController.DeleteTimerTask(gc.getTarget().getId(), mainNode);
                    t.setCallback(new TimerDeleteCallback(this, ss, origStatus, gc));
                    TaskPool.DefTaskPool().PushTask(t);
                }
            }
        }

        /** An alarm or countdown row's switch: off deletes it from the device, on sends it again. */
        class ToggleHandler extends SimpleSwitch.SwitchStateListener {
            final TimerAdapter adapter;
            final TimerNode node;

            ToggleHandler(TimerAdapter adapter, TimerNode node) {
                this.adapter = adapter;
                this.node = node;
            }

            @Override
            public void onSwitchAction(int action, int origStatus, SimpleSwitch ss) {
                GroupCtrlItem gc = linked(node.devId);
                if (gc == null) {
                    UiHelper.showToast(R.string.alert_device_not_connected, false);
                    ss.setState(origStatus);
                    return;
                }
                // Off deletes the timer on the device, addressed by the group item's id. On marks
                // the node enabled and sends it to the SDK timer controller as a modification.
                if (action == SimpleSwitch.OFF_REQUESTED) {
                    TimerController.DeleteTimerTask t = new TimerController.DeleteTimerTask(gc.getId(), node);
                    t.setCallback(new TimerToggleCallback(this, ss, gc, origStatus));
                    TaskPool.DefTaskPool().PushTask(t);
                } else {
                    node.enabled = true;
                    WsSdk.getDevManager().getTimerController().modifyTimerTask(TimerConfiguration.of(node),
                            new SwitchOperationCallback(this, ss, origStatus));
                }
            }
        }

        /** Deletes a row's timer for good. */
        class DeleteHandler implements View.OnClickListener {
            final TimerAdapter adapter;
            final TimerNode node;

            DeleteHandler(TimerAdapter adapter, TimerNode node) {
                this.adapter = adapter;
                this.node = node;
            }

            @Override
            public void onClick(View v) {
                // Plays the click animation, then pushes a delete addressed by the node's own
                // device id.
                UiHelper.AnimUtils.clickAnim(v).start();
                TimerController.DeleteTimerTask t = new TimerController.DeleteTimerTask(node.devId, node);
                t.setCallback(new TimerDeleteSimpleCallback(this));
                TaskPool.DefTaskPool().PushTask(t);
            }
        }

        /** Picks the wake-up or sleep time of a day/night row. */
        class TimePickHandler implements View.OnClickListener {
            final TimerAdapter adapter;
            final int viewId;
            final int position;
            final DayNightConfig config;

            TimePickHandler(TimerAdapter adapter, int viewId, int position, DayNightConfig config) {
                this.adapter = adapter;
                this.viewId = viewId;
                this.position = position;
                this.config = config;
            }

            /**
             * Seconds since midnight: 7:30 gives 7 × 3600 + 30 × 60 = 27000.
             */
            long packTime(int hour, int minute) {
                return hour * 3600L + minute * 60L;
            }

            @Override
            public void onClick(View v) {
                // Reads the wake-up or sleep time, depending on which view was tapped, and splits
                // it back into hour and minute: 27000 s gives 27000 / 3600 = 7 and 27000 / 60 % 60
                // = 30.
                long t = viewId == R.id.tv_get_up_time ? config.getUpTime : config.sleepTime;
                TimePicker picker = new TimePicker(v.getContext());
                picker.setIs24HourView(true);
                picker.setCurrentHour((int) (t / 3600));
                picker.setCurrentMinute((int) (t / 60 % 60));
                AlertDialog d = new AlertDialog.Builder(v.getContext()).setView(picker)
                        .setPositiveButton(R.string.confirm, new TimePickerClickListener(this, picker)).create();
                // Cancelling the dialog still runs commit for this row's config.
                d.setOnCancelListener(e -> commit(position, config));
                d.show();
            }
        }

        /** Picks the fade duration (3..60 minutes) of a day/night row. */
        class DurationPickHandler implements View.OnClickListener {
            final TimerAdapter adapter;
            final int viewId;
            final int position;
            final DayNightConfig config;

            DurationPickHandler(TimerAdapter adapter, int viewId, int position, DayNightConfig config) {
                this.adapter = adapter;
                this.viewId = viewId;
                this.position = position;
                this.config = config;
            }

            @Override
            public void onClick(View v) {
                NumberPicker picker = new NumberPicker(v.getContext());
                picker.setMinValue(3);
                picker.setMaxValue(60);
                // A stored duration under 3 opens the picker at 3, its minimum.
                picker.setValue(Math.max(3, viewId == R.id.tv_get_up_last ? config.getUpDuration : config.sleepDuration));
                AlertDialog d = new AlertDialog.Builder(v.getContext()).setView(picker)
                        .setPositiveButton(R.string.confirm, new NumberPickerClickListener(this, picker)).create();
                d.setOnCancelListener(e -> commit(position, config));
                d.show();
            }
        }
    }

    /** A closed picker: the values go into the timers, and to the device when the row is on. */
    final void commit(int position, DayNightConfig config) {
        // apply reports whether anything differed; the list is redrawn either way.
        boolean changed = config.apply();
        adapter.notifyDataSetChanged();
        // A change reaches the device only when both timers of the pair are enabled; otherwise it
        // stays in the local records.
        if (changed && config.start.enabled && config.stop.enabled) new TimerUpdateHandler(this, position, config).send();
    }

    /** Changes the time of an alarm, or the length of a countdown. */
    final void editTime(TimerItem item, TimerNode node) {
        // Remembers the row being edited; goBack clears it again.
        editingItem = item;
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        // node.time is in seconds; % 24 keeps the hour inside the picker's range for values of a
        // day or more.
        picker.setCurrentHour((int) (node.time / 3600 % 24));
        picker.setCurrentMinute((int) (node.time / 60 % 60));
        new AlertDialog.Builder(getActivity()).setView(picker).setPositiveButton(R.string.confirm, (d, w) -> {
            picker.clearFocus();
            // Packs the time the same way as packTime.
            node.time = picker.getCurrentHour() * 3600L + picker.getCurrentMinute() * 60L;
            // endTime counts the picked time from now: 0:30 gives 1800 s, so the end is now +
            // 1,800,000 ms.
            node.endTime = System.currentTimeMillis() + node.time * 1000;
            WsSdk.getDevManager().getTimerController().modifyTimerTask(TimerConfiguration.of(node),
                    new TimerSaveCallback(this, item, getActivity().getIntent()));
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Leaves editing: the list is read again. */
    final void goBack() {
        editingItem = null;
        // Runs the refresh task, which posts reload to the handler.
        adapter.refreshTask.run();
    }

    /** Adds a countdown that switches the first linked device off in 30 minutes. */
    final void addCountdown(View v) {
        UiHelper.AnimUtils.clickAnim(v).start();
        // Only the first connected device of the active group gets a countdown, because the loop
        // returns after pushing its task.
        for (GroupCtrlItem gc : CoreData.activeGroup().getItems()) {
            if (!gc.getSlave().isConnected()) continue;
            TimerNode n = new TimerNode();
            n.type = TimerController.TYPE_COUNTDOWN;
            n.time = NEW_COUNTDOWN_S;
            // The new countdown switches the device, or every socket of a plug, off.
            n.action = switchAction(gc.getId(), false);
            n.enabled = n.active = true;
            TimerController.AddTimerTask t = new TimerController.AddTimerTask(gc.getId(), n);
            t.setCallback(new TimerAddCallback(this));
            TaskPool.DefTaskPool().PushTask(t);
            return;
        }
        // Reached only when no device in the group is connected.
        UiHelper.showToast(R.string.alert_no_device_connected, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_timer, container, false);
        adapter = new TimerAdapter();
        ((ListView) root.findViewById(R.id.lv_countdown)).setAdapter(adapter);
        root.findViewById(R.id.btn_add_timer_task).setOnClickListener(this::addCountdown);
        root.findViewById(R.id.ivBack).setOnClickListener(v -> getActivity().finish());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume, so changes made while the page was away show up.
        adapter.reload();
        // Starts the countdown updater, which onPause cancels through the same object.
        TaskPool.DefTaskPool().PushCycTask(countdownUpdater, 1000, 0);
    }

    @Override
    public void onPause() {
        // Cancelled before the super call, so the updater stops together with the page.
        TaskPool.DefTaskPool().CancelCycTask(countdownUpdater);
        super.onPause();
    }
}
