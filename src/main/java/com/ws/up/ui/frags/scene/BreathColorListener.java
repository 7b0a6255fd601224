/*
 * While a breath colour is being picked, the colour is sent to the active group. Calls closer than
 * 120 ms to the last allowed one are dropped, not queued.
 */
package com.ws.up.ui.frags.scene;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.ui.view.SimpleColorPicker;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

/**
 * Shows the colour being picked on the lights, at most every 120 ms.
 */
class BreathColorListener implements SimpleColorPicker.OnColorListener {
    final BreathEditFragment fragment;
    private final Util.Throttle throttle = new Util.Throttle(120);

    BreathColorListener(BreathEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onColor(final Util.UIColor color) {
        if (!throttle.allow()) return;
        // The broadcast runs on the default task pool rather than inside the picker's callback.
        TaskPool.DefTaskPool().PushTask(() -> CoreData.getGroupController().broadcast(new X_Light.ControlData(color)));
    }
}
