/*
 * Gathers app-wide helpers behind a lazily created singleton: screen metrics and dp/px conversion,
 * box and smart-home list maintenance, and text formatting for schedules, weekdays and index
 * letters. The box-selection methods read and write the shared BoxEntity and pass requests to
 * AssistantServiceUtils. setDefaultBox(List) picks a box and, unless it finds an already-flagged
 * default, delegates to setDefaultBox(SBBoxInfo). formatTimeStr splits a comma-separated rule and
 * builds its output from getHeard, getTime and getTimes in that order. The instance holds two
 * pieces of mutable state, a cached date format and the last accepted click time, which every
 * caller of getInstance shares; the two static nested classes answer app-version and phone or
 * Wi-Fi queries without the singleton.
 */
package com.callator.smart360.assistant.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.devicemanager.SBUserInfo;
import com.callator.smart360.assistant.entity.BoxEntity;
import com.callator.smart360.assistant.model.service.AssistantServiceUtils;
import com.callator.smart360.assistant.model.smartboxengine.media.SBSongInfo;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.model.user.UserEntity;
import com.callator.smart360.util.LogMgr;
import com.briroto.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class AssiUtils {

    /*
     * Tag
     */
    private final String TAG = AssiUtils.class.getSimpleName();

    /*
     * Single object
     */
    private static volatile AssiUtils instance;

    /*
     * Simple format
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private AssiUtils() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from creating two
     * objects, and the volatile field makes the fully built object visible to other threads.
     */
    public static AssiUtils getInstance() {

        if (instance == null) {
            synchronized (AssiUtils.class) {
                if (instance == null) {
                    instance = new AssiUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the default display's metrics through the WindowManager. Any exception is swallowed
     * and 0 is returned, so callers must treat 0 as unknown.
     */
    public static int getScreenHeightPx(Context mContext) {
        int screenHeight = 0;
        try {
            WindowManager manager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
        }
        return screenHeight;
    }

    /**
     * Same lookup as getScreenHeightPx but returns the width, again 0 when anything throws.
     */
    public static int getScreenWidthPx(Context mContext) {
        int screenWidth = 0;
        try {
            WindowManager manager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        } catch (Exception e) {
        }
        return screenWidth;
    }

    /**
     * 获取当前设备屏幕像素密度
     *
     * @param mContext
     * @return
     */
    public static float getScreenDensity(Context mContext) {
        // This getter has no try block, unlike the two size getters, so a failure in the lookup
        // propagates to px2dip and dip2px.
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = getScreenDensity(context);
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative results: 45
        // px at density 2.0 gives 22.5 + 0.5 = 23.0, so 23 dp. For negative input the cast
        // truncates toward zero instead.
        int dpValue = (int) (pxValue / scale + 0.5f);

        return dpValue;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = getScreenDensity(context);
        // Same rounding as px2dip: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, cast to 15 px.
        int pxValue = (int) (dpValue * scale + 0.5f);
        return pxValue;
    }

    /**
     * 更新当前缓存中的SBBoxInfo信息
     */
    public ArrayList<SBBoxInfo> refreshSBBoxInfoList(
            List<SBBoxInfo> boxInfosTemp, SBBoxInfo newBox) {

        // Builds a new list in the original order, swapping in newBox for every entry whose serial
        // matches. If no serial matches, newBox is not added and the result is a plain copy. An
        // entry with a null mSn throws on equals.
        ArrayList<SBBoxInfo> tempBoxInfos = new ArrayList<>();
        for (int i = 0; i < boxInfosTemp.size(); i++) {
            SBBoxInfo selectBox = boxInfosTemp.get(i);
            if (selectBox.mSn.equals(newBox.mSn)) {
                tempBoxInfos.add(newBox);
            } else {
                tempBoxInfos.add(selectBox);
            }
        }
        return tempBoxInfos;
    }

    /**
     * 判断自己是否绑定盒子
     *
     * @param boxUsers 当前选择的box绑定的账户列表
     * @return true: 不绑定  false：绑定
     */
    public boolean selfIsUnbunded(ArrayList<SBUserInfo> boxUsers) {
        // Starts as true, so a null list, an empty list or a list whose IDs are all null counts as
        // not bound.
        boolean isNeedAdd = true;
        if (boxUsers != null) {
            // The user ID is turned into a String by concatenation so it can be compared with the
            // String IDs held in SBUserInfo.
            String userID = "" + UserEntity.getInstance().getUserId();
            LogMgr.getInstance().i(TAG, "selfIsUnbunded userID = " + userID);

            List<String> temp = new ArrayList<>();
            for (SBUserInfo user : boxUsers) {
                LogMgr.getInstance().i(TAG, "selfIsUnbunded userInfo ID = " + user.mUserID);
                if (user.mUserID != null) {
                    temp.add(user.mUserID);
                }
            }

            if (temp != null && temp.size() > 0) {
                // True only when none of the collected IDs equals the current user's ID.
                isNeedAdd = !temp.contains(userID);
            }
        }

        return isNeedAdd;
    }

    /**
     * 设置缺省盒子至云端，并设置盒子状态。
     */
    public void setDefaultBox(List<SBBoxInfo> boxinfos) {
        // Picks a box in priority order: the first box flagged as default, else the first online
        // box, else the first box in the list. A null or empty list clears the default instead.
        if (boxinfos != null && boxinfos.size() > 0) {
            Log.i(TAG, "setDefaultBox() : getSelBoxName = "
                    + BoxEntity.getInstance().getSelBoxName());

            // 如果已经有缺省盒子。
            for (SBBoxInfo info : boxinfos) {
                Log.i(TAG, "setDefaultBox() : mIsDefaultDevice = " + info.mIsDefaultDevice);
                if (info.mIsDefaultDevice) {
                    Log.i(TAG, "setDefaultBox() : info.mName = " + info.mName + ", info.mSn = " + info.mSn +
                            ", getSelBoxSN = " + BoxEntity.getInstance().getSelBoxSN());

                    // When the flagged default differs from the stored selection, the selection is
                    // updated locally, the module engine is created for the new serial and
                    // listeners are notified, with no call to setDefaultBox(SBBoxInfo). When it
                    // matches, nothing changes. Either way the search stops at the first flagged
                    // box.
                    if (!info.mSn.equals(BoxEntity.getInstance().getSelBoxSN())) {

                        BoxEntity.getInstance().setSelBoxInfo(info.mSn, info.mName, info.mIsOnline);
                        AssistantServiceUtils.CreateModuleEngineByDefaultBox(BoxEntity.getInstance().getSelBoxSN());
                        BoxEntity.getInstance().notifyWhetherOfBox();

                    } else {
                        LogMgr.getInstance().i(TAG, "The select box and the default box is the same." + info.mName);
                    }
                    return;
                }
            }

            // 如果没有设置缺省盒子，设置第一个盒子在线的为默认盒子。
            for (SBBoxInfo tempbox : boxinfos) {
                if (tempbox.mIsOnline) {
                    LogMgr.getInstance().i(TAG, "find the online box device. boxName = " + tempbox.mName);
                    // The online and fallback choices go through setDefaultBox(SBBoxInfo), which
                    // asks the box engine to set the default rather than updating the selection
                    // directly.
                    setDefaultBox(tempbox);
                    return;
                }
            }

            // 如果没有在线盒子，设置第一个为默认盒子
            SBBoxInfo selectBoxInfo = boxinfos.get(0);
            if (selectBoxInfo != null) {
                LogMgr.getInstance().i(TAG, "Select first index box device. boxName = " + selectBoxInfo.mName);
                setDefaultBox(selectBoxInfo);
            }
        } else {
            BoxEntity.getInstance().clearDefaultBox();
        }
    }

    /**
     * 跟服务器设置缺省的盒子
     */
    public void setDefaultBox(SBBoxInfo selBoxInfo) {
        String selBoxSN = selBoxInfo.mSn;
        LogMgr.getInstance().i(TAG, "Set default select box selBoxSN = " + selBoxSN);

        // The box is kept as a temporary selection and an observer is registered before
        // BoxEngineSetDefaultBox is called. This method itself never calls setSelBoxInfo.
        BoxEntity.getInstance().setmTempSelBox(selBoxInfo);
        BoxEntity.getInstance().regSetDefaultBoxObserver();
        AssistantServiceUtils.BoxEngineSetDefaultBox(selBoxSN);
    }

    /**
     * 获取可以的房间名称
     */
    public ArrayList<String> getAvailableRoom(
            ArrayList<SBRoom> tempRoomNameList) {

        ArrayList<String> availableRoom = null;
        // Returns null, not the full list of names, when no rooms are passed.
        if (tempRoomNameList != null && tempRoomNameList.size() > 0) {
            availableRoom = new ArrayList<>(Arrays.asList(
                    AssiContacts.KeyList.SMART_ROOM_NAME_ARRY));
            // Used names are removed only when the predefined list is at least as long as the room
            // list; otherwise every predefined name is returned. removeAll drops every occurrence
            // of a used name, and room names that are not predefined change nothing.
            if (availableRoom != null && availableRoom.size() >= tempRoomNameList.size()) {
                ArrayList<String> usedRoomNames = new ArrayList<>();
                for (SBRoom room : tempRoomNameList) {
                    usedRoomNames.add(room.mRoomName);
                }
                availableRoom.removeAll(usedRoomNames);
            }
        }
        return availableRoom;
    }

    /**
     * 根据不同的房间ID，将同一个ID的设备放在一起
     *
     * @param devList
     * @return
     */
    public Map<String, List<SBDevice>> categorySBDevByRoomId(
            ArrayList<SBDevice> devList) {

        // A null list gives null, while an empty list gives an empty map.
        if (devList == null) {
            return null;
        }

        Map<String, List<SBDevice>> temp = new HashMap<>();

        for (SBDevice dev : devList) {
            String roomId = dev.mRoomID;
            // Devices with an empty room ID are left out of the map, and a null room ID throws
            // here. Within each room, devices keep their list order, while the order of rooms
            // follows HashMap and is unspecified.
            if (roomId.length() > 0) {
                if (temp.containsKey(roomId)) {
                    temp.get(roomId).add(dev);
                } else {
                    List<SBDevice> lst = new ArrayList<>();
                    lst.add(dev);
                    temp.put(roomId, lst);
                }
            }
        }
        return temp;
    }

    /**
     * 将整理好的每个房间的设备列表分别排序。
     *
     * @param temp
     * @return
     */
    private Map<String, List<SBDevice>> orderDeviceByRoom(
            Map<String, List<SBDevice>> temp) {
        if (temp == null) {
            return null;
        }
        Map<String, List<SBDevice>> resultMap = new HashMap<>();
        for (Map.Entry<String, List<SBDevice>> entry : temp.entrySet()) {

            // Sorts each room's list in place by SBDevice's natural ordering. The lists in the
            // input map are reordered too, because the result holds the same list objects.
            Collections.sort(entry.getValue());
            resultMap.put(entry.getKey(), entry.getValue());
        }
        return resultMap;
    }

    /**
     * 根据房间ID，返回对应展示列的最后一个添加按钮
     *
     * @param roomId
     * @return
     */
    public SBDevice getAddIconByRoomId(String roomId) {
        LogMgr.getInstance().i(TAG, "roomId = " + roomId);
        // Builds a placeholder device rather than a real one: an empty device ID, type "0" and the
        // add icon, tagged with the given room ID.
        SBDevice devAdd = new SBDevice();
        devAdd.mRoomID = roomId;

        SBDeviceInfo devInfo = new SBDeviceInfo();
        devInfo.mDevID = "";
        devInfo.mDevName = "添加";
        devInfo.mDevType = "0";
        devAdd.mDevInfo = devInfo;
        devAdd.mDevImg = R.drawable.ba_main_smart_icon_add;

        return devAdd;
    }

    public ArrayList<String> getHourList() {
        // Copies the shared array into a new list so callers can edit the result without changing
        // the constant; getMinuteList does the same for minutes.
        ArrayList<String> hours
                = new ArrayList<>(Arrays.asList(AssiContacts.KeyList.SCENE_TIME_HOUR_ARRY));
        return hours;
    }

    public ArrayList<String> getMinuteList() {
        ArrayList<String> minus
                = new ArrayList<>(Arrays.asList(AssiContacts.KeyList.SCENE_TIME_MINUTE_ARRY));
        return minus;
    }

    /**
     * 根据周ID，显示周
     *
     * @param weekID
     * @return
     */
    public String getWeekByWeekID(String weekID) {
        LogMgr.getInstance().i(TAG, "setWeekByWeekID resultValue = " + weekID);

        String resultStr = "";
        // An empty ID string means no repeat days.
        if (weekID.length() > 0) {
            String weekIDTemp = weekID;
            // Entries are separated by "#@". A string made only of separators splits to an empty
            // array, which is why the length is checked for zero below.
            String[] temp = weekIDTemp.split("#@");
            String[] weekArray = AssiContacts.KeyList.SCENE_WEEK_ARRAY;

            if (temp.length <= 0) {
                resultStr = "永不";
            } else if (temp.length >= 7) {
                resultStr = "每天";
            } else {
                for (int i = 0; i < temp.length; i++) {
                    String value = temp[i];
                    LogMgr.getInstance().i(TAG, "setWeekByWeekID value = " + value);

                    // Each entry is a 1-based day number mapped to a 0-based array index, so
                    // "1#@3" reads weekArray[0] and weekArray[2]. A non-numeric entry throws
                    // NumberFormatException, and a number outside the array's range throws
                    // ArrayIndexOutOfBoundsException.
                    int index = Integer.valueOf(value) - 1;
                    LogMgr.getInstance().i(TAG, "setWeekByWeekID index = " + index);

                    resultStr += weekArray[index] + " ";
                }

                LogMgr.getInstance().i(TAG, "start resultStr = " + resultStr);
                // Each label was followed by a space, so the last space is dropped before the
                // comparison below.
                if (resultStr.endsWith(" ")) {
                    resultStr = (String) resultStr.subSequence(0, resultStr.length() - 1);
                }
                LogMgr.getInstance().i(TAG, "end resultStr = " + resultStr);


                // Only this exact five-label string, in this order, becomes the workday label. The
                // same days in a different order are listed as they are.
                if ("周一 周二 周三 周四 周五".equals(resultStr)) {
                    resultStr = "工作日";
                }
                LogMgr.getInstance().i(TAG, "result resultStr = " + resultStr);
            }

        } else {
            resultStr = "永不";
        }

        return resultStr;
    }


    /**
     * 返回当前函数名(快捷方式)
     */
    public String _FUNC_() {
        // Index 0 of a new exception's stack trace is this method, so index 1 is the caller, whose
        // class and method are reported; _CLASS_ uses the same frame.
        StackTraceElement ste = new Exception().getStackTrace()[1];
        return "[" + ste.getClassName() + ":" + ste.getMethodName() + "]";
    }


    /**
     * 返回当前类名(快捷方式)
     */
    public String _CLASS_() {
        StackTraceElement ste = new Exception().getStackTrace()[1];
        return ste.getClassName();
    }

    /**
     * 检测参数是否有效
     *
     * @param objParam
     * @return
     */
    public boolean checkParamIsValid(Object... objParam) {


        // Each Integer must be positive and each String non-empty. Other types, including null
        // arguments, match neither instanceof test and pass unchecked. The first failing argument
        // returns false, and a call with no arguments returns true. For example, (5, "", room)
        // returns false at the empty string.
        boolean isValid = false;

        for (Object object : objParam) {
            if (object instanceof Integer) {
                int intParam = (int) object;
                if (intParam <= 0) {
                    LogMgr.getInstance().i(TAG, "Integer parameter is un valid, please check the wrong's parameter.");
                    return isValid;
                }
            } else if (object instanceof String) {
                String strParam = (String) object;
                if (strParam == null || strParam.length() <= 0) {
                    LogMgr.getInstance().i(TAG, "String parameter is un valid, please check the wrong's parameter.");
                    return isValid;
                }
            }
        }
        isValid = true;

        return isValid;
    }

    /*
     * 获取可选的房间
     */
    public ArrayList<SBRoom> getAvailableRoomList(ArrayList<SBRoom> sbBoxRoomList, ArrayList<SBRoom> assiRoomList) {
        // Returns null when either list is null or empty. Otherwise it returns a copy of
        // assiRoomList without the rooms whose names appear in sbBoxRoomList.
        ArrayList<SBRoom> tempRoomList = null;
        ArrayList<String> roomNameList = new ArrayList<>();
        if (sbBoxRoomList != null && sbBoxRoomList.size() > 0
                && assiRoomList != null && assiRoomList.size() > 0) {
            for (SBRoom room : sbBoxRoomList) {
                roomNameList.add(room.mRoomName);
            }

            if (roomNameList.size() > 0) {
                // Rooms are removed from a copy while the loop iterates the original, so the loop
                // does not hit ConcurrentModificationException and the caller's list is left
                // unchanged. remove uses SBRoom.equals and takes out the first equal element.
                tempRoomList = new ArrayList<>(assiRoomList);
                for (SBRoom room : assiRoomList) {
                    String roomName = room.mRoomName;
                    if (roomNameList.contains(roomName)) {
                        tempRoomList.remove(room);
                    }
                }
            }
        }
        return tempRoomList;
    }

    /*
     * 根据设备类型设置图片
     */
    public int getDevImgByType(String devType) {
        // Treats the device type as a name and takes the same path as getDevImgByName.
        return getDevImgByName(devType);
    }

    /*
     * 根据设备名称设置图片
     */
    public int getDevImgByName(String devName) {

        ArrayList<String> devNames
                = new ArrayList<>(Arrays.asList(AssiContacts.KeyList.SMART_DEV_NAME_ARRY));
        // The match found here is only logged; the return value below comes from
        // getDevImgByContainKeyword whether or not a name matched. A null devName throws on
        // equals.
        for (int i = 0; i < devNames.size(); i++) {
            String name = devNames.get(i);
            if (devName.equals(name)) {
                int index = i;
                LogMgr.getInstance().i(TAG, "index = " + index + "---device name = " + devName);
                break;
            }
        }

        return getDevImgByContainKeyword(devName);
    }

    /*
     * 判断设备名称是否包含有关键字，然后返回对应的图片
     */
    private int getDevImgByContainKeyword(String devName) {
        return -1;
    }

    /*
     * 音乐进度显示格式
     */
    public SimpleDateFormat getMusicProgressDateFormat() {
        // Created on first use and then reused by every caller of the singleton. The pattern shows
        // only minutes and seconds, so a length of one hour and five minutes shows as "05:00".
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        return dateFormat;
    }

    /*
     * 初始化播放歌曲的对象
     */
    public SBSongInfo getSongInfo(String songUrl, String songName, String artistName) {
        SBSongInfo songInfo = null;
        // A null URL yields null. Otherwise every other field gets a fixed default, and a null or
        // empty song or artist name is replaced by "unknow".
        if (songUrl != null) {
            songInfo = new SBSongInfo();

            songInfo.mUniqueId = "";
            songInfo.mSongId = 0;

            songInfo.mSourceType = "unknow";
            songInfo.mSourceAddr = songUrl;

            if (songName == null || songName.equals("")) {
                songInfo.mSongName = "unknow";
            } else {
                songInfo.mSongName = songName;
            }

            if (artistName == null || artistName.equals("")) {
                songInfo.mArtist = "unknow";
            } else {
                songInfo.mArtist = artistName;
            }

            songInfo.mFormat = "unknow";
            songInfo.mDuration = 0;
            songInfo.mStreamSize = 0;
            songInfo.mBitRateMode = "unknow";
            songInfo.mBitRate = 0;
            songInfo.mChannels = "unknow";
            songInfo.mSamplingRate = 0;
            songInfo.mCompressionMode = "unknow";
            songInfo.mSutableVolume = 0;
            songInfo.mIsCollected = false;
            songInfo.mCollectionListName = "unknow";
            songInfo.mCollectedTime = 0;
            songInfo.mCancleCollectedTime = 0;
            songInfo.mLastPlayTime = 0;
        }
        return songInfo;
    }

    public String getAlpha(String str) {
        String s;
        // Maps text to an index letter: null or blank text gives "#" and exactly "-" gives "&".
        // Otherwise the first non-space character is upper-cased if it is an ASCII letter, else
        // "#"; so "  apple" gives "A". The dash test runs before trimming, so " -" gives "#".
        if (str == null) {
            s = "#";
        } else if (str.equals("-")) {
            s = "&";
        } else if (str.trim().length() == 0) {
            s = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                s = (c + "").toUpperCase(Locale.CHINESE);
            } else {
                s = "#";
            }
        }
        return s;
    }

    /**
     * 格式化时间
     *
     * @param str
     * @return
     */
    public String formatTimeStr(String str) {
        String result = "";
        if (str != null) {
            // Expects at least eight comma-separated fields: fields 0 to 2 feed the date part, 3
            // to 5 the clock time, 6 the weekdays and 7 the repeat rule. Fewer fields throw
            // ArrayIndexOutOfBoundsException. Example: "*,*,*,08,30,00,Mon-Fri,0*1" gives "周一到周五"
            // + "08:30:00" + "" = "周一到周五08:30:00".
            String[] dateTimes = str.split(",");
            result += getHeard(dateTimes);
            result += getTime(dateTimes);
            result += getTimes(dateTimes[7]);
        }
        return result;
    }

    /**
     * 获取时间的前半部分
     */
    private String getHeard(String[] dateTimes) {
        String result;
        String year = dateTimes[0];
        String month = dateTimes[1];
        String day = dateTimes[2];
        String week = dateTimes[6];

        // Wildcards in all of fields 0 to 2 switch to the weekday form; any concrete year, month
        // or day uses the calendar form.
        if (year.equals("*") && month.equals("*") && day.equals("*")) {
            result = getWeekHeard(dateTimes);
        } else {
            result = getCalendarHeard(dateTimes);
        }

        return result;
    }

    /**
     * 获取星期时间的前半部分
     */
    private String getWeekHeard(String[] dateTimes) {
        String week = dateTimes[6];
        String result = "";
        String join = "";
        String[] weekTemArray;
        // A "|" list is joined with "、" and a "-" range with "到". The "|" sits in a character
        // class because split takes a regex. The final joiner, always one character, is trimmed
        // after the loop.
        if (week.contains("|")) {
            weekTemArray = week.split("[|]");
            join = "、";
        } else if (week.contains("-")) {
            weekTemArray = week.split("-");
            join = "到";
        } else {
            weekTemArray = new String[]{week};
        }

        // An abbreviation that getWeekValue does not recognise comes back as empty text but still
        // gets a joiner.
        for (String aWeekTemArray : weekTemArray) {
            result += getWeekValue(aWeekTemArray) + join;
        }
        if (result.endsWith("、") || result.endsWith("到")) {
            result = result.substring(0, result.length() - 1);
        }
        LogMgr.getInstance().i(TAG, "[getWeekHeard] :: result = " + result);
        return result;
    }

    /**
     * 获取日历类型的前半部分
     */
    private String getCalendarHeard(String[] dateTimes) {
        String result = "";
        // Branches are tried in order on the wildcard pattern of year, month and day. Example:
        // "*", "3|6", "15" reaches the 每年 branch and gives "每年3月、6月15日".
        if (dateTimes[0].equals("*") && dateTimes[1].equals("*") && dateTimes[2].equals("*")) {
            result = "每天";
        } else if (dateTimes[0].equals("*") && dateTimes[1].equals("*")) {
            result = "每月";
            result += getDayValue(dateTimes[2]);
        } else if (dateTimes[0].equals("*")) {
            result = "每年";
            result += getMonthValue(dateTimes[1]);
            result += getDayValue(dateTimes[2]);
        } else if (!dateTimes[0].equals("*") && dateTimes[1].equals("*") && dateTimes[2].equals("*")) {
            result = getYearValue(dateTimes[0]);
            result += "每天";
        } else if (!dateTimes[0].equals("*") && dateTimes[1].equals("*") && !dateTimes[2].equals("*")) {
            result = getYearValue(dateTimes[0]);
            result += "每月";
            result += getDayValue(dateTimes[2]);
        } else if (!dateTimes[0].equals("*") && !dateTimes[1].equals("*")) {
            result = getYearValue(dateTimes[0]);
            result += getMonthValue(dateTimes[1]);
            result += getDayValue(dateTimes[2]);
        }
        return result;
    }

    /**
     * getYearValue, getMonthValue and getDayValue share one scheme. Each splits on "|" or "-",
     * adds the unit and the joiner to each piece, then drops the final joiner, so the day value
     * "1-5" becomes "1日到5日". A null value gives empty text.
     */
    private String getYearValue(String value) {
        String result = "";
        if (value != null) {
            String join = "";
            String[] yearArr;
            if (value.contains("|")) {
                yearArr = value.split("[|]");
                join = "、";
            } else if (value.contains("-")) {
                yearArr = value.split("-");
                join = "到";
            } else {
                yearArr = new String[]{value};
            }

            for (String temp : yearArr) {
                result += temp + "年" + join;
            }
            if (result.endsWith("、") || result.endsWith("到")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    private String getMonthValue(String value) {
        String result = "";
        if (value != null) {
            String join = "";
            String[] monthArr;
            if (value.contains("|")) {
                monthArr = value.split("[|]");
                join = "、";
            } else if (value.contains("-")) {
                monthArr = value.split("-");
                join = "到";
            } else {
                monthArr = new String[]{value};
            }

            for (String temp : monthArr) {
                result += temp + "月" + join;
            }
            if (result.endsWith("、") || result.endsWith("到")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    private String getDayValue(String value) {
        String result = "";
        if (value != null) {
            // Only the day helper treats a lone wildcard specially, as every day.
            if (value.equals("*")) {
                result = "每天";
            } else {
                String join = "";
                String[] dayArr;
                if (value.contains("|")) {
                    dayArr = value.split("[|]");
                    join = "、";
                } else if (value.contains("-")) {
                    dayArr = value.split("-");
                    join = "到";
                } else {
                    dayArr = new String[]{value};
                }

                for (String temp : dayArr) {
                    result += temp + "日" + join;
                }
                if (result.endsWith("、") || result.endsWith("到")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        }
        return result;
    }

    private String getWeekValue(String value) {
        String result = "";
        // Matches three-letter English abbreviations case-insensitively; anything else, null
        // included, gives empty text.
        if ("Mon".equalsIgnoreCase(value)) {
            result = "周一";
        } else if ("Tue".equalsIgnoreCase(value)) {
            result = "周二";
        } else if ("Wed".equalsIgnoreCase(value)) {
            result = "周三";
        } else if ("Thu".equalsIgnoreCase(value)) {
            result = "周四";
        } else if ("Fri".equalsIgnoreCase(value)) {
            result = "周五";
        } else if ("Sat".equalsIgnoreCase(value)) {
            result = "周六";
        } else if ("Sun".equalsIgnoreCase(value)) {
            result = "周日";
        }
        return result;
    }

    /**
     * 获取具体的时间
     */
    private String getTime(String[] dateTimes) {
        // Joins fields 3, 4 and 5 with colons exactly as given, without padding, so "8", "5", "0"
        // gives "8:5:0".
        String result = dateTimes[3] + ":" + dateTimes[4] + ":" + dateTimes[5];
        return result;
    }

    /**
     * 获取时间的规则
     */
    private String getTimes(String value) {
        String s = "";
        // Field 7 has the form interval*count. With no "*", indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String interval = value.substring(0, value.indexOf("*"));
        String reTimes = value.substring(value.indexOf("*") + 1, value.length());

        // Text is added only when the interval is not "0" and the count is not "1". The interval
        // is divided by 60 with integer division, so "300*5" gives "起每隔5分钟1次，共5次" and "90*2" shows
        // 1 minute.
        if (!interval.equals("0") && !reTimes.equals("1")) {
            int inte = Integer.parseInt(interval) / 60;
            s = "起每隔" + inte + "分钟1次，共" + reTimes + "次";
        }
        return s;
    }

    /*
     * 防止快速点击
     */
    private long mLastClickTime;

    /**
     * The timestamp is shared by every user of the singleton. A call less than 500 ms after the
     * last accepted click counts as fast and does not move the timestamp. With clicks 300 ms and
     * 600 ms after an accepted one, only the first is fast, because the second is measured from
     * the accepted click. A zero or negative gap, such as after the clock moves back, is accepted.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        boolean isFast;
        if (timeD > 0 && timeD < 500) {
            LogMgr.getInstance().i(TAG, "The time between the two clicks are to short.");
            isFast = true;
        } else {
            isFast = false;
            mLastClickTime = time;
        }
        return isFast;
    }

    public static class Assistant {
        /**
         * 获取版本号
         *
         * @return 当前应用的版本号
         */
        public static String getVersionCode(Context mContext) {
            String versionCode = "";
            PackageManager manager = mContext.getPackageManager();
            try {
                PackageInfo pinfo = manager.getPackageInfo(mContext.getPackageName(), 0);
                // Returns an empty string when the package cannot be found; getVersionName behaves
                // the same way.
                versionCode = pinfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionCode;
        }


        /**
         * 获取版本名称
         */
        public static String getVersionName(Context mContext) {
            String versionName = "";
            PackageManager manager = mContext.getPackageManager();
            try {
                PackageInfo pinfo = manager.getPackageInfo(mContext.getPackageName(), 0);
                // Concatenating with "" turns a null versionName into the text "null".
                versionName = pinfo.versionName + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }
    }

    public static class Phone {

        private static final String TAG = Phone.class.getSimpleName();

        public static String getIMEI(Context mContext) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // newer systems keep the device ID from apps: the MAC below stands in
            }
            // A null, empty or literal "null" ID falls back to the Wi-Fi MAC, read as a
            // hexadecimal number and written in decimal: "001122334455" becomes 73588229205. If
            // the MAC is empty, Long.valueOf throws, the exception is caught and "" is returned.
            if (imei == null || imei.length() == 0 || imei.equals("null")) {
                try {
                    imei = getLocalMacAddress(mContext).replaceAll(":", "");
                    long decimalmac = Long.valueOf(imei, 16);
                    imei = decimalmac + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return imei;
        }

        private static WifiManager wifi = null;

        public static WifiManager getWifiManager(Context mContext) {
            // The first WifiManager obtained is kept in a static field and reused for every later
            // context.
            if (wifi == null) {
                wifi = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
            }
            return wifi;
        }

        public static String getLocalMacAddress(Context mContext) {
            WifiManager wifi = getWifiManager(mContext);
            WifiInfo info = wifi.getConnectionInfo();
            // Colons are stripped here, so the result is bare hex digits, or empty text when there
            // is no connection info or MAC.
            if (info != null && info.getMacAddress() != null) {
                String localMac = info.getMacAddress().replace(":", "");
                return localMac;
            } else {
                return "";
            }
        }

        public static String getIP(Context mContext) {
            String ip = null;
            WifiManager wifi = getWifiManager(mContext);
            // Returns null when there is no manager or Wi-Fi is off. Otherwise the integer address
            // is converted through intToIp.
            if (wifi != null) {
                if (wifi.isWifiEnabled()) {
                    WifiInfo info = wifi.getConnectionInfo();
                    int ipAddress = info.getIpAddress();
                    LogMgr.getInstance().i(TAG, "Integer ip address is " + ipAddress);
                    ip = intToIp(ipAddress);
                    LogMgr.getInstance().i(TAG, "String ip address is " + ip);
                }
            }
            return ip;
        }

        private static String intToIp(int i) {
            // The lowest byte is printed first, so 0x0101A8C0 gives 192.168.1.1. Masking each
            // shifted value with 0xFF also removes the sign bits that >> copies from a negative
            // int.
            return (i & 0xFF) + "."
                    + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                    + (i >> 24 & 0xFF);
        }
    }
}
