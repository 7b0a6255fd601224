package com.callator.smart360.model.control;

/**
 * 机器人设备状态查询请求
 */
public class RobotDevStateInfo {
}
