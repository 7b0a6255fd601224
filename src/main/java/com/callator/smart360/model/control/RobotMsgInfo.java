/*
 * Pairs a message type with a message URL, both strings, as the payload of a message sent to the
 * robot.
 */
package com.callator.smart360.model.control;

/**
 * 给机器人发送消息
 */
public class RobotMsgInfo {
    private String msgType;
    private String msgURL;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public RobotMsgInfo() {
    }

    public RobotMsgInfo(String msgType, String msgURL) {
        this.msgType = msgType;
        this.msgURL = msgURL;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgURL() {
        return msgURL;
    }

    public void setMsgURL(String msgURL) {
        this.msgURL = msgURL;
    }
}
