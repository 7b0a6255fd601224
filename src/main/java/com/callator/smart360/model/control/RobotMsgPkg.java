/*
 * Same envelope layout as the move command, but the payload is a RobotMsgInfo. It holds a command
 * type, a command code, the payload and an optional tts string.
 */
package com.callator.smart360.model.control;

// 10003	Json	给机器人发送消息
public class RobotMsgPkg {

    private String cmdType; // “工作模式控制”
    private String command; // “10003”
    private RobotMsgInfo cmdData;

    /**
     * Null unless the four-argument constructor or setTts supplies it.
     */
    private String tts;

    /**
     * With no empty constructor, the type, code and payload must always be given up front.
     */
    public RobotMsgPkg(String cmdType, String command, RobotMsgInfo cmdData) {
        this.cmdType = cmdType;
        this.command = command;
        this.cmdData = cmdData;
    }

    public RobotMsgPkg(String cmdType, String command, RobotMsgInfo cmdData, String tts) {
        this.cmdType = cmdType;
        this.command = command;
        this.cmdData = cmdData;
        this.tts = tts;
    }

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public RobotMsgInfo getCmdData() {
        return cmdData;
    }

    public void setCmdData(RobotMsgInfo cmdData) {
        this.cmdData = cmdData;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }
}
