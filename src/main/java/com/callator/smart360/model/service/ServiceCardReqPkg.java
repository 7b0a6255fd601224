/*
 * Card config query built once from user id, card id and version; it has no setters or getters.
 */
package com.callator.smart360.model.service;

/**
 * 服务卡片配置查询
 */
public class ServiceCardReqPkg {
	private Integer userId;
	private String cardId;
	private Integer version;

	public ServiceCardReqPkg(Integer userId, String cardId, Integer version) {
		this.userId = userId;
		this.cardId = cardId;
		this.version = version;
	}
}
