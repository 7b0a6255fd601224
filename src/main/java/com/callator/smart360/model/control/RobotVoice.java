/*
 * Pairs a command type with a RobotVoiceInfo payload for voice control, and tts is set only
 * through setTts.
 */
package com.callator.smart360.model.control;

// 20201	Json	voiceCtrl()	机器人语音控制
public class RobotVoice {

    private String commandType; // “语音控制”
    private RobotVoiceInfo data;

    private String tts;

    /**
     * The cmdType and cmdData parameters are stored as commandType and data, so the field names
     * differ from those of the move and switch envelopes.
     */
    public RobotVoice(String cmdType, RobotVoiceInfo cmdData) {
        this.commandType = cmdType;
        this.data = cmdData;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public RobotVoiceInfo getData() {
        return data;
    }

    public void setData(RobotVoiceInfo data) {
        this.data = data;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }
}
