package com.callator.smart360.model.service;

/**
 * 留言服务推送
 */
public class ServiceLeavePkg {
}
