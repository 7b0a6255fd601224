/*
 * Requests one form pattern by its card id and version, both fixed at construction.
 */
package com.callator.smart360.model.service;

/**
 * 单个表单模板查询
 */
public class SinglePatternReqPkg {
	private String cardId;
	private Integer version;

	public SinglePatternReqPkg(String cardId, Integer version) {
		this.cardId = cardId;
		this.version = version;
	}
}
