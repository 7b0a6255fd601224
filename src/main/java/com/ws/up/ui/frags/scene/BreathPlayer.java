/*
 * Plays a breath by broadcasting the colour computed for the time since play started, from a
 * cyclic task on the default pool. The static running field holds that task so stop can cancel it.
 * play and stop are synchronized, and play stops the old task first.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.StandardSlave.RGBCWContext.CustomedBreath;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

/**
 * Plays a breathing effect on the active group: each node's colour is reached over its transition
 * time, held for its keep time, then the next node follows, round and round. One effect plays at a
 * time.
 */
public class BreathPlayer {
    static final long STEP_MS = 100;
    private static Runnable running;

    public static synchronized void play(CustomedBreath breath) {
        stop();
        // A null or empty breath leaves nothing running, since stop has already cleared the old
        // task.
        if (breath == null || breath.nodes.isEmpty()) return;
        final CustomedBreath b = breath.copy();
        final long start = System.currentTimeMillis();
        running = () -> CoreData.getGroupController().broadcast(new X_Light.ControlData(colorAt(b, (System.currentTimeMillis() - start) / 1000.0)));
        TaskPool.DefTaskPool().PushCycTask(running, STEP_MS, 0);
    }

    public static synchronized void stop() {
        if (running != null) TaskPool.DefTaskPool().CancelCycTask(running);
        running = null;
    }

    /** A breath from preset rows of {hue, saturation, brightness, transition s, keep s}. */
    public static CustomedBreath fromPreset(String name, double[][] rows) {
        CustomedBreath b = new CustomedBreath();
        b.name = name;
        for (double[] r : rows) b.nodes.add(new CustomedBreath.NodeConf().setParams(r));
        return b;
    }

    /**
     * Finds the colour t seconds into the breath. t is first reduced modulo the cycle, which is
     * the sum of every node's transition and keep times. Then each node's transition and keep
     * spans are subtracted in turn until t falls inside one of them.
     */
    static Util.UIColor colorAt(CustomedBreath b, double t) {
        double cycle = 0;
        for (CustomedBreath.NodeConf n : b.nodes) cycle += n.transTime + n.keepTime;
        int count = b.nodes.size();
        // A cycle of zero or less would break the modulo, so the first node's colour is shown
        // steadily.
        if (cycle <= 0) {
            CustomedBreath.NodeConf n = b.nodes.get(0);
            return new Util.UIColor(n.hue, n.saturation, n.brightness);
        }
        t = t % cycle;
        for (int i = 0; i < count; i++) {
            // The node before the first is the last one, so the cycle fades smoothly from the last
            // node back to the first.
            CustomedBreath.NodeConf n = b.nodes.get(i), prev = b.nodes.get((i + count - 1) % count);
            if (t < n.transTime) {
                double f = t / n.transTime;
                double dh = n.hue - prev.hue;
                // The hue step takes the shorter way round the wheel: going from 0.9 to 0.1 gives
                // dh = -0.8, which becomes +0.2.
                if (dh > 0.5) dh -= 1;
                if (dh < -0.5) dh += 1;
                return new Util.UIColor(prev.hue + dh * f, prev.saturation + (n.saturation - prev.saturation) * f,
                        prev.brightness + (n.brightness - prev.brightness) * f);
            }
            t -= n.transTime;
            if (t < n.keepTime) return new Util.UIColor(n.hue, n.saturation, n.brightness);
            t -= n.keepTime;
        }
        // If the loop finds no span, the last node's colour is returned.
        CustomedBreath.NodeConf n = b.nodes.get(count - 1);
        return new Util.UIColor(n.hue, n.saturation, n.brightness);
    }
}
