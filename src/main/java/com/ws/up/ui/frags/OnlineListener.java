package com.ws.up.ui.frags;

import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.IdManager;

/**
 * Rebuilds the bulb list when a device comes, goes or changes.
 */
class OnlineListener implements IdManager.Listener {
    final BulbSelectFragment fragment;

    OnlineListener(BulbSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceChanged(UniId id) {
        if (fragment.getActivity() != null) fragment.refreshBulbs();
    }
}
