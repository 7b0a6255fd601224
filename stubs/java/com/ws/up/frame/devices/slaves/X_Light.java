// Stand-in for the vendor SDK's com.ws.up.frame.devices.slaves.X_Light (not served by any registry):
// the X-Light bulb protocol's colour message.
package com.ws.up.frame.devices.slaves;

import com.ws.utils.Util;

public class X_Light {
    public static class ControlData {
        /** Null means "go back to the previous colour". */
        public final Util.UIColor color;

        public ControlData() {
            this.color = null;
        }

        public ControlData(Util.UIColor color) {
            this.color = color;
        }
    }
}
