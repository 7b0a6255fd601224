/*
 * Turns the result code of an LE test send into a short toast for the user.
 */
package com.ws.up.ui.frags.c;

import com.ws.up.R;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.ui.config.UiHelper;

/**
 * Reports whether a device took the test message.
 */
class LeSendCallback extends StandardSlave.Callback {
    final LeMessageSender sender;

    LeSendCallback(LeMessageSender sender) {
        this.sender = sender;
    }

    @Override
    public void onResult(int result) {
        // Only code 0 counts as taken; any other code shows the failure text.
        UiHelper.showToast(result == 0 ? R.string.send_succ : R.string.send_failed, false);
    }
}
