package com.callator.smart360.model.control;

/**
 * 机器人在线状态发布信息（UserInfo）
 */
public class RobotOnlineStatusPkg {
}
