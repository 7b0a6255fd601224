// Stand-in for the vendor SDK's com.ws.up.frame.CoreData (not served by any registry): the shared
// state of the lighting module. It holds the device registry, links, groups and timer records, and
// the module's saved settings. On first use it finds the stand-in Bluetooth devices nearby (three
// bulbs and a plug) and puts them in the active group. The settings are the app's UIConfig, kept
// through its save/restore map in a file of the app.
package com.ws.up.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ws.up.base.comm.ChipConnection;
import com.ws.up.base.comm.ConnectionManager;
import com.ws.up.frame.devices.DeviceManager;
import com.ws.up.frame.devices.slaves.StandardSlave;
import com.ws.up.frame.devices.slaves.TimerController;
import com.ws.up.frame.devices.slaves.X_Light;
import com.ws.up.frame.group.Group;
import com.ws.up.frame.group.GroupController;
import com.ws.up.frame.group.GroupCtrlItem;
import com.ws.up.frame.group.GroupManager;
import com.ws.up.ui.config.UIConfig;
import com.ws.utils.TaskPool;
import com.ws.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Calendar;
import java.util.UUID;

public class CoreData {
    private static final String TAG = "CoreData";
    private static final String PREFS = "ws_up_core";
    private static final String UI_CONFIG = "ui_config.ser";

    public static Activity currentActivity;
    public static Context appContext;
    public static Context activityContext;

    public static final TimerController.Store timers = new TimerController.Store();
    public static final TimerController.Store timerStore = timers;
    public static final TimerController.Store timerData = timers;

    private static CoreData instance;

    public final DeviceManager deviceManager = new DeviceManager();
    public final DeviceManager devices = deviceManager;
    public final ConnectionManager connectionManager = new ConnectionManager();
    public final ConnectionManager connManager = connectionManager;
    public final GroupManager groupManager = new GroupManager();
    public final GroupController groupController = new GroupController();
    public final Settings settings = newSettings();
    public final StartupFlags appPrefs = new StartupFlags();
    public final StartupFlags startupFlags = appPrefs;
    public final StartupFlags guideManager = appPrefs;
    public final Session session = new Session();
    public final Services services = new Services();
    private boolean loaded = false;

    public static synchronized CoreData instance() {
        if (appContext == null) appContext = currentApplication();
        if (instance == null) {
            instance = new CoreData();
            instance.findNearbyDevices();
        }
        if (!instance.loaded && appContext != null) instance.load();
        return instance;
    }

    /** The process's application, for a host that reaches the SDK before handing it a context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static CoreData getInstance() {
        return instance();
    }

    /** Gives the module its application context; settings are read (again, for a new one) then. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (appContext != app) {
            appContext = app;
            if (instance != null) instance.loaded = false;
        }
        instance();
    }

    public static Group activeGroup() {
        return instance().groupManager.getGroup(GroupManager.ACTIVE);
    }

    public static GroupController getGroupCtrl() {
        return instance().groupController;
    }

    public static GroupController getGroupController() {
        return instance().groupController;
    }

    public static GroupManager getGroupManager() {
        return instance().groupManager;
    }

    public static void logException(Exception e) {
        Log.w(TAG, "exception", e);
    }

    public static void reportError(Throwable t) {
        Log.e(TAG, "error", t);
    }

    /** The stand-in Bluetooth devices in range: every one is found (group 1) and active (group 0). */
    private void findNearbyDevices() {
        String[] names = {"X-Light 1", "X-Light 2", "X-Light 3", "X-Plug"};
        for (int i = 0; i < names.length; i++) {
            boolean plug = i == names.length - 1;
            UniId id = new UniId(UUID.nameUUIDFromBytes(names[i].getBytes(StandardCharsets.UTF_8)));
            StandardSlave s = new StandardSlave(id, String.format("C4:BE:84:00:00:%02X", i + 1),
                    plug ? StandardSlave.TYPE_PLUG : StandardSlave.TYPE_BULB, names[i], 1);
            deviceManager.add(s);
            connectionManager.register(new ChipConnection(s, i < 2 ? ChipConnection.Chip.TI : ChipConnection.Chip.NORDIC));
            GroupCtrlItem item = new GroupCtrlItem(s);
            groupManager.getGroup(GroupManager.NEARBY).add(item);
            groupManager.getGroup(GroupManager.ACTIVE).add(item);
        }
        activeGroup().commit();
    }

    private synchronized void load() {
        SharedPreferences p = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(appContext.getFilesDir(), UI_CONFIG)))) {
            settings.restore((Map) in.readObject());
        } catch (Exception e) {
            // nothing saved yet: the defaults stay
        }
        settings.roarBaseline = p.getInt("roarBaseline", 0);
        appPrefs.guideShown = p.getBoolean("guideShown", false);
        appPrefs.prefaceShown = p.getBoolean("prefaceShown", false);
        loaded = true;
        services.phoneWatcher.setSmsCheckEnabled(settings.enableSmsDetect);
        services.phoneWatcher.setCallCheckEnabled(settings.enableCallDetect);
    }

    /** Writes the UI config (its save map) and the start-up flags. */
    public synchronized void save() {
        if (appContext == null) return;
        Map<String, Object> map = new HashMap<>();
        settings.save(map);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(appContext.getFilesDir(), UI_CONFIG)))) {
            out.writeObject(map);
        } catch (IOException e) {
            logException(e);
        }
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("roarBaseline", settings.roarBaseline)
                .putBoolean("guideShown", appPrefs.guideShown)
                .putBoolean("prefaceShown", appPrefs.prefaceShown)
                .apply();
    }

    /** UIConfig is an Activity, whose constructor makes a Handler: a thread without a looper gets one. */
    private static Settings newSettings() {
        if (Looper.myLooper() == null) Looper.prepare();
        return new Settings();
    }

    /** The module's settings: the app's UI config, plus the roar game's baseline. */
    public static class Settings extends UIConfig {
        public int roarBaseline;
    }

    /** Whether the user guide and the preface were shown. */
    public class StartupFlags {
        boolean guideShown;
        boolean prefaceShown;

        public boolean isGuidePending() {
            return !guideShown;
        }

        public boolean isPrefaceShown() {
            return prefaceShown;
        }

        public void setGuideShown(boolean shown) {
            guideShown = shown;
            save();
        }

        public void setPrefaceShown(boolean shown) {
            prefaceShown = shown;
            save();
        }

        public void onGuideShown() {
            setGuideShown(true);
        }
    }

    /** The device session: once started, the active group's links are kept open. */
    public class Session {
        private boolean started;

        public synchronized void start() {
            if (started) return;
            started = true;
            connectionManager.refresh();
        }

        public boolean isStarted() {
            return started;
        }
    }

    public static class Services {
        public final PhoneWatcher phoneWatcher = new PhoneWatcher();
        public final DisturbGuard disturbGuard = new DisturbGuard();
    }

    /** Quiet hours: no light signals between 22:00 and 07:00 while enabled. */
    public static class DisturbGuard {
        private volatile boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean allows() {
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return !enabled || (h >= 7 && h < 22);
        }
    }

    /** Blinks the active group on an incoming text message (green) or call (blue). */
    public static class PhoneWatcher extends BroadcastReceiver {
        static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
        private boolean sms, call;
        private Context registeredWith;

        public synchronized void setSmsCheckEnabled(boolean on) {
            sms = on;
            update();
        }

        public synchronized void setCallCheckEnabled(boolean on) {
            call = on;
            update();
        }

        private void update() {
            if (appContext == null) return;
            if (registeredWith != null) {
                try {
                    registeredWith.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    // already gone with its context
                }
                registeredWith = null;
            }
            IntentFilter f = new IntentFilter();
            if (sms) f.addAction(SMS_RECEIVED);
            if (call) f.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            if (f.countActions() > 0) {
                appContext.registerReceiver(this, f);
                registeredWith = appContext;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSms = SMS_RECEIVED.equals(intent.getAction());
            boolean ringing = TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            if ((isSms || ringing) && instance().services.disturbGuard.allows()) blink(new Util.UIColor(isSms ? 0.33 : 0.6, 1, 1));
        }

        static void blink(Util.UIColor color) {
            TaskPool.DefTaskPool().PushTask(() -> {
                for (int i = 0; i < 6; i++) {
                    getGroupController().broadcast(new X_Light.ControlData(i % 2 == 0 ? color : null));
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
        }
    }
}
