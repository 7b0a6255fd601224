/*
 * Listener for the smart-home engine that reports results for rooms, devices, brand accounts,
 * scenes, infrared matching, learning and registration. Nearly every method takes a long errcode
 * first and then the data the request returned, and every method returns an int.
 */
package com.callator.smart360.assistant.model.smartboxengine;

import com.callator.smart360.assistant.devicemanager.SBDevice;
import com.callator.smart360.assistant.devicemanager.SBDeviceInfo;
import com.callator.smart360.assistant.smarthome.SBBrandAccountInfo;
import com.callator.smart360.assistant.smarthome.SBProFunction;
import com.callator.smart360.assistant.smarthome.SBRoom;
import com.callator.smart360.assistant.smarthome.SBSceneInfo;

import java.util.ArrayList;

/**
 * Results of the smart home (appliance) engine. errcode 0 means success; onUpdateRoom,
 * onUpdateDevice, onInfraredBoxDownlaodRst and onGetSpecBrandInfo are also pushed unasked.
 */
public interface ISBApplianceCallback {

    /**
     * Gives back rooms and devices together; onUpdateRoom and onUpdateDevice have the same
     * parameters, so one handler shape can serve all three.
     */
    int onQueryRoomDone(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device);

    int onAddRoomDone(long errcode);

    int onRemoveRoomDone(long errcode);

    int onSetBrandAccountDone(long errcode);

    int onGetRegedBrandInfo(long errcode, ArrayList<SBBrandAccountInfo> info);

    int onGetRoomListDone(long errcode, ArrayList<SBRoom> room);

    /**
     * Returns SBDeviceInfo records from the platform, unlike the room results, which return full
     * SBDevice objects.
     */
    int onGetDeviceListDone(long errcode, ArrayList<SBDeviceInfo> device);

    int onSetSceneMode(long errcode, ArrayList<SBSceneInfo> scene);

    int onQuerySceneMode(long errcode, ArrayList<SBSceneInfo> scene);

    int onSetNormalChannelDone(long errcode);

    /**
     * Progress is given as currIndex out of totalIndex, along with the action string being
     * matched.
     */
    int onInfraredStartExactMatch(long errcode, String action, int currIndex, int totalIndex);

    int onInfraredExactMatch(long errcode, String action, int currIndex, int totalIndex);

    /** matchResult is "done", "continue" or "error". */
    int onInfraredExactMatchWrongRight(long errcode, boolean isCurrSucc, String matchResult, String action,
            int currIndex, int totalIndex);

    int onInfraredBoxDownlaodRst(long errcode);

    int onInfraredModelSearch(long errcode, ArrayList<String> model);

    int onInfraredModelConfirm(long errcode);

    int onUnRegisterDone(long errcode, String errMsg);

    /** errcode 3604: the room already has a red satellite. */
    int onRegisterWifiDone(long errcode, String errMsg);

    /**
     * A successful registration hands back the new SBDevice, and onRegisterRfDone below does the
     * same.
     */
    int onRegisterInfraredDone(long errcode, SBDevice dev);

    int onUpdateRoom(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device);

    int onUpdateDevice(long errcode, ArrayList<SBRoom> room, ArrayList<SBDevice> device);

    int onGetSpecBrandInfo(long errcode, SBBrandAccountInfo info);

    int onRegisterRedstarDone(long errcode);

    int onInfraredGetBrand(long errcode, ArrayList<String> brand);

    int onInfraredConfig(long errcode);

    int onRenameRoomDone(long errcode);

    int onChangeDevRoomDone(long errcode);

    int onSetDevPlugDone(long errcode);

    int onGetControlCmdDone(long errcode, ArrayList<String> cmdList);

    /**
     * Reports one learned function as a name and code pair, while onGetProStudyResult returns the
     * whole list as SBProFunction objects.
     */
    int onProStudy(long errcode, String functionName, String functionCode);

    int onGetProStudyResult(long errcode, ArrayList<SBProFunction> function);

    int onSetProStudyResult(long errcode);

    int onRegisterRfDone(long errcode, SBDevice dev);

    /**
     * Besides the unregistered devices, this result carries an isNeedPwd flag.
     */
    int onGetUnregDevDone(long errcode, ArrayList<SBDeviceInfo> dev, boolean isNeedPwd);

    int onGetSpecDeviceListDone(long errcode, ArrayList<SBDeviceInfo> device);
}
