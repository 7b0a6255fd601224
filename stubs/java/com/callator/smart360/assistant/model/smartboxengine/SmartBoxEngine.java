// Stand-in for the Smart Box engine (a native library in the original, not served by any registry):
// the same static calls with long handles, answered on a worker thread through the app's own
// callback listeners. Boxes of the user come from the DeviceServer (POST <server>/DeviceServer/app);
// everything that lives on the box itself (reminders, rooms, devices, scenes, songs, play state) is
// kept in memory here, per box SN.
package com.callator.smart360.assistant.model.smartboxengine;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.devicemanager.SBUserInfo;
import com.callator.smart360.assistant.devicemanager.SBWifiInfo;
import com.callator.smart360.assistant.model.AppListener;
import com.callator.smart360.assistant.model.BoxListener;
import com.callator.smart360.assistant.model.MediaListener;
import com.callator.smart360.assistant.model.smartboxengine.media.SBAlbumInfo;
import com.callator.smart360.assistant.model.smartboxengine.media.SBMusicPlayState;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.smarthome.SBBrandAccountInfo;
import com.callator.smart360.assistant.smarthome.SBChannel;
import com.callator.smart360.assistant.smarthome.SBPlugInfo;
import com.callator.smart360.assistant.smarthome.SBProFunction;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;
import com.callator.smart360.util.LogMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SmartBoxEngine {

    private static final String TAG = "SmartBoxEngine";
    private static final long OK = SmartBoxConstantDef.RESULT_SUCC;
    private static final long FAIL = SmartBoxConstantDef.RESULT_FAIL;
    private static final String DEFAULT_SERVER = "http://device-server.example:8680";
    private static final int LIST_CHUNK = 20;
    private static final int DEFAULT_SONG_MS = 240000;

    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SmartBoxEngine");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, String> sAppBoxes = new ConcurrentHashMap<>();
    private static final Map<Long, ISBApplianceCallback> sAppCallbacks = new ConcurrentHashMap<>();
    private static final Map<Long, String> sMusicBoxes = new ConcurrentHashMap<>();
    private static final Map<Long, ISBMusicCallback> sMusicCallbacks = new ConcurrentHashMap<>();
    private static final Random sRandom = new Random();

    // Session of the logged-in user; touched on the worker thread only.
    private static volatile ISmartBoxCallback sBox;
    private static volatile String sServerUrl = DEFAULT_SERVER;
    private static volatile boolean sNetworkUp = true;
    private static String sAppVersion = "", sUserName = "", sUserId = "", sPhone = "";
    private static boolean sOnline;
    private static ArrayList<SBBoxInfo> sBoxList = new ArrayList<>();
    // What each box holds, by SN. Kept across sessions like the boxes themselves keep it.
    private static final Map<String, Box> sBoxes = new HashMap<>();

    // ---------------------------------------------------------------- lifecycle

    public static void SmartBoxEng_Create(String imei, String appVersion, String userName, String userId,
                                          String phone, String dataPath) {
        final ISmartBoxCallback callback = new BoxListener();
        post("create", () -> {
            sAppVersion = text(appVersion);
            sUserName = text(userName);
            sUserId = text(userId);
            sPhone = text(phone);
            sOnline = false;
            sBoxList = new ArrayList<>();
            sBox = callback;
            log("created for user " + sUserId + " imei " + imei + " data " + dataPath);
        });
    }

    public static void SmartBoxEng_SetServerUrl(String url) {
        if (url != null && url.length() > 0) {
            sServerUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static void SmartBoxEng_Destroy() {
        post("destroy", () -> {
            sBox = null;
            sOnline = false;
            sBoxList = new ArrayList<>();
            sAppBoxes.clear();
            sAppCallbacks.clear();
            sMusicBoxes.clear();
            sMusicCallbacks.clear();
        });
    }

    public static void WifiStatusChanged(boolean connected) {
        sNetworkUp = connected;
    }

    /** Encrypts a box SN for its QR code (AES, Base64 URL-safe). */
    public static String SnEncrypt(String sn) {
        if (sn == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("SmartBoxEngine.SN".getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] data = cipher.doFinal(sn.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            LogMgr.getInstance().e(TAG, "SnEncrypt failed: " + e);
            return sn;
        }
    }

    /** The SN in a QR code made by SnEncrypt; anything else is taken as the SN itself. */
    private static String snDecrypt(String code) {
        if (code == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("SmartBoxEngine.SN".getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(code, Base64.NO_WRAP | Base64.URL_SAFE)), "UTF-8");
        } catch (Exception e) {
            return code;
        }
    }

    /**
     * Box-side events relayed over XMPP. Body: {"pkgType": "[MEDIA]..|[HOMEAPPLIANCE]..|[VOICESTREAM]..",
     * "sn" (or "sendName"): box SN, "content": object or JSON text}. Content keys understood:
     * MediaState {playState, playMode, uniqueId, position, duration, songName, artist, playPipe},
     * boxState ("Online"/"Offline"), Remind {eventId, eventType, eventContent, executeTime, isExecute}.
     */
    public static void XMPP_OnReceive(String body) {
        post("xmpp", () -> {
            JSONObject msg = new JSONObject(body);
            String type = msg.optString("pkgType");
            String sn = msg.optString("sn", msg.optString("sendName"));
            Object c = msg.opt("content");
            JSONObject content = c instanceof JSONObject ? (JSONObject) c
                    : (c instanceof String && ((String) c).trim().startsWith("{") ? new JSONObject((String) c) : new JSONObject());
            if (sn.length() == 0) {
                return;
            }
            Box box = box(sn);
            if (type.startsWith("[MEDIA]")) {
                JSONObject ms = content.optJSONObject("MediaState");
                if (ms != null) {
                    applyMediaState(box, ms);
                }
            } else if (type.startsWith("[HOMEAPPLIANCE]")) {
                pushUpdate(box, false);
            } else if (type.startsWith("[VOICESTREAM]")) {
                JSONObject remind = content.optJSONObject("Remind");
                if (remind != null) {
                    SBRemindInfo r = new SBRemindInfo();
                    r.mEventId = remind.optString("eventId", "" + (box.nextId++));
                    r.mEventType = remind.optString("eventType");
                    r.mEventContent = remind.optString("eventContent");
                    r.mExecuteTime = remind.optString("executeTime");
                    r.mIsExecute = remind.optBoolean("isExecute");
                    box.reminds.add(r);
                }
                if (content.has("boxState")) {
                    SBBoxInfo info = findBox(sn);
                    if (info != null && sBox != null) {
                        info.mIsOnline = "Online".equalsIgnoreCase(content.optString("boxState"));
                        sBox.onOnOffLine(copy(info));
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- box management

    public static void Assistant_Online() {
        box("online", cb -> {
            sOnline = sNetworkUp && sPhone.length() > 0;
            cb.onAssistantOnlineDone(sOnline ? OK : FAIL, sOnline ? "" : "network unavailable");
        });
    }

    public static void Assistant_Offline() {
        box("offline", cb -> {
            sOnline = false;
            cb.onAssistantOfflineDone(OK, "");
        });
    }

    public static void SmartBox_GetBoxList() {
        box("getBoxList", cb -> {
            JSONObject content = command("assistantGetDevicesCmd");
            JSONObject user = new JSONObject();
            user.put("userName", sUserName);
            user.put("userId", sPhone);
            content.put("UserInfo", user);
            JSONObject reply = request("", content);
            if (reply == null) {
                cb.onBoxList(FAIL, null);
                return;
            }
            ArrayList<SBBoxInfo> list = parseBoxes(reply);
            sBoxList = list;
            ArrayList<SBBoxInfo> out = new ArrayList<>();
            for (SBBoxInfo info : list) {
                out.add(copy(info));
            }
            cb.onBoxList(OK, out);
        });
    }

    /** Binds the box; sn is its SN or the code of its QR code (SnEncrypt), as scanned. */
    public static void SmartBox_Bind(String userId, String snOrCode) {
        final String sn = snDecrypt(snOrCode);
        box("bind", cb -> {
            JSONObject content = command("assistantBindCmd");
            JSONObject user = new JSONObject();
            user.put("deviceSN", sn);
            user.put("deviceType", "app");
            user.put("phoneNumber", sPhone);
            user.put("userName", sUserName);
            user.put("userId", userId);
            user.put("bindRole", "ADMIN");
            content.put("UserInfo", user);
            JSONObject reply = request(sn, content);
            cb.onBindDone(succeeded(reply) ? OK : FAIL, message(reply));
        });
    }

    public static void SmartBox_UnBind(String userId, String sn) {
        box("unbind", cb -> {
            SBBoxInfo info = findBox(sn);
            String phone = userId.equals(sUserId) ? sPhone : "";
            if (info != null && info.mUserInfo != null) {
                for (SBUserInfo u : info.mUserInfo) {
                    if (userId.equals(u.mUserID)) {
                        phone = u.mPhoneNum;
                    }
                }
            }
            if (phone.length() == 0) {
                cb.onUnbindDone(FAIL, "user is not bound to this box");
                return;
            }
            JSONObject content = command("assistantUnbindCmd");
            JSONObject user = new JSONObject();
            user.put("deviceSN", sn);
            user.put("phoneNumber", phone);
            user.put("userId", userId);
            content.put("UserInfo", user);
            JSONObject reply = request(sn, content);
            boolean ok = succeeded(reply);
            if (ok && info != null) {
                if (userId.equals(sUserId)) {
                    sBoxList.remove(info);
                } else if (info.mUserInfo != null) {
                    for (int i = info.mUserInfo.size() - 1; i >= 0; i--) {
                        if (userId.equals(info.mUserInfo.get(i).mUserID)) {
                            info.mUserInfo.remove(i);
                        }
                    }
                }
            }
            cb.onUnbindDone(ok ? OK : FAIL, message(reply));
        });
    }

    public static void SmartBox_SetDefaultDevice(String sn) {
        box("setDefault", cb -> {
            JSONObject content = command("assistantSetUserDefaultBoxCmd");
            content.put("userName", sPhone);
            content.put("phoneNumber", sPhone);
            JSONObject reply = request(sn, content);
            boolean ok = succeeded(reply);
            if (ok) {
                for (SBBoxInfo info : sBoxList) {
                    info.mIsDefaultDevice = sn.equals(info.mSn);
                }
            }
            cb.onSetDefaultDevice(ok ? OK : FAIL, message(reply));
        });
    }

    public static void SmartBox_GetWifiInfo(String sn) {
        box("getWifiInfo", cb -> {
            SBBoxInfo info = findBox(sn);
            if (info == null || !info.mIsOnline) {
                cb.onGetDeviceWifiInfo(FAIL, null);
                return;
            }
            // The box reports the networks it has seen: the one it is on and the ones it was given.
            ArrayList<SBWifiInfo> list = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>(box(sn).ssids);
            if (!names.contains(info.mSsid)) {
                names.add(0, info.mSsid);
            }
            for (String name : names) {
                if (name != null && name.length() > 0) {
                    SBWifiInfo w = new SBWifiInfo();
                    w.mSsid = name;
                    list.add(w);
                }
            }
            cb.onGetDeviceWifiInfo(OK, list);
        });
    }

    public static void SmartBox_SetParam(String sn, String nickName, boolean bluetooth, String wakeupName,
                                         String envName) {
        box("setParam", cb -> {
            JSONObject content = command("assistantSetBoxParmCmd");
            JSONObject param = new JSONObject();
            param.put("bluetoothEnable", bluetooth);
            param.put("boxSN", sn);
            param.put("environment", envName);
            param.put("nickName", nickName);
            param.put("wakeupName", wakeupName);
            content.put("BoxPram", param);
            JSONObject reply = request(sn, content);
            boolean ok = succeeded(reply);
            SBBoxInfo info = findBox(sn);
            if (ok && info != null) {
                info.mName = nickName;
                info.mEnvironment = envName;
            }
            cb.onSetDeviceParam(ok ? OK : FAIL, message(reply));
            if (ok && info != null) {
                cb.onOnOffLine(copy(info));
            }
        });
    }

    public static void SmartBox_SetDeviceWlan(String sn, String ssid, String pwd, String cryptoType) {
        box("setWlan", cb -> {
            SBBoxInfo info = findBox(sn);
            if (info == null || !info.mIsOnline || ssid == null || ssid.length() == 0) {
                cb.onSetDeviceWlan(FAIL, "box offline or no ssid");
                return;
            }
            JSONObject content = command("assistantSetBoxWlanCmd");
            JSONObject wlan = new JSONObject();
            wlan.put("boxSN", sn);
            wlan.put("ssid", ssid);
            wlan.put("password", pwd);
            content.put("BoxWlan", wlan);
            JSONObject reply = request(sn, content);
            boolean ok = succeeded(reply);
            if (ok) {
                Box box = box(sn);
                box.ssids.remove(ssid);
                box.ssids.add(0, ssid);
                info.mSsid = ssid;
            }
            cb.onSetDeviceWlan(ok ? OK : FAIL, message(reply));
            if (ok) {
                cb.onOnOffLine(copy(info));
            }
        });
    }

    public static void GetAllRemindMemos(String sn) {
        box("getReminds", cb -> {
            ArrayList<SBRemindInfo> out = new ArrayList<>();
            for (SBRemindInfo r : box(sn).reminds) {
                r.mIsOverDue = isOverDue(r.mExecuteTime);
                out.add(copy(r));
            }
            cb.onGetAllRemindMemos(OK, out);
        });
    }

    public static void UpdateRemindMemo(String sn, ArrayList<SBRemindInfo> list) {
        box("updateReminds", cb -> {
            List<SBRemindInfo> reminds = box(sn).reminds;
            int done = 0;
            for (SBRemindInfo r : list == null ? new ArrayList<SBRemindInfo>() : list) {
                for (int i = 0; i < reminds.size(); i++) {
                    if (reminds.get(i).mEventId.equals(r.mEventId)) {
                        reminds.set(i, copy(r));
                        done++;
                    }
                }
            }
            cb.onUpdateRemindMemo(done > 0 ? OK : FAIL, done > 0 ? "" : "no such memo");
        });
    }

    public static void DeleteRemindMemo(String sn, ArrayList<SBRemindInfo> list) {
        box("deleteReminds", cb -> {
            List<SBRemindInfo> reminds = box(sn).reminds;
            int before = reminds.size();
            for (SBRemindInfo r : list == null ? new ArrayList<SBRemindInfo>() : list) {
                for (int i = reminds.size() - 1; i >= 0; i--) {
                    if (reminds.get(i).mEventId.equals(r.mEventId)) {
                        reminds.remove(i);
                    }
                }
            }
            boolean ok = reminds.size() < before;
            cb.onDeleteRemindMemo(ok ? OK : FAIL, ok ? "" : "no such memo");
        });
    }

    // ---------------------------------------------------------------- smart home (appliance)

    public static long Appliance_Create(String sn) {
        final long handle = sNextHandle.getAndIncrement();
        sAppBoxes.put(handle, sn);
        sAppCallbacks.put(handle, new AppListener());
        return handle;
    }

    public static void Appliance_Destroy(long handle) {
        sAppBoxes.remove(handle);
        sAppCallbacks.remove(handle);
    }

    public static void Appliance_QueryRoom(long h) {
        app(h, (box, cb) -> cb.onQueryRoomDone(OK, rooms(box), devices(box)));
    }

    public static void Appliance_AddRoom(long h, String name, String type, String alias) {
        app(h, (box, cb) -> {
            if (name == null || name.length() == 0 || roomByName(box, name) != null) {
                cb.onAddRoomDone(FAIL);
                return;
            }
            SBRoom room = new SBRoom();
            room.mRoomId = "" + (box.nextId++);
            room.mRoomName = name;
            room.mType = text(type);
            room.mRoomAlias = text(alias);
            box.rooms.add(room);
            refreshRooms(box);
            cb.onAddRoomDone(OK);
            pushUpdate(box, true);
        });
    }

    public static void Appliance_RemoveRoom(long h, String roomId) {
        app(h, (box, cb) -> {
            SBRoom room = room(box, roomId);
            if (room == null || devicesIn(box, roomId) > 0) {
                cb.onRemoveRoomDone(FAIL);
                return;
            }
            box.rooms.remove(room);
            cb.onRemoveRoomDone(OK);
            pushUpdate(box, true);
        });
    }

    public static void Appliance_RenameRoom(long h, String roomId, String roomType, String roomName) {
        app(h, (box, cb) -> {
            SBRoom room = room(box, roomId);
            SBRoom same = roomByName(box, roomName);
            if (room == null || roomName == null || roomName.length() == 0 || (same != null && same != room)) {
                cb.onRenameRoomDone(FAIL);
                return;
            }
            room.mRoomName = roomName;
            room.mType = text(roomType);
            cb.onRenameRoomDone(OK);
            pushUpdate(box, true);
        });
    }

    public static void Appliance_SetBrandAccount(long h, int brandId, String user, String pwd) {
        app(h, (box, cb) -> {
            if (brand(brandId) == null || user == null || user.length() == 0) {
                cb.onSetBrandAccountDone(FAIL);
                return;
            }
            SBBrandAccountInfo account = new SBBrandAccountInfo();
            account.mBrandId = brandId;
            account.mUserName = user;
            account.mPassword = text(pwd);
            box.accounts.put(brandId, account);
            cb.onSetBrandAccountDone(OK);
        });
    }

    public static void Appliance_GetRegedBrandInfo(long h) {
        app(h, (box, cb) -> {
            ArrayList<SBBrandAccountInfo> out = new ArrayList<>();
            for (SBBrandAccountInfo a : box.accounts.values()) {
                out.add(copy(a));
            }
            cb.onGetRegedBrandInfo(OK, out);
        });
    }

    /** Devices of the brand the box finds on its LAN, minus those already registered. */
    public static void Appliance_GetUnregDevice(long h, int brandId) {
        app(h, (box, cb) -> {
            String[] brand = brand(brandId);
            boolean needPwd = brand != null && "1".equals(brand[2]);
            if (brand == null || (needPwd && !box.accounts.containsKey(brandId))) {
                cb.onGetUnregDevDone(FAIL, null, needPwd);
                return;
            }
            ArrayList<SBDeviceInfo> out = new ArrayList<>();
            for (SBDeviceInfo kind : catalogue()) {
                if (kind.mBrandID != brandId || !"wifi".equals(kind.mType)) {
                    continue;
                }
                for (int i = 1; i <= 2; i++) {
                    SBDeviceInfo d = copy(kind);
                    d.mDevID = mac(box.sn + brandId + kind.mDevType + i);
                    if (deviceByDevId(box, d.mDevID) == null) {
                        out.add(d);
                    }
                }
            }
            cb.onGetUnregDevDone(OK, out, needPwd);
        });
    }

    public static void Appliance_GetRoomList(long h) {
        app(h, (box, cb) -> {
            ArrayList<SBRoom> out = new ArrayList<>();
            for (String name : ROOM_NAMES) {
                SBRoom r = new SBRoom();
                r.mRoomId = "";
                r.mRoomName = name;
                r.mType = name;
                r.mRoomAlias = name;
                out.add(r);
            }
            cb.onGetRoomListDone(OK, out);
        });
    }

    public static void Appliance_GetDeviceList(long h) {
        app(h, (box, cb) -> cb.onGetDeviceListDone(OK, catalogue()));
    }

    public static void Appliance_GetSpecDeviceList(long h, String type) {
        app(h, (box, cb) -> {
            ArrayList<SBDeviceInfo> out = new ArrayList<>();
            for (SBDeviceInfo d : catalogue()) {
                if (d.mType.equalsIgnoreCase(type)) {
                    out.add(d);
                }
            }
            cb.onGetSpecDeviceListDone(OK, out);
        });
    }

    /** Voice commands the box understands for the device. */
    public static void Appliance_GetDevCtrlCmd(long h, String devId) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, devId);
            if (dev == null) {
                cb.onGetControlCmdDone(FAIL, null);
                return;
            }
            String name = text(dev.mDevAlias).length() > 0 ? dev.mDevAlias : dev.mDevInfo.mDevName;
            ArrayList<String> cmds = new ArrayList<>();
            cmds.add("打开" + name);
            cmds.add("关闭" + name);
            for (SBPlugInfo p : dev.mBelongs) {
                cmds.add("打开" + p.mName);
                cmds.add("关闭" + p.mName);
            }
            for (SBChannel c : dev.mChannels) {
                if (text(c.mChannelName).length() > 0) {
                    cmds.add(name + "切换到" + c.mChannelName);
                }
            }
            ArrayList<SBProFunction> learned = box.learned.get(dev.mDevInfo.mId);
            if (learned != null) {
                for (SBProFunction f : learned) {
                    cmds.add(name + f.mFunctionName);
                }
            }
            cb.onGetControlCmdDone(OK, cmds);
        });
    }

    public static void Appliance_RegisterWifi(long h, int brandId, String roomId, String devId, String devName,
                                              String devAlias, String devType, ArrayList<SBPlugInfo> belongs) {
        app(h, (box, cb) -> {
            SBRoom room = room(box, roomId);
            if (room == null || brand(brandId) == null || devId == null || deviceByDevId(box, devId) != null) {
                cb.onRegisterWifiDone(FAIL, "cannot register device");
                return;
            }
            if ("pro".equalsIgnoreCase(devType)) {
                if (text(room.mRedstarId).length() > 0) {
                    cb.onRegisterWifiDone(SmartBoxConstantDef.RESULT_ERR, "该房间已有红卫星，不能再添加Pro");
                    return;
                }
                if (text(room.mProId).length() > 0) {
                    cb.onRegisterWifiDone(FAIL, "该房间已有遥控器");
                    return;
                }
            }
            SBDevice dev = newDevice(box, roomId, "wifi", devId, devName, devType, devAlias);
            dev.mDevInfo.mBrandID = brandId;
            dev.mDevInfo.mBrandName = brand(brandId)[1];
            dev.mBelongs = copyList(belongs);
            cb.onRegisterWifiDone(OK, "");
            pushUpdate(box, false);
        });
    }

    public static void Appliance_RegisterInfrared(long h, String roomId, String brand, String devName,
                                                  String devAlias, String devType, ArrayList<SBPlugInfo> belongs) {
        app(h, (box, cb) -> {
            SBRoom room = room(box, roomId);
            boolean redstar = room != null && text(room.mRedstarId).length() > 0;
            boolean pro = room != null && text(room.mProId).length() > 0;
            if (!redstar && !pro) {
                cb.onRegisterInfraredDone(FAIL, null);
                return;
            }
            SBDevice dev = newDevice(box, roomId, redstar ? "infrared" : "proInfrared", null, devName, devType, devAlias);
            dev.mDevInfo.mBrandName = text(brand);
            dev.mProId = redstar ? "" : room.mProId;
            dev.mBelongs = copyList(belongs);
            cb.onRegisterInfraredDone(OK, copy(dev));
            pushUpdate(box, false);
        });
    }

    public static void Appliance_RegisterRedStar(long h, String roomId, String devId, String devName,
                                                 String devAlias) {
        app(h, (box, cb) -> {
            SBRoom room = room(box, roomId);
            if (room == null || text(devId).length() == 0 || deviceByDevId(box, devId) != null
                    || text(room.mRedstarId).length() > 0 || text(room.mProId).length() > 0) {
                cb.onRegisterRedstarDone(FAIL);
                return;
            }
            newDevice(box, roomId, "redstar", devId, devName, "红卫星", devAlias);
            cb.onRegisterRedstarDone(OK);
            pushUpdate(box, false);
        });
    }

    /** Confirms that the scanned red satellite answers. */
    public static void Appliance_InfraredConfig(long h, int redStlId) {
        app(h, (box, cb) -> cb.onInfraredConfig(redStlId > 0 ? OK : FAIL));
    }

    public static void Appliance_DevChangeRoom(long h, String devId, String roomId, String roomName) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, devId);
            if (dev == null || room(box, roomId) == null) {
                cb.onChangeDevRoomDone(FAIL);
                return;
            }
            dev.mRoomID = roomId;
            refreshRooms(box);
            cb.onChangeDevRoomDone(OK);
            pushUpdate(box, false);
        });
    }

    public static void Appliance_SetDevPlug(long h, String id, String devId, ArrayList<SBPlugInfo> belongs) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, id);
            if (dev == null) {
                dev = device(box, devId);
            }
            if (dev == null) {
                cb.onSetDevPlugDone(FAIL);
                return;
            }
            dev.mBelongs = copyList(belongs);
            cb.onSetDevPlugDone(OK);
            pushUpdate(box, false);
        });
    }

    public static void Appliance_SetInfraredNormalChannel(long h, String id, String devId, String devType,
                                                          String devName, ArrayList<SBChannel> channels) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, id);
            if (dev == null) {
                cb.onSetNormalChannelDone(FAIL);
                return;
            }
            dev.mChannels = copyList(channels);
            cb.onSetNormalChannelDone(OK);
            pushUpdate(box, false);
        });
    }

    public static void Appliance_UnRegister(long h, String devId, String roomId) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, devId);
            if (dev == null) {
                cb.onUnRegisterDone(FAIL, "设备不存在");
                return;
            }
            String type = dev.mDevInfo.mType;
            for (SBDevice other : box.devices) {
                boolean controlled = ("redstar".equals(type) && "infrared".equals(other.mDevInfo.mType)
                        && other.mRoomID.equals(dev.mRoomID))
                        || (text(dev.mDevInfo.mDevID).length() > 0 && dev.mDevInfo.mDevID.equals(other.mProId));
                if (other != dev && controlled) {
                    cb.onUnRegisterDone(FAIL, "请先删除该遥控器控制的设备");
                    return;
                }
            }
            box.devices.remove(dev);
            box.learned.remove(dev.mDevInfo.mId);
            refreshRooms(box);
            cb.onUnRegisterDone(OK, "");
            pushUpdate(box, false);
        });
    }

    public static void Appliance_InfraredGetBrand(long h, String devType) {
        app(h, (box, cb) -> cb.onInfraredGetBrand(OK, new ArrayList<>(java.util.Arrays.asList(irBrands(devType)))));
    }

    /** Starts trying the brand's code sets (one per model) key by key. */
    public static void Appliance_InfraredStartExactMatch(long h, String brand, String redStlId, String devType) {
        app(h, (box, cb) -> {
            box.irBrand = text(brand);
            box.irType = text(devType);
            box.irSet = 0;
            box.irKey = 0;
            String[] keys = irKeys(box.irType);
            cb.onInfraredStartExactMatch(OK, keys[0], 0, irModels(box.irBrand, box.irType).size());
        });
    }

    /** Sends the current key of the current code set to the appliance. */
    public static void Appliance_InfraredExactMatch(long h, String brand, String redStlId, String devType) {
        app(h, (box, cb) -> {
            if (!box.irBrand.equals(text(brand)) || !box.irType.equals(text(devType))) {
                cb.onInfraredExactMatch(FAIL, null, -1, -1);
                return;
            }
            cb.onInfraredExactMatch(OK, irKeys(box.irType)[box.irKey], box.irSet,
                    irModels(box.irBrand, box.irType).size());
        });
    }

    public static void Appliance_InfraredExactMatchRight(long h, String brand, String redStlId, String devType) {
        app(h, (box, cb) -> {
            String[] keys = irKeys(box.irType);
            int total = irModels(box.irBrand, box.irType).size();
            box.irKey++;
            if (box.irKey >= keys.length) {
                cb.onInfraredExactMatchWrongRight(OK, true, SmartBoxConstantDef.INFRARED_EXACT_SUCC,
                        keys[keys.length - 1], box.irSet, total);
                // The box now downloads the matched remote.
                cb.onInfraredBoxDownlaodRst(OK);
            } else {
                cb.onInfraredExactMatchWrongRight(OK, true, SmartBoxConstantDef.INFRARED_EXACT_CONTINUE,
                        keys[box.irKey], box.irSet, total);
            }
        });
    }

    public static void Appliance_InfraredExactMatchWrong(long h, String brand, String redStlId, String devType) {
        app(h, (box, cb) -> {
            String[] keys = irKeys(box.irType);
            int total = irModels(box.irBrand, box.irType).size();
            box.irSet++;
            box.irKey = 0;
            String result = box.irSet >= total ? SmartBoxConstantDef.INFRARED_EXACT_ERROR
                    : SmartBoxConstantDef.INFRARED_EXACT_CONTINUE;
            cb.onInfraredExactMatchWrongRight(OK, false, result, keys[0], Math.min(box.irSet, total - 1), total);
        });
    }

    public static void Appliance_InfraredModelSearch(long h, String brand, String redStlId, String devType,
                                                     String model) {
        app(h, (box, cb) -> {
            ArrayList<String> out = new ArrayList<>();
            for (String m : irModels(brand, devType)) {
                if (model == null || m.toLowerCase().contains(model.toLowerCase())) {
                    out.add(m);
                }
            }
            cb.onInfraredModelSearch(OK, out);
        });
    }

    public static void Appliance_InfraredModelConfirm(long h, String brand, String redStlId, String devType,
                                                      String model) {
        app(h, (box, cb) -> cb.onInfraredModelConfirm(irModels(brand, devType).contains(model) ? OK : FAIL));
    }

    public static void Appliance_RegisterRf(long h, String roomId, String proSN, String devType, String devName,
                                            String devAlias) {
        app(h, (box, cb) -> {
            if (room(box, roomId) == null || text(proSN).length() == 0) {
                cb.onRegisterRfDone(FAIL, null);
                return;
            }
            SBDevice dev = newDevice(box, roomId, "rf", null, devName, devType, devAlias);
            dev.mProId = proSN;
            cb.onRegisterRfDone(OK, copy(dev));
            pushUpdate(box, false);
        });
    }

    /** Learns one key: the controller records the code the remote sends. */
    public static void Appliance_ProStudy(long h, String proSN, String devId, String devName, String type,
                                          String functionName) {
        app(h, (box, cb) -> {
            if (device(box, devId) == null || text(functionName).length() == 0) {
                cb.onProStudy(FAIL, functionName, null);
                return;
            }
            String seed = proSN + devId + functionName + System.nanoTime();
            cb.onProStudy(OK, functionName, "5A5555" + mac(seed).replace(":", "") + "AAAA");
        });
    }

    public static void Appliance_GetProStudyResult(long h, String deviceId) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, deviceId);
            if (dev == null) {
                cb.onGetProStudyResult(FAIL, null);
                return;
            }
            ArrayList<SBProFunction> out = new ArrayList<>();
            ArrayList<SBProFunction> learned = box.learned.get(dev.mDevInfo.mId);
            for (String name : studyKeys(dev)) {
                SBProFunction f = new SBProFunction();
                f.mFunctionName = name;
                for (SBProFunction l : learned == null ? new ArrayList<SBProFunction>() : learned) {
                    if (name.equals(l.mFunctionName)) {
                        f.mFunctionCode = l.mFunctionCode;
                        f.mIsStudy = true;
                    }
                }
                out.add(f);
            }
            cb.onGetProStudyResult(OK, out);
        });
    }

    public static void Appliance_SetProStudyResult(long h, String proSN, String deviceId,
                                                   ArrayList<SBProFunction> functions) {
        app(h, (box, cb) -> {
            SBDevice dev = device(box, deviceId);
            if (dev == null || functions == null) {
                cb.onSetProStudyResult(FAIL);
                return;
            }
            ArrayList<SBProFunction> learned = new ArrayList<>();
            for (SBProFunction f : functions) {
                if (f.mIsStudy && text(f.mFunctionCode).length() > 0) {
                    learned.add(copy(f));
                }
            }
            box.learned.put(dev.mDevInfo.mId, learned);
            cb.onSetProStudyResult(OK);
        });
    }

    public static void Appliance_QuerySceneMode(long h) {
        app(h, (box, cb) -> cb.onQuerySceneMode(OK, copyList(box.scenes)));
    }

    public static void Appliance_SetSceneMode(long h, SBSceneInfo scene) {
        app(h, (box, cb) -> {
            if (scene == null || text(scene.mSceneName).length() == 0) {
                cb.onSetSceneMode(FAIL, null);
                return;
            }
            for (int i = box.scenes.size() - 1; i >= 0; i--) {
                if (box.scenes.get(i).mSceneName.equals(scene.mSceneName)) {
                    box.scenes.remove(i);
                }
            }
            box.scenes.add(copy(scene));
            cb.onSetSceneMode(OK, copyList(box.scenes));
        });
    }

    // ---------------------------------------------------------------- music

    public static long Music_Create(String sn) {
        final long handle = sNextHandle.getAndIncrement();
        sMusicBoxes.put(handle, sn);
        sMusicCallbacks.put(handle, MediaListener.getInstance());
        return handle;
    }

    public static void Music_Destroy(long handle) {
        sMusicBoxes.remove(handle);
        sMusicCallbacks.remove(handle);
    }

    public static void Music_GetPlayState(long h) {
        music(h, (box, cb) -> cb.onGetPlayState(OK, copy(box.state)));
    }

    /** Play/pause toggle; with nothing loaded it starts the playing list. */
    public static void Music_Play(long h) {
        music(h, (box, cb) -> {
            if (box.state.mUniqueId.length() == 0) {
                if (box.playing.isEmpty()) {
                    cb.onPuasePlayDone(FAIL);
                    return;
                }
                start(box, box.playing.get(0));
                cb.onPuasePlayDone(OK);
                pushState(box);
                return;
            }
            box.state.mPlayState = isPlaying(box) ? SmartBoxConstantDef.MUSIC_STATE_PAUSE
                    : SmartBoxConstantDef.MUSIC_STATE_PLAYING;
            cb.onPuasePlayDone(OK);
        });
    }

    public static void Music_Play(long h, String uniqueId) {
        music(h, (box, cb) -> {
            SBSongInfo song = find(box.playing, uniqueId);
            if (song == null) {
                cb.onPlayDone(FAIL);
                return;
            }
            start(box, song);
            cb.onPlayDone(OK);
            pushState(box);
        });
    }

    public static void Music_Seek(long h, String uniqueId, int pos) {
        music(h, (box, cb) -> {
            boolean ok = box.state.mUniqueId.equals(uniqueId) && pos >= 0 && pos <= box.state.mDuration;
            if (ok) {
                box.state.mPostion = pos;
            }
            cb.onSeekDone(ok ? OK : FAIL);
        });
    }

    public static void Music_SetVolume(long h, int volume) {
        music(h, (box, cb) -> {
            boolean ok = volume >= 0 && volume <= 100;
            if (ok) {
                box.volume = volume;
            }
            cb.onSetVolumeDone(ok ? OK : FAIL);
        });
    }

    public static void Music_SingleLoop(long h) {
        music(h, (box, cb) -> cb.onSingleLoopDone(mode(box, "singleLoop")));
    }

    public static void Music_Sequence(long h) {
        music(h, (box, cb) -> cb.onSequenceDone(mode(box, "sequence")));
    }

    public static void Music_ListLoop(long h) {
        music(h, (box, cb) -> cb.onListLoopDone(mode(box, "listLoop")));
    }

    public static void Music_Random(long h) {
        music(h, (box, cb) -> cb.onRandomDone(mode(box, "random")));
    }

    public static void Music_NextSong(long h) {
        music(h, (box, cb) -> {
            if (box.playing.isEmpty()) {
                cb.onNextSongDone(FAIL);
                return;
            }
            start(box, box.playing.get(neighbour(box, 1)));
            cb.onNextSongDone(OK);
            pushState(box);
        });
    }

    public static void Music_PrevSong(long h) {
        music(h, (box, cb) -> {
            if (box.playing.isEmpty()) {
                cb.onPrevSongDone(FAIL);
                return;
            }
            start(box, box.playing.get(neighbour(box, -1)));
            cb.onPrevSongDone(OK);
            pushState(box);
        });
    }

    /** Replaces a list; replacing the playing list starts its first song. */
    public static void Music_ReplaceSong(long h, int listType, ArrayList<SBSongInfo> songs) {
        music(h, (box, cb) -> {
            ArrayList<SBSongInfo> list = list(box, listType);
            if (list == null || songs == null || songs.isEmpty()) {
                cb.onReplaceSongDone(FAIL, listType);
                return;
            }
            list.clear();
            for (SBSongInfo s : songs) {
                SBSongInfo song = adopt(box, s);
                if (find(list, song.mUniqueId) == null) {
                    list.add(song);
                }
            }
            if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING) {
                start(box, list.get(0));
            }
            cb.onReplaceSongDone(OK, listType);
            cb.onUpdateSongList(listType, copyList(list), true);
            if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING) {
                pushState(box);
            }
        });
    }

    public static void Music_GetPlayingList(long h) {
        music(h, (box, cb) -> sendChunks(box.playing, (part, last) -> cb.onGetPlayingListDone(OK, part, last)));
    }

    public static void Music_GetFavouriteList(long h) {
        music(h, (box, cb) -> sendChunks(box.favourite, (part, last) -> cb.onGetFavouriteListDone(OK, part, last)));
    }

    public static void Music_GetHistoryList(long h) {
        music(h, (box, cb) -> sendChunks(box.history, (part, last) -> cb.onGetHistoryListDone(OK, part, last)));
    }

    public static void Music_RemoveSong(long h, int listType, ArrayList<String> uniqueIds) {
        music(h, (box, cb) -> {
            ArrayList<SBSongInfo> list = list(box, listType);
            if (list == null || uniqueIds == null) {
                cb.onDeleteSongDone(FAIL, listType, uniqueIds);
                return;
            }
            boolean current = false;
            for (int i = list.size() - 1; i >= 0; i--) {
                SBSongInfo s = list.get(i);
                if (uniqueIds.contains(s.mUniqueId)) {
                    list.remove(i);
                    current |= listType == SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING
                            && s.mUniqueId.equals(box.state.mUniqueId);
                    if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
                        setCollected(box, s.mUniqueId, false);
                    }
                }
            }
            cb.onDeleteSongDone(OK, listType, uniqueIds);
            if (current) {
                // The song being played is gone: play the next one, or stop.
                if (box.playing.isEmpty()) {
                    box.state = idleState(box.state.mPlayMode);
                } else {
                    start(box, box.playing.get(0));
                }
                pushState(box);
            }
        });
    }

    public static void Music_AddSong(long h, int listType, ArrayList<SBSongInfo> songs) {
        music(h, (box, cb) -> {
            ArrayList<SBSongInfo> list = list(box, listType);
            if (list == null || songs == null || songs.isEmpty()) {
                cb.onAddSongDone(FAIL, listType, songs);
                return;
            }
            ArrayList<SBSongInfo> added = new ArrayList<>();
            for (SBSongInfo s : songs) {
                SBSongInfo song = adopt(box, s);
                if (find(list, song.mUniqueId) != null) {
                    continue;
                }
                if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE) {
                    song.mIsCollected = true;
                    song.mCollectedTime = System.currentTimeMillis();
                    setCollected(box, song.mUniqueId, true);
                }
                if (listType == SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY) {
                    list.add(0, song);
                } else {
                    list.add(song);
                }
                added.add(copy(song));
            }
            cb.onAddSongDone(OK, listType, added);
            if (!added.isEmpty()) {
                cb.onAddSong(listType, added, true);
            }
        });
    }

    public static void Music_SearchSong(long h, String keyword, String song, String artist, String album,
                                        int page, int size) {
        music(h, (box, cb) -> {
            remember(box, keyword);
            ArrayList<SBSongInfo> hits = search(box, keyword, song, artist, album);
            int from = Math.max(0, (page - 1) * size);
            ArrayList<SBSongInfo> out = new ArrayList<>();
            for (int i = from; i < hits.size() && i < from + size; i++) {
                out.add(copy(hits.get(i)));
            }
            cb.onSearchSongDone(OK, out, song, artist, album, from + size >= hits.size());
        });
    }

    public static void Music_SearchAlbum(long h, String keyword, String song, String artist, String album,
                                         int page, int size) {
        music(h, (box, cb) -> {
            remember(box, keyword);
            Map<String, SBAlbumInfo> albums = new LinkedHashMap<>();
            for (SBSongInfo s : search(box, keyword, song, artist, album)) {
                String name = albumOf(s);
                if (name.length() > 0 && !albums.containsKey(name + "\n" + s.mArtist)) {
                    SBAlbumInfo a = new SBAlbumInfo();
                    a.mAlbum = name;
                    a.mArtist = s.mArtist;
                    albums.put(name + "\n" + s.mArtist, a);
                }
            }
            List<SBAlbumInfo> all = new ArrayList<>(albums.values());
            int from = Math.max(0, (page - 1) * size);
            ArrayList<SBAlbumInfo> out = new ArrayList<>();
            for (int i = from; i < all.size() && i < from + size; i++) {
                out.add(all.get(i));
            }
            cb.onSearchAlbumDone(OK, out, song, artist, album, from + size >= all.size());
        });
    }

    public static void Music_GetSearchHistory(long h) {
        music(h, (box, cb) -> cb.onGetSearchHistoryDone(OK, new ArrayList<>(box.searches)));
    }

    public static void Music_ClearSearchHistory(long h) {
        music(h, (box, cb) -> {
            box.searches.clear();
            cb.onClearSearchHistoryDone(OK);
        });
    }

    // ---------------------------------------------------------------- box state

    /** What one box holds. */
    private static class Box {
        final String sn;
        int nextId = 1;
        final ArrayList<String> ssids = new ArrayList<>();
        final ArrayList<SBRemindInfo> reminds = new ArrayList<>();
        final ArrayList<SBRoom> rooms = new ArrayList<>();
        final ArrayList<SBDevice> devices = new ArrayList<>();
        final ArrayList<SBSceneInfo> scenes = new ArrayList<>();
        final Map<Integer, SBBrandAccountInfo> accounts = new LinkedHashMap<>();
        final Map<String, ArrayList<SBProFunction>> learned = new HashMap<>();
        String irBrand = "", irType = "";
        int irSet, irKey;
        final ArrayList<SBSongInfo> playing = new ArrayList<>();
        final ArrayList<SBSongInfo> favourite = new ArrayList<>();
        final ArrayList<SBSongInfo> history = new ArrayList<>();
        final ArrayList<String> searches = new ArrayList<>();
        SBMusicPlayState state = idleState("listLoop");
        long tickAt = System.currentTimeMillis();
        int volume = 50;

        Box(String sn) {
            this.sn = sn;
        }
    }

    private static Box box(String sn) {
        String key = text(sn);
        Box box = sBoxes.get(key);
        if (box == null) {
            box = new Box(key);
            sBoxes.put(key, box);
        }
        return box;
    }

    private interface Task {
        void run() throws Exception;
    }

    private interface BoxTask {
        void run(ISmartBoxCallback cb) throws Exception;
    }

    private interface AppTask {
        void run(Box box, ISBApplianceCallback cb) throws Exception;
    }

    private interface MusicTask {
        void run(Box box, ISBMusicCallback cb) throws Exception;
    }

    private interface ChunkSink {
        void send(ArrayList<SBSongInfo> part, boolean last);
    }

    private static void post(String what, Task task) {
        sWorker.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                LogMgr.getInstance().e(TAG, what + " failed: " + e);
            }
        });
    }

    private static void box(String what, BoxTask task) {
        post(what, () -> {
            ISmartBoxCallback cb = sBox;
            if (cb == null) {
                LogMgr.getInstance().w(TAG, what + ": engine not created");
                return;
            }
            task.run(cb);
        });
    }

    private static void app(long h, AppTask task) {
        post("appliance", () -> {
            ISBApplianceCallback cb = sAppCallbacks.get(h);
            if (cb == null) {
                LogMgr.getInstance().w(TAG, "no appliance engine for handle " + h);
                return;
            }
            task.run(box(sAppBoxes.get(h)), cb);
        });
    }

    private static void music(long h, MusicTask task) {
        post("music", () -> {
            ISBMusicCallback cb = sMusicCallbacks.get(h);
            if (cb == null) {
                LogMgr.getInstance().w(TAG, "no music engine for handle " + h);
                return;
            }
            Box box = box(sMusicBoxes.get(h));
            tick(box);
            task.run(box, cb);
        });
    }

    private static void log(String msg) {
        LogMgr.getInstance().i(TAG, msg);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- DeviceServer

    private static JSONObject command(String type) throws JSONException {
        JSONObject content = new JSONObject();
        content.put("commandType", type);
        return content;
    }

    /** POSTs to the DeviceServer; null when it cannot be reached or answers badly. */
    private static JSONObject request(String sn, JSONObject content) {
        if (!sNetworkUp) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("protocolVersion", "2.0.0.0");
            body.put("osType", SmartBoxConstantDef.OS_TYPE);
            body.put("appVersion", sAppVersion);
            body.put("userId", sPhone);
            body.put("sn", text(sn));
            body.put("content", content);
            conn = (HttpURLConnection) new URL(sServerUrl + "/DeviceServer/app").openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                LogMgr.getInstance().e(TAG, content.optString("commandType") + " HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            LogMgr.getInstance().e(TAG, content.optString("commandType") + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean succeeded(JSONObject reply) {
        return reply != null && (reply.optBoolean("success", false) || reply.optInt("status", 0) == 1);
    }

    private static String message(JSONObject reply) {
        return reply == null ? "server unreachable" : reply.optString("errorMsg", "");
    }

    private static ArrayList<SBBoxInfo> parseBoxes(JSONObject reply) {
        ArrayList<SBBoxInfo> list = new ArrayList<>();
        JSONObject content = reply.optJSONObject("content");
        JSONArray boxes = content == null ? null : content.optJSONArray("BoxsInfo");
        for (int i = 0; boxes != null && i < boxes.length(); i++) {
            JSONObject o = boxes.optJSONObject(i);
            if (o == null) {
                continue;
            }
            SBBoxInfo info = new SBBoxInfo();
            info.mSn = o.optString("boxSN");
            info.mName = o.optString("nickName");
            info.mEnvironment = o.optString("environment");
            info.mSsid = o.optString("ssid");
            info.mLevel = o.optString("appLevel");
            info.mMac = o.optString("mac");
            info.mIsOnline = "Online".equalsIgnoreCase(o.optString("boxState"));
            info.mIsDefaultDevice = o.optBoolean("isCurrentDefault", false);
            info.mUserInfo = new ArrayList<>();
            JSONArray users = o.optJSONArray("UserInfo");
            for (int j = 0; users != null && j < users.length(); j++) {
                JSONObject u = users.optJSONObject(j);
                if (u == null) {
                    continue;
                }
                SBUserInfo user = new SBUserInfo();
                user.mUserName = u.optString("userName");
                user.mPhoneNum = u.optString("phoneNumber");
                // The engine's own user is known by its account id whatever id the server lists.
                user.mUserID = sPhone.equals(user.mPhoneNum) ? sUserId : u.optString("userId");
                info.mUserInfo.add(user);
            }
            list.add(info);
        }
        return list;
    }

    private static SBBoxInfo findBox(String sn) {
        for (SBBoxInfo info : sBoxList) {
            if (info.mSn.equals(sn)) {
                return info;
            }
        }
        return null;
    }

    private static SBBoxInfo copy(SBBoxInfo src) {
        SBBoxInfo c = new SBBoxInfo();
        c.mSn = src.mSn;
        c.mName = src.mName;
        c.mEnvironment = src.mEnvironment;
        c.mSsid = src.mSsid;
        c.mLevel = src.mLevel;
        c.mMac = src.mMac;
        c.mIsOnline = src.mIsOnline;
        c.mIsDefaultDevice = src.mIsDefaultDevice;
        c.mUserInfo = src.mUserInfo == null ? null : new ArrayList<>(src.mUserInfo);
        return c;
    }

    /** A one-time memo ("yyyy,MM,dd,HH,mm,ss,…" with no repetition) whose time has passed. */
    private static boolean isOverDue(String executeTime) {
        String[] f = text(executeTime).split(",");
        if (f.length < 8 || !f[7].endsWith("*1")) {
            return false;
        }
        try {
            Calendar at = Calendar.getInstance();
            at.set(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()) - 1, Integer.parseInt(f[2].trim()),
                    Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()));
            return at.getTimeInMillis() < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- smart home state

    private static final String[] ROOM_NAMES = {"客厅", "卧室", "主卧", "次卧", "书房", "厨房", "餐厅", "卫生间",
            "阳台", "儿童房"};
    /** Wi-Fi brands the box supports: id, name, needs an account ("1"), then "devName:devType" entries. */
    private static final String[][] WIFI_BRANDS = {
            {"" + SmartBoxConstantDef.DEVENTRY_ID_BROADLINK, "博联", "0", "博联智能遥控器:pro", "博联插座:插座"},
            {"" + SmartBoxConstantDef.DEVENTRY_ID_ORVIBO, "欧瑞博", "1", "欧瑞博插座:插座"},
            {"" + SmartBoxConstantDef.DEVENTRY_ID_XIAOKAI2, "小K", "0", "小K插座:小K插座"},
            {"" + SmartBoxConstantDef.DEVENTRY_ID_HONYAR, "鸿雁", "1", "鸿雁插排:插排"}};
    private static final String[] IR_TYPES = {"电视", "空调", "机顶盒", "IPTV", "风扇", "投影仪", "音响"};
    private static final String[] RF_TYPES = {"窗帘", "插座", "灯"};
    private static final String[] NORMAL_TYPES = {"电视", "台灯", "风扇", "热水器", "空气净化器", "加湿器", "电饭煲",
            "饮水机"};

    private static String[] brand(int brandId) {
        for (String[] b : WIFI_BRANDS) {
            if (b[0].equals("" + brandId)) {
                return b;
            }
        }
        return null;
    }

    /** Every device kind the box supports. */
    private static ArrayList<SBDeviceInfo> catalogue() {
        ArrayList<SBDeviceInfo> out = new ArrayList<>();
        for (String[] b : WIFI_BRANDS) {
            for (int i = 3; i < b.length; i++) {
                String[] kind = b[i].split(":");
                SBDeviceInfo d = kind(kind[0], kind[1], "wifi");
                d.mBrandID = Integer.parseInt(b[0]);
                d.mBrandName = b[1];
                d.mIsNeedPsw = "1".equals(b[2]);
                out.add(d);
            }
        }
        for (String t : IR_TYPES) {
            out.add(kind(t, t, "infrared"));
            out.add(kind(t, t, "proInfrared"));
        }
        for (String t : RF_TYPES) {
            out.add(kind(t, t, "rf"));
        }
        for (String t : NORMAL_TYPES) {
            out.add(kind(t, t, "normal"));
        }
        return out;
    }

    private static SBDeviceInfo kind(String name, String devType, String type) {
        SBDeviceInfo d = new SBDeviceInfo();
        d.mDevID = "";
        d.mDevName = name;
        d.mDevType = devType;
        d.mType = type;
        return d;
    }

    private static SBDevice newDevice(Box box, String roomId, String type, String devId, String devName,
                                      String devType, String alias) {
        SBDevice dev = new SBDevice();
        dev.mRoomID = roomId;
        dev.mDevInfo = kind(text(devName), text(devType), type);
        dev.mDevInfo.mId = "" + (box.nextId++);
        dev.mDevInfo.mDevID = devId == null ? box.sn + "-" + dev.mDevInfo.mId : devId;
        dev.mDevAlias = text(alias).length() > 0 ? alias : text(devName);
        box.devices.add(dev);
        refreshRooms(box);
        return dev;
    }

    /** Recomputes each room's controllers and infrared count from the devices in it. */
    private static void refreshRooms(Box box) {
        for (SBRoom room : box.rooms) {
            room.mRedstarId = "";
            room.mProId = "";
            room.mInfraredNum = 0;
            for (SBDevice d : box.devices) {
                if (!room.mRoomId.equals(d.mRoomID)) {
                    continue;
                }
                if ("redstar".equals(d.mDevInfo.mType)) {
                    room.mRedstarId = d.mDevInfo.mDevID;
                } else if ("wifi".equals(d.mDevInfo.mType) && "pro".equalsIgnoreCase(d.mDevInfo.mDevType)) {
                    room.mProId = d.mDevInfo.mDevID;
                } else if ("infrared".equals(d.mDevInfo.mType)) {
                    room.mInfraredNum++;
                }
            }
        }
    }

    private static SBRoom room(Box box, String roomId) {
        for (SBRoom r : box.rooms) {
            if (r.mRoomId.equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    private static SBRoom roomByName(Box box, String name) {
        for (SBRoom r : box.rooms) {
            if (r.mRoomName.equals(name)) {
                return r;
            }
        }
        return null;
    }

    private static int devicesIn(Box box, String roomId) {
        int n = 0;
        for (SBDevice d : box.devices) {
            if (d.mRoomID.equals(roomId)) {
                n++;
            }
        }
        return n;
    }

    /** A registered device by its box id (mId), or else by its device code. */
    private static SBDevice device(Box box, String id) {
        for (SBDevice d : box.devices) {
            if (d.mDevInfo.mId.equals(id)) {
                return d;
            }
        }
        return deviceByDevId(box, id);
    }

    private static SBDevice deviceByDevId(Box box, String devId) {
        for (SBDevice d : box.devices) {
            if (d.mDevInfo.mDevID.equals(devId)) {
                return d;
            }
        }
        return null;
    }

    private static ArrayList<SBRoom> rooms(Box box) {
        ArrayList<SBRoom> out = new ArrayList<>();
        for (SBRoom r : box.rooms) {
            SBRoom c = new SBRoom();
            c.mRoomId = r.mRoomId;
            c.mRoomName = r.mRoomName;
            c.mType = r.mType;
            c.mRoomAlias = r.mRoomAlias;
            c.mRedstarId = r.mRedstarId;
            c.mInfraredNum = r.mInfraredNum;
            c.mProId = r.mProId;
            out.add(c);
        }
        return out;
    }

    private static ArrayList<SBDevice> devices(Box box) {
        return copyList(box.devices);
    }

    /** Tells every smart home engine of the box about the change. */
    private static void pushUpdate(Box box, boolean roomChanged) {
        for (Map.Entry<Long, String> e : sAppBoxes.entrySet()) {
            ISBApplianceCallback cb = sAppCallbacks.get(e.getKey());
            if (cb == null || !box.sn.equals(e.getValue())) {
                continue;
            }
            if (roomChanged) {
                cb.onUpdateRoom(OK, rooms(box), devices(box));
            } else {
                cb.onUpdateDevice(OK, rooms(box), devices(box));
            }
        }
    }

    private static String[] irBrands(String devType) {
        if ("电视".equals(devType)) {
            return new String[]{"海信", "创维", "TCL", "长虹", "康佳", "索尼", "三星", "夏普"};
        } else if ("空调".equals(devType)) {
            return new String[]{"格力", "美的", "海尔", "奥克斯", "志高", "大金"};
        } else if ("机顶盒".equals(devType) || "IPTV".equals(devType)) {
            return new String[]{"华为", "中兴", "创维", "九联"};
        }
        return new String[]{"美的", "飞利浦", "松下", "小米"};
    }

    /** Remote models of a brand for a device type; each model is one code set. */
    private static ArrayList<String> irModels(String brand, String devType) {
        ArrayList<String> out = new ArrayList<>();
        int base = Math.abs((text(brand) + text(devType)).hashCode()) % 90 + 10;
        for (int i = 1; i <= 6; i++) {
            out.add("RC-" + base + String.format("%02d", i * 7 % 100));
        }
        return out;
    }

    private static String[] irKeys(String devType) {
        if ("空调".equals(devType)) {
            return new String[]{"电源", "制冷", "温度+"};
        } else if ("电视".equals(devType) || "机顶盒".equals(devType) || "IPTV".equals(devType)) {
            return new String[]{"电源", "音量+", "频道+"};
        }
        return new String[]{"电源", "模式"};
    }

    private static String[] studyKeys(SBDevice dev) {
        String t = dev.mDevInfo.mDevType;
        if ("rf".equals(dev.mDevInfo.mType)) {
            return "窗帘".equals(t) ? new String[]{"开", "关", "暂停"} : new String[]{"开", "关"};
        } else if ("空调".equals(t)) {
            return new String[]{"电源", "制冷", "制热", "温度+", "温度-", "风速"};
        } else if ("电视".equals(t) || "机顶盒".equals(t) || "IPTV".equals(t)) {
            return new String[]{"电源", "音量+", "音量-", "频道+", "频道-", "静音"};
        }
        return new String[]{"电源", "开", "关"};
    }

    /** A MAC-like code derived from the seed. */
    private static String mac(String seed) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(i > 0 ? ":" : "").append(String.format("%02X", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(seed.hashCode());
        }
    }

    // ---------------------------------------------------------------- music state

    /** Songs stored on the box itself: name, artist, album, length in seconds. */
    private static final String[][] LIBRARY = {
            {"小星星", "儿歌", "儿歌精选", "95"}, {"两只老虎", "儿歌", "儿歌精选", "80"},
            {"世上只有妈妈好", "儿歌", "儿歌精选", "120"}, {"茉莉花", "民乐团", "中国民歌", "210"},
            {"康定情歌", "民乐团", "中国民歌", "195"}, {"小河淌水", "民乐团", "中国民歌", "230"},
            {"欢乐颂", "贝多芬", "古典精选", "240"}, {"致爱丽丝", "贝多芬", "古典精选", "175"},
            {"卡农", "帕赫贝尔", "古典精选", "300"}, {"小夜曲", "舒伯特", "古典精选", "260"},
            {"梁祝", "何占豪", "梁祝", "1560"}, {"天鹅", "圣桑", "动物狂欢节", "180"}};

    private static final Map<String, String> sAlbums = new HashMap<>();

    private static ArrayList<SBSongInfo> library() {
        ArrayList<SBSongInfo> out = new ArrayList<>();
        for (int i = 0; i < LIBRARY.length; i++) {
            SBSongInfo s = new SBSongInfo();
            s.mUniqueId = "L" + (i + 1);
            s.mSongId = i + 1;
            s.mSongName = LIBRARY[i][0];
            s.mArtist = LIBRARY[i][1];
            s.mSourceType = "local";
            s.mSourceAddr = "/music/" + s.mUniqueId + ".mp3";
            s.mFormat = "mp3";
            s.mDuration = Integer.parseInt(LIBRARY[i][3]) * 1000;
            sAlbums.put(s.mUniqueId, LIBRARY[i][2]);
            out.add(s);
        }
        return out;
    }

    private static String albumOf(SBSongInfo s) {
        String album = sAlbums.get(s.mUniqueId);
        return album != null ? album : text(s.mCollectionListName).equals("unknow") ? "" : text(s.mCollectionListName);
    }

    private static ArrayList<SBSongInfo> search(Box box, String keyword, String song, String artist, String album) {
        ArrayList<SBSongInfo> pool = library();
        for (ArrayList<SBSongInfo> l : java.util.Arrays.asList(box.playing, box.favourite, box.history)) {
            for (SBSongInfo s : l) {
                if (find(pool, s.mUniqueId) == null) {
                    pool.add(s);
                }
            }
        }
        ArrayList<SBSongInfo> hits = new ArrayList<>();
        String k = text(keyword).toLowerCase();
        for (SBSongInfo s : pool) {
            String all = (s.mSongName + " " + s.mArtist + " " + albumOf(s)).toLowerCase();
            if ((k.length() == 0 || all.contains(k)) && has(s.mSongName, song) && has(s.mArtist, artist)
                    && has(albumOf(s), album)) {
                hits.add(s);
            }
        }
        return hits;
    }

    private static boolean has(String value, String wanted) {
        return text(wanted).length() == 0 || text(value).toLowerCase().contains(wanted.toLowerCase());
    }

    private static void remember(Box box, String keyword) {
        if (text(keyword).trim().length() == 0) {
            return;
        }
        box.searches.remove(keyword.trim());
        box.searches.add(0, keyword.trim());
        while (box.searches.size() > 20) {
            box.searches.remove(box.searches.size() - 1);
        }
    }

    private static ArrayList<SBSongInfo> list(Box box, int type) {
        switch (type) {
            case SmartBoxConstantDef.MUISC_LIST_TYPE_PLAYING:
                return box.playing;
            case SmartBoxConstantDef.MUISC_LIST_TYPE_FAVOURITE:
                return box.favourite;
            case SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY:
                return box.history;
            default:
                return null;
        }
    }

    private static SBSongInfo find(List<SBSongInfo> list, String uniqueId) {
        for (SBSongInfo s : list) {
            if (s.mUniqueId.equals(uniqueId)) {
                return s;
            }
        }
        return null;
    }

    /** A copy of a song from the app, with the box's id for its source (a new id for a new source). */
    private static SBSongInfo adopt(Box box, SBSongInfo src) {
        SBSongInfo song = copy(src);
        song.mUniqueId = text(song.mUniqueId);
        if (song.mUniqueId.length() == 0) {
            for (ArrayList<SBSongInfo> l : java.util.Arrays.asList(library(), box.playing, box.favourite, box.history)) {
                for (SBSongInfo s : l) {
                    if (s.mSourceAddr.equals(song.mSourceAddr)) {
                        song.mUniqueId = s.mUniqueId;
                    }
                }
            }
            if (song.mUniqueId.length() == 0) {
                song.mUniqueId = box.sn + "-S" + (box.nextId++);
            }
        }
        if (song.mDuration <= 0) {
            song.mDuration = DEFAULT_SONG_MS;
        }
        song.mIsCollected = find(box.favourite, song.mUniqueId) != null;
        return song;
    }

    private static void setCollected(Box box, String uniqueId, boolean collected) {
        for (ArrayList<SBSongInfo> l : java.util.Arrays.asList(box.playing, box.favourite, box.history)) {
            for (SBSongInfo s : l) {
                if (s.mUniqueId.equals(uniqueId)) {
                    s.mIsCollected = collected;
                    s.mCancleCollectedTime = collected ? 0 : System.currentTimeMillis();
                }
            }
        }
    }

    private static SBMusicPlayState idleState(String mode) {
        SBMusicPlayState s = new SBMusicPlayState();
        s.mPlayMode = mode;
        s.mPlayState = SmartBoxConstantDef.MUSIC_STATE_PAUSE;
        s.mPlayPipe = "Remote";
        return s;
    }

    private static boolean isPlaying(Box box) {
        return SmartBoxConstantDef.MUSIC_STATE_PLAYING.equals(box.state.mPlayState);
    }

    /** Loads the song and plays it from the start; it goes to the head of the history. */
    private static void start(Box box, SBSongInfo song) {
        SBMusicPlayState s = idleState(box.state.mPlayMode);
        s.mUniqueId = song.mUniqueId;
        s.mSongName = text(song.mSongName);
        s.mArtist = text(song.mArtist);
        s.mDuration = song.mDuration > 0 ? song.mDuration : DEFAULT_SONG_MS;
        s.mSongCacheSize = s.mDuration;
        s.mPlayState = SmartBoxConstantDef.MUSIC_STATE_PLAYING;
        box.state = s;
        box.tickAt = System.currentTimeMillis();
        SBSongInfo played = find(box.history, song.mUniqueId);
        if (played != null) {
            box.history.remove(played);
        }
        played = copy(song);
        played.mLastPlayTime = System.currentTimeMillis();
        box.history.add(0, played);
        while (box.history.size() > 100) {
            box.history.remove(box.history.size() - 1);
        }
    }

    /** Index of the song next to the current one (step 1 or -1), random in random mode. */
    private static int neighbour(Box box, int step) {
        int n = box.playing.size();
        if ("random".equals(box.state.mPlayMode) && n > 1) {
            return sRandom.nextInt(n);
        }
        int i = box.playing.indexOf(find(box.playing, box.state.mUniqueId));
        return ((i < 0 ? (step > 0 ? -1 : 0) : i) + step + n) % n;
    }

    /** Moves the play position on by the time passed; a finished song is followed as the mode says. */
    private static void tick(Box box) {
        long now = System.currentTimeMillis();
        long passed = now - box.tickAt;
        box.tickAt = now;
        if (!isPlaying(box) || box.state.mDuration <= 0) {
            return;
        }
        long pos = box.state.mPostion + passed;
        boolean changed = false;
        while (pos >= box.state.mDuration && isPlaying(box)) {
            pos -= box.state.mDuration;
            String mode = box.state.mPlayMode;
            int i = box.playing.indexOf(find(box.playing, box.state.mUniqueId));
            if ("singleLoop".equals(mode) && i >= 0) {
                continue;
            }
            if (box.playing.isEmpty() || ("sequence".equals(mode) && i == box.playing.size() - 1)) {
                box.state.mPlayState = SmartBoxConstantDef.MUSIC_STATE_PAUSE;
                pos = 0;
            } else {
                start(box, box.playing.get(neighbour(box, 1)));
            }
            changed = true;
        }
        box.state.mPostion = (int) pos;
        if (changed) {
            pushState(box);
        }
    }

    private static long mode(Box box, String mode) {
        box.state.mPlayMode = mode;
        return OK;
    }

    private static void pushState(Box box) {
        for (ISBMusicCallback cb : musicCallbacks(box)) {
            cb.onMusicPlayState(copy(box.state));
            cb.onUpdateSongList(SmartBoxConstantDef.MUISC_LIST_TYPE_HISTORY, copyList(box.history), true);
        }
    }

    private static List<ISBMusicCallback> musicCallbacks(Box box) {
        List<ISBMusicCallback> out = new ArrayList<>();
        for (Map.Entry<Long, String> e : sMusicBoxes.entrySet()) {
            ISBMusicCallback cb = sMusicCallbacks.get(e.getKey());
            if (cb != null && box.sn.equals(e.getValue()) && !out.contains(cb)) {
                out.add(cb);
            }
        }
        return out;
    }

    private static void applyMediaState(Box box, JSONObject ms) {
        SBMusicPlayState s = box.state;
        s.mPlayState = ms.optString("playState", s.mPlayState);
        s.mPlayMode = ms.optString("playMode", s.mPlayMode);
        s.mUniqueId = ms.optString("uniqueId", s.mUniqueId);
        s.mPostion = ms.optInt("position", s.mPostion);
        s.mDuration = ms.optInt("duration", s.mDuration);
        s.mSongCacheSize = s.mDuration;
        s.mSongName = ms.optString("songName", s.mSongName);
        s.mArtist = ms.optString("artist", s.mArtist);
        s.mPlayPipe = ms.optString("playPipe", s.mPlayPipe);
        box.tickAt = System.currentTimeMillis();
        for (ISBMusicCallback cb : musicCallbacks(box)) {
            cb.onMusicPlayState(copy(s));
        }
    }

    private static void sendChunks(ArrayList<SBSongInfo> list, ChunkSink sink) {
        if (list.isEmpty()) {
            sink.send(new ArrayList<SBSongInfo>(), true);
            return;
        }
        for (int from = 0; from < list.size(); from += LIST_CHUNK) {
            int to = Math.min(list.size(), from + LIST_CHUNK);
            sink.send(copyList(list.subList(from, to)), to == list.size());
        }
    }

    private static SBMusicPlayState copy(SBMusicPlayState src) {
        SBMusicPlayState c = new SBMusicPlayState();
        c.mPlayMode = src.mPlayMode;
        c.mPlayState = src.mPlayState;
        c.mUniqueId = src.mUniqueId;
        c.mPostion = src.mPostion;
        c.mSongCacheSize = src.mSongCacheSize;
        c.mDuration = src.mDuration;
        c.mSongName = src.mSongName;
        c.mArtist = src.mArtist;
        c.mPlayPipe = src.mPlayPipe;
        return c;
    }

    // ---------------------------------------------------------------- copies

    /** A detached copy through a Parcel, so callers never share the engine's objects. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T copy(T src) {
        if (src == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            p.writeParcelable(src, 0);
            p.setDataPosition(0);
            return (T) p.readParcelable(src.getClass().getClassLoader());
        } finally {
            p.recycle();
        }
    }

    private static <T extends Parcelable> ArrayList<T> copyList(List<T> src) {
        ArrayList<T> out = new ArrayList<>();
        if (src != null) {
            for (T t : src) {
                out.add(copy(t));
            }
        }
        return out;
    }
}
