package com.braverix.wifiapconnection;

/**
 * The message exchanged with the box over TCP while it is in AP mode (Gson, field names are the
 * JSON keys). The phone sends the home Wi-Fi (ssid, password, encryptType) and the user
 * (phoneNumber, userId); the box answers with stateCode (801 = accepted) and its boxSn.
 */
public class TranSportInfo {

    public static final int STATE_CODE_OK = 801;

    private String ssid;
    private String password;
    private int encryptType;
    private String phoneNumber;
    private String userId;
    private String boxSn;
    private int stateCode;

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public String toString() {
        return "TranSportInfo{ssid=" + ssid + ", encryptType=" + encryptType + ", phoneNumber="
                + phoneNumber + ", userId=" + userId + ", boxSn=" + boxSn + ", stateCode=" + stateCode + "}";
    }
}
