/*
 * Carries a command type string and a RobotOnlineStatusPkg for publishing a robot's online status.
 */
package com.callator.smart360.model.control;

// 61204	Json	在线状态	发布机器人在线状态
public class RobotOnlineStatusContent {
    private String commandType; // “在线状态”
    /**
     * The field starts with a capital letter, and the parameter name differs from it in case, so
     * the constructor and setter can assign it without this.
     */
    private RobotOnlineStatusPkg UserInfo;

    public RobotOnlineStatusContent(String commandType, RobotOnlineStatusPkg userInfo) {
        this.commandType = commandType;
        UserInfo = userInfo;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public RobotOnlineStatusPkg getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(RobotOnlineStatusPkg userInfo) {
        UserInfo = userInfo;
    }
}
