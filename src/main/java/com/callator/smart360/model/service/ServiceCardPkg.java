package com.callator.smart360.model.service;

/**
 * 服务卡片配置（查询结果）
 */
public class ServiceCardPkg {
}
