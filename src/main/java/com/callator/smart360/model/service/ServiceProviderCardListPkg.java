/*
 * Provider card list request and reply. The five-argument constructor fills address, appKey,
 * provider id, version and isData for the query. The reply sets isParse, serviceProviderName and
 * data. ServiceQuery sends the cached version to the server. It saves a reply only when isParse is
 * non-null and non-zero.
 */
package com.callator.smart360.model.service;

import java.util.ArrayList;

/**
 * 服务商卡片列表；isParse为0表示与本地缓存版本相同
 */
public class ServiceProviderCardListPkg {
	private String address;
	private String appKey;
	private Integer serviceProviderId;
	/**
	 * Version of the held list; ServiceQuery falls back to 0 when it is null.
	 */
	private Integer version;
	private Integer isData;
	private Integer userId;
	/**
	 * Null or 0 both make ServiceQuery keep its cached copy instead of this reply's data.
	 */
	private Integer isParse;
	private String serviceProviderName;
	/**
	 * The data list is what decides whether a cached copy is reported: a cache entry with a null
	 * list yields no cache callback.
	 */
	private ArrayList<ServiceProviderCardPkg> data;

	public ServiceProviderCardListPkg() {
	}

	public ServiceProviderCardListPkg(String address, String appKey, Integer serviceProviderId, Integer version, Integer isData) {
		this.address = address;
		this.appKey = appKey;
		this.serviceProviderId = serviceProviderId;
		this.version = version;
		this.isData = isData;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getServiceProviderId() {
		return serviceProviderId;
	}

	public void setServiceProviderId(Integer serviceProviderId) {
		this.serviceProviderId = serviceProviderId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getIsData() {
		return isData;
	}

	public void setIsData(Integer isData) {
		this.isData = isData;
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

	public String getServiceProviderName() {
		return serviceProviderName;
	}

	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}

	public ArrayList<ServiceProviderCardPkg> getData() {
		return data;
	}

	public void setData(ArrayList<ServiceProviderCardPkg> data) {
		this.data = data;
	}
}
