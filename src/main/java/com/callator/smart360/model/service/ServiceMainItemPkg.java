/*
 * Home-page service item with provider id and name, style, assistant type, a big icon, four corner
 * icons, extra text and a sort key, each with a plain getter and setter.
 */
package com.callator.smart360.model.service;

/**
 * 首页服务条目；replenishText以"#@"分隔
 */
public class ServiceMainItemPkg {
	/**
	 * Integer id, null when unset, so unboxing it needs a null check.
	 */
	private Integer serviceProviderId;
	private String serviceProviderName;
	/**
	 * style and assistantType are free strings; the class checks no allowed values.
	 */
	private String style;
	private String assistantType;
	private String bigIcon;
	/**
	 * The four corner icon strings are independent of each other, and any of them may be null.
	 */
	private String upperLeftIcon;
	private String upperRightIcon;
	private String lowerLeftIcon;
	private String lowerRightIcon;
	/**
	 * Kept as one unsplit string; the class offers no parsing of its parts.
	 */
	private String replenishText;
	/**
	 * Integer, unlike the int sort keys in the banner and provider card entries, so it is null
	 * when unset and any comparison on it must handle null.
	 */
	private Integer sort;

	public Integer getServiceProviderId() {
		return serviceProviderId;
	}

	public void setServiceProviderId(Integer serviceProviderId) {
		this.serviceProviderId = serviceProviderId;
	}

	public String getServiceProviderName() {
		return serviceProviderName;
	}

	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAssistantType() {
		return assistantType;
	}

	public void setAssistantType(String assistantType) {
		this.assistantType = assistantType;
	}

	public String getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(String bigIcon) {
		this.bigIcon = bigIcon;
	}

	public String getUpperLeftIcon() {
		return upperLeftIcon;
	}

	public void setUpperLeftIcon(String upperLeftIcon) {
		this.upperLeftIcon = upperLeftIcon;
	}

	public String getUpperRightIcon() {
		return upperRightIcon;
	}

	public void setUpperRightIcon(String upperRightIcon) {
		this.upperRightIcon = upperRightIcon;
	}

	public String getLowerLeftIcon() {
		return lowerLeftIcon;
	}

	public void setLowerLeftIcon(String lowerLeftIcon) {
		this.lowerLeftIcon = lowerLeftIcon;
	}

	public String getLowerRightIcon() {
		return lowerRightIcon;
	}

	public void setLowerRightIcon(String lowerRightIcon) {
		this.lowerRightIcon = lowerRightIcon;
	}

	public String getReplenishText() {
		return replenishText;
	}

	public void setReplenishText(String replenishText) {
		this.replenishText = replenishText;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
