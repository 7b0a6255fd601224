package com.callator.smart360.assistant.model.smartboxengine;

import com.callator.smart360.assistant.devicemanager.SBBoxInfo;
import com.callator.smart360.assistant.devicemanager.SBRemindInfo;
import com.callator.smart360.assistant.devicemanager.SBVersionInfo;
import com.callator.smart360.assistant.devicemanager.SBWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the box engine (device management). errCode 0 means success; the engine calls these
 * from its own worker thread.
 */
public interface ISmartBoxCallback {

    int onBindDone(long errCode, String msg);

    int onUnbindDone(long errCode, String msg);

    /** boxInfos is a Serializable list (ArrayList). */
    int onBoxList(long errCode, List<SBBoxInfo> boxInfos);

    /** Pushed when a box changes state (online, name, users). */
    int onOnOffLine(SBBoxInfo info);

    int onAssistantOnlineDone(long errCode, String msg);

    int onAssistantOfflineDone(long errCode, String msg);

    int onGetVersionInfoDone(long errCode, SBVersionInfo versionInfo);

    int onUpdateVersionDone(long errCode);

    int onSetDeviceParam(long errCode, String msg);

    int onGetDeviceWifiInfo(long errCode, ArrayList<SBWifiInfo> wifiInfos);

    int onSetDefaultDevice(long errCode, String msg);

    int onSetDeviceWlan(long errCode, String msg);

    int onVersionLow();

    int onGetAllRemindMemos(long result, ArrayList<SBRemindInfo> remindList);

    int onUpdateRemindMemo(long errCode, String msg);

    int onDeleteRemindMemo(long errCode, String msg);
}
