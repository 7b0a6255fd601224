/*
 * One provider card: an id, a name, a description, an icon, a price text, an int sort key and an
 * int version.
 */
package com.callator.smart360.model.service;

/**
 * 服务商卡片
 */
public class ServiceProviderCardPkg {
	private String cardId;
	/**
	 * Primitive int, so a missing sort reads as 0.
	 */
	private int sort;
	private String cardName;
	private String contentDesc;
	private String icon;
	private String priceDesc;
	/**
	 * Per-card int version, 0 when unset; with cardId it forms the same pair that
	 * ServiceQuery.queryPattern takes.
	 */
	private int version;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getContentDesc() {
		return contentDesc;
	}

	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
