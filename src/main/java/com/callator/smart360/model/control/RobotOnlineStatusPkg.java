/*
 * Device serial and phone number assigned in the constructor; the class offers no getters or
 * setters.
 */
package com.callator.smart360.model.control;

/**
 * 机器人在线状态发布信息（UserInfo）
 */
public class RobotOnlineStatusPkg {
    private String deviceSN;
    private String phoneNumber;

    public RobotOnlineStatusPkg(String deviceSN, String phoneNumber) {
        this.deviceSN = deviceSN;
        this.phoneNumber = phoneNumber;
    }
}
