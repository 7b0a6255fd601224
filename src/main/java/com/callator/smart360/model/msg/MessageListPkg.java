/*
 * Serves two roles: a paged-query request built by the first constructor, or a delete request
 * holding the ids string built by the second. totalCount and data have getters only and are read
 * as results.
 */
package com.callator.smart360.model.msg;

import java.util.ArrayList;

/**
 * 消息列表分页查询/结果；ids为以"#@"分隔的待删除消息ID
 */
public class MessageListPkg {
	private Integer userId;
	private Integer currentPage;
	private Integer pageSize;
	private String ids;
	private int totalCount;
	private ArrayList<MessageBasePkg> data;

	public MessageListPkg(Integer userId, Integer currentPage, Integer pageSize) {
		this.userId = userId;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
	}

	public MessageListPkg(String ids) {
		this.ids = ids;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<MessageBasePkg> getData() {
		return data;
	}
}
