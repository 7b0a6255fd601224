// Stand-in for the vendor SDK's com.ws.up.config.SysConfig (not served by any registry): switches of
// the device layer and the app's version.
package com.ws.up.config;

import android.content.pm.PackageInfo;

import com.ws.up.frame.CoreData;

public class SysConfig {
    /** Drop device links when the app goes to the background. */
    public static boolean noBackgroundOnline = false;
    public static boolean autoDisableBleWhenUnstable = false;
    public static boolean gradientLighting = true;
    public static boolean doNotDisturb = false;

    public static final Version version = new Version();

    public static class Version {
        /** The installed app's version name. */
        public String getName() {
            try {
                PackageInfo p = CoreData.appContext.getPackageManager().getPackageInfo(CoreData.appContext.getPackageName(), 0);
                return p.versionName != null ? p.versionName : String.valueOf(p.versionCode);
            } catch (Exception e) {
                return "1.0";
            }
        }
    }

    /** What the last update check found: 0 = up to date, above 0 = an update is available. */
    public static class UpdateInfo {
        public static int updateLevel = 0;
    }
}
