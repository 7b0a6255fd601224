/*
 * Payload for the switch command: a device type, a switch value and an optional content URL, all
 * as strings.
 */
package com.callator.smart360.model.control;

import com.google.gson.annotations.SerializedName;

// 10002	Json	controlFace()	开关控制
// 用于发起呼叫等业务
public class SwitchControlData {

    private String devType;// “2001”
    /**
     * Gson maps this field to the JSON key "switch", which is a reserved word in Java and so
     * cannot be the field name.
     */
    @SerializedName("switch")
    private String switchs;// “1”,
    private String contentURL; // 播放bgm用的

    /**
     * Leaves every field null for later setters.
     */
    public SwitchControlData() {
    }

    /**
     * Leaves contentURL null, so use the three-argument form or setContentURL when a URL is
     * needed.
     */
    public SwitchControlData(String devType, String switchs) {
        this.devType = devType;
        this.switchs = switchs;
    }

    public SwitchControlData(String devType, String switchs, String contentURL) {
        this.devType = devType;
        this.switchs = switchs;
        this.contentURL = contentURL;
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getSwitchs() {
        return switchs;
    }

    public void setSwitchs(String switchs) {
        this.switchs = switchs;
    }
}
