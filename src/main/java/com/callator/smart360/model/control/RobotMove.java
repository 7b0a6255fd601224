/*
 * Wraps a move command as a command type, a command code and a RobotMoveInfo payload, plus an
 * optional tts string. Both constructors set the first three parts, and only the four-argument one
 * sets tts.
 */
package com.callator.smart360.model.control;

// 10003	Json	moveCtrl()	机器人移动
public class RobotMove {

    private String cmdType; // “工作模式控制”
    private String command; // “10003”
    private RobotMoveInfo cmdData;

    /**
     * Stays null after the three-argument constructor until setTts is called.
     */
    private String tts;

    /**
     * There is no no-argument constructor, so every instance starts with the type, code and
     * payload the caller supplies.
     */
    public RobotMove(String cmdType, String command, RobotMoveInfo cmdData) {
        this.cmdType = cmdType;
        this.command = command;
        this.cmdData = cmdData;
    }

    public RobotMove(String cmdType, String command, RobotMoveInfo cmdData, String tts) {
        this.cmdType = cmdType;
        this.command = command;
        this.cmdData = cmdData;
        this.tts = tts;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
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

    public RobotMoveInfo getCmdData() {
        return cmdData;
    }

    public void setCmdData(RobotMoveInfo cmdData) {
        this.cmdData = cmdData;
    }
}
