// Stand-in for the vendor SDK's com.ws.up.frame.devices.toy.monkey.MonkeyDevice (not served by any
// registry): the toy monkey that plays the pinch-bomb game. The stand-in toy is always plugged in: an
// attached listener is told it is ready, and each action sent to it is performed and reported back
// to the listeners, on the SDK's worker thread.
package com.ws.up.frame.devices.toy.monkey;

import com.ws.utils.TaskPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MonkeyDevice {
    List<MonkeyDevice> LISTENERS = new CopyOnWriteArrayList<>();

    void onDeviceReady();

    void onMonkeyAction(byte motion, byte strength);

    void onDeviceUnplugged();

    void onDeviceError();

    static void attach(MonkeyDevice listener) {
        if (LISTENERS.contains(listener)) return;
        LISTENERS.add(listener);
        TaskPool.DefTaskPool().PushTask(listener::onDeviceReady);
    }

    static void detach(MonkeyDevice listener) {
        LISTENERS.remove(listener);
    }

    /** Makes the toy move; the motion is reported back once done. */
    static void sendAction(byte motion, byte strength) {
        TaskPool.DefTaskPool().PushTask(() -> {
            for (MonkeyDevice l : LISTENERS) l.onMonkeyAction(motion, strength);
        }, 300);
    }
}
