/*
 * One banner entry: an image URL, a link URL and a sort key.
 */
package com.callator.smart360.model.service;

/**
 * 广告栏条目
 */
public class ServiceBannerPkg {
	private String imgUrl;
	private String url;
	/**
	 * Primitive int, so an unset sort reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int sort;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
