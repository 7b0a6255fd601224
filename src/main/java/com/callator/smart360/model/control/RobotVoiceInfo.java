/*
 * Holds one string in operationName but reads and writes it only through getAngle and setAngle, so
 * the constructor argument, both accessors and the field all refer to the same value.
 */
package com.callator.smart360.model.control;

public class RobotVoiceInfo {

    // 10003	Json	moveCtrl()
    private String operationName; // 移动角度  12345；//123 0~180左移， 231 1~180右移，123456停止移动

    public RobotVoiceInfo(String angle) {
        this.operationName = angle;
    }

    public String getAngle() {
        return operationName;
    }

    public void setAngle(String angle) {
        this.operationName = angle;
    }

}
