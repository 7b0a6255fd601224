package com.callator.smart360.model.control;

/**
 * 机器人绑定/解绑信息（DeviceBindInfo）
 */
public class RobotBindInfo {
}
