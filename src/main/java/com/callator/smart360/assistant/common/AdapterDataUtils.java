/*
 * Builds fixed placeholder model objects for the smart-home and reminder screens: a one-room list,
 * a room-to-devices map holding a single "add" placeholder device, one infrared device, four named
 * scenes and five sample reminders. Each method creates new objects on every call and keeps no
 * state. The room helpers and the device helpers take the same id, and that id links a placeholder
 * device to its room.
 */
package com.callator.smart360.assistant.common;

import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;
import com.briroto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDataUtils {
    /**
     * Wraps getDefaultRoom in a new list, so the result always holds exactly one room with the
     * given name and id.
     */
    public static List<SBRoom> getInitSmartRoomList(String sRoomName, String sSmartId) {
        List<SBRoom> smartRoomList = new ArrayList<SBRoom>();
        SBRoom smartRoomTemp = AdapterDataUtils.getDefaultRoom(sRoomName, sSmartId);
        smartRoomList.add(
                smartRoomTemp);
        return smartRoomList;
    }

    /**
     * Keys the map by sSmartId and stores a one-element list under it. Its device uses that same
     * id as its room id, has an empty device id and name, type "0" and the add icon, so an adapter
     * can show an add entry for the room.
     */
    public static Map<String, List<SBDevice>> getInitSmartDevMap(String sSmartId) {
        Map<String, List<SBDevice>> smartDevsAndRoomIds = new HashMap<String, List<SBDevice>>();
        List<SBDevice> smartRoomDevList = new ArrayList<SBDevice>();
        SBDevice smartDeviceTemp = new SBDevice();
        smartDeviceTemp.mRoomID = sSmartId;
        SBDeviceInfo devInfo = new SBDeviceInfo();
        devInfo.mDevID = "";
        devInfo.mDevName = "";
        devInfo.mDevType = "0";
        smartDeviceTemp.mDevInfo = devInfo;
        smartDeviceTemp.mDevImg = R.drawable.ba_main_smart_icon_add;
        smartRoomDevList.add(smartDeviceTemp);
        smartDevsAndRoomIds.put(sSmartId, smartRoomDevList);
        return smartDevsAndRoomIds;
    }

    public static SBRoom getDefaultRoom(String roomName, String roomId) {
        SBRoom smartRoom = new SBRoom();

        smartRoom.mRoomId = roomId;
        smartRoom.mRoomName = roomName;
        return smartRoom;
    }

    /**
     * Builds the same single add-placeholder device as getInitSmartDevMap, without the map, for a
     * room that has no real devices yet.
     */
    public static List<SBDevice> getDefaultRoomDevs(String roomId) {
        List<SBDevice> devices = new ArrayList<SBDevice>();
        SBDevice device = new SBDevice();
        device.mRoomID = roomId;;

        SBDeviceInfo devInfo = new SBDeviceInfo();
        devInfo.mDevID = "";
        devInfo.mDevName = "";
        devInfo.mDevType = "0";
        device.mDevInfo=devInfo;
        device.mDevImg = R.drawable.ba_main_smart_icon_add;
        devices.add(device);

        return devices;
    }

    /**
     * Creates one device in the given room with fixed id "123" and type "infrared". Unlike the
     * placeholder devices it gets no image resource, so mDevImg keeps its default.
     */
    public static SBDevice getRedSatellite(String roomId) {
        SBDevice redSat = new SBDevice();
        redSat.mRoomID = roomId;
        SBDeviceInfo devInfo = new SBDeviceInfo();

        devInfo.mDevID="123";
        devInfo.mDevName = "红卫星";
        devInfo.mDevType = "红卫星";
        devInfo.mType="infrared";

        redSat.mDevInfo=devInfo;
        return redSat;
    }



    /**
     * Returns four scenes in a fixed order, each with only mSceneName filled.
     */
    public static List<SBSceneInfo> getSceneModelList() {
        List<SBSceneInfo> listSceneModel=new ArrayList<SBSceneInfo>();
        SBSceneInfo scene=new SBSceneInfo();
        scene.mSceneName="起床模式";
        listSceneModel.add(scene);

        scene=new SBSceneInfo();
        scene.mSceneName="睡觉模式";
        listSceneModel.add(scene);

        scene=new SBSceneInfo();
        scene.mSceneName="回家模式";
        listSceneModel.add(scene);

        scene=new SBSceneInfo();
        scene.mSceneName="离家模式";
        listSceneModel.add(scene);

        return listSceneModel;
    }


    /**
     * Produces five sample reminders with the same content. For i from 0 to 4 the event id and the
     * execute time are both the string of i, e.g. "3", and only entries 2 and 4 are marked
     * executed. None is overdue.
     */
    public static ArrayList<SBRemindInfo> getRemindList() {

        ArrayList<SBRemindInfo> remindList = new ArrayList<SBRemindInfo>();

        for (int i = 0; i < 5; i++) {
            SBRemindInfo remindInfo = new SBRemindInfo();
            remindInfo.mEventContent = "喊我吃饭";
            remindInfo.mEventId = i + "";
            remindInfo.mEventType = "";
            remindInfo.mExecuteTime = i + "";
            if (i == 2 || i == 4) {
                remindInfo.mIsExecute = true;
            } else {
                remindInfo.mIsExecute = false;
            }
            remindInfo.mIsOverDue = false;
            remindList.add(remindInfo);

        }
        return remindList;
    }   

}
