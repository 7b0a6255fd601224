// Stand-in for the vendor's com.ws.utils.Shuffler (not served by any registry): hands out 0..n-1
// in a random order, reshuffling after each full round.
package com.ws.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Shuffler {
    private final List<Integer> order = new ArrayList<>();
    private int pos;

    public Shuffler(int n) {
        for (int i = 0; i < n; i++) order.add(i);
        pos = n;
    }

    public synchronized int next() {
        if (pos >= order.size()) {
            int last = order.isEmpty() ? -1 : order.get(order.size() - 1);
            Collections.shuffle(order);
            // A new round does not start with the value that ended the previous one.
            if (order.size() > 1 && order.get(0) == last) Collections.swap(order, 0, order.size() - 1);
            pos = 0;
        }
        return order.get(pos++);
    }
}
