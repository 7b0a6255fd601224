/*
 * The caller sets mark; content has no setter, so it stays null unless filled from outside.
 */
package com.callator.smart360.model.service;

/**
 * H5页面标记查询：mark为请求，content为对应的下单内容
 */
public class H5MarkPkg {
	private String mark;
	private String content;

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getContent() {
		return content;
	}
}
