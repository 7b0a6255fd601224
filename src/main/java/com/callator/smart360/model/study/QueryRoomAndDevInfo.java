package com.callator.smart360.model.study;

/**
 * 查询房间与设备（请求与应答）
 */
public class QueryRoomAndDevInfo {
}
