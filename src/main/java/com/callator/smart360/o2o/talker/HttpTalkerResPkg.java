package com.callator.smart360.o2o.talker;

/**
 * The reply content of an APPNLPCommand: the kind of command understood and the text to show.
 */
public class HttpTalkerResPkg {
    private String commandType;
    private String text;

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
