/*
 * Mutable holder of five string settings for a device, each with a getter and setter. Only the
 * switch field has a Gson name mapping; the others use their own field names.
 */
package com.callator.smart360.model.control;

import com.google.gson.annotations.SerializedName;

public class RobotDevParam {
    private String devType;// “2001”
    /**
     * Gson reads and writes this field under the JSON key "switch", which cannot be a Java field
     * name because it is a reserved word.
     */
    @SerializedName("switch")
    private String switchs;// “1”,
    private String contentURL;//"ture"
    /**
     * Kept as free text: nothing here splits or parses the width and height.
     */
    private String ratio;//1920*920
    private String focalLength;//焦距1.5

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

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }
}
