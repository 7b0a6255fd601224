// Stand-in for the vendor's com.ws.utils.buffers.RingBuffer (not served by any registry): keeps the
// last n values and averages them.
package com.ws.utils.buffers;

public class RingBuffer {
    private final int[] values;
    private int count;
    private int next;

    public RingBuffer(int size) {
        values = new int[size];
    }

    public synchronized void clear() {
        count = 0;
        next = 0;
    }

    public synchronized void add(int v) {
        values[next] = v;
        next = (next + 1) % values.length;
        if (count < values.length) count++;
    }

    /** 0 when empty. */
    public synchronized double average() {
        if (count == 0) return 0;
        long sum = 0;
        for (int i = 0; i < count; i++) sum += values[i];
        return (double) sum / count;
    }
}
