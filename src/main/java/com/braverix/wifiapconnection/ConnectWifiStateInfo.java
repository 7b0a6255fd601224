package com.braverix.wifiapconnection;

/**
 * The UDP message (Gson, field names are the JSON keys) of the "box joined the home Wi-Fi" check:
 * the box broadcasts its boxSn and boxIp; the phone answers with errorCode 810 and its own
 * address in assistantIp.
 */
public class ConnectWifiStateInfo {

    private String boxSn;
    private String boxIp;
    private int errorCode;
    private String assistantIp;

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public String getBoxIp() {
        return boxIp;
    }

    public void setBoxIp(String boxIp) {
        this.boxIp = boxIp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAssistantIp() {
        return assistantIp;
    }

    public void setAssistantIp(String assistantIp) {
        this.assistantIp = assistantIp;
    }
}
