/*
 * Banner list request and reply in one object. The three-argument constructor fills targetId,
 * appKey and version for the query, and setters add address and user. isParse and data hold the
 * reply.
 */
package com.callator.smart360.model.service;

import java.util.ArrayList;

/**
 * 首页广告栏列表；isParse为0表示与本地缓存版本相同
 */
public class ServiceBannerListPkg {
	private Integer targetId;
	private String appKey;
	private Integer version;
	private String address;
	private Integer userId;
	/**
	 * Integer, so it is null when unset; unboxing it without a null check throws
	 * NullPointerException.
	 */
	private Integer isParse;
	private ArrayList<ServiceBannerPkg> data;

	public ServiceBannerListPkg() {
	}

	public ServiceBannerListPkg(Integer targetId, String appKey, Integer version) {
		this.targetId = targetId;
		this.appKey = appKey;
		this.version = version;
	}

	/**
	 * Version may be null as well, for example after the no-arg constructor.
	 */
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public ArrayList<ServiceBannerPkg> getData() {
		return data;
	}

	public void setData(ArrayList<ServiceBannerPkg> data) {
		this.data = data;
	}
}
