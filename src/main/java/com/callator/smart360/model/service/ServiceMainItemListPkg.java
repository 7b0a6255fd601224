/*
 * Home service list request and reply in one object. The constructor fills address, appKey and
 * version for the query, and setUserId adds the user. isParse and data hold the reply.
 */
package com.callator.smart360.model.service;

import java.util.ArrayList;

/**
 * 首页服务列表；isParse为0表示与本地缓存版本相同
 */
public class ServiceMainItemListPkg {
	private String address;
	private String appKey;
	/**
	 * Integer version, null after the no-arg constructor until set.
	 */
	private Integer version;
	private Integer userId;
	/**
	 * Null when unset, so check it before comparing it to 0.
	 */
	private Integer isParse;
	private ArrayList<ServiceMainItemPkg> data;

	public ServiceMainItemListPkg() {
	}

	public ServiceMainItemListPkg(String address, String appKey, Integer version) {
		this.address = address;
		this.appKey = appKey;
		this.version = version;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getIsParse() {
		return isParse;
	}

	public void setIsParse(Integer isParse) {
		this.isParse = isParse;
	}

	public ArrayList<ServiceMainItemPkg> getData() {
		return data;
	}

	public void setData(ArrayList<ServiceMainItemPkg> data) {
		this.data = data;
	}
}
