/*
 * Envelope for a switch control command: a command type, a command code, a SwitchControlData
 * payload and an optional tts string. Three constructors give an empty object to fill by setters,
 * one without tts, or one with tts.
 */
package com.callator.smart360.model.control;

// 10002	Json	controlFace()	开关控制
public class SwitchControl {

    private String cmdType; // “工作模式控制”
    private String command; // “10001”
    private SwitchControlData cmdData;

    /**
     * Set only by the four-argument constructor or setTts, and null otherwise.
     */
    private String tts;

    /**
     * All four fields start null here until their setters run.
     */
    public SwitchControl() {
    }

    /**
     * Leaves tts null, so only type, code and payload are set.
     */
    public SwitchControl(String cmdType, String command, SwitchControlData cmdData) {
        this.cmdType = cmdType;
        this.command = command;
        this.cmdData = cmdData;
    }

    public SwitchControl(String cmdType, String command, SwitchControlData cmdData, String tts) {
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

    public SwitchControlData getCmdData() {
        return cmdData;
    }

    public void setCmdData(SwitchControlData cmdData) {
        this.cmdData = cmdData;
    }
}
