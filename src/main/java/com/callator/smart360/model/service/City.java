/*
 * City record of display name, spelling and identifier.
 */
package com.callator.smart360.model.service;

/**
 * 城市
 */
public class City {
	private String cityName;
	private String citySpelling;
	private String identify;

	public City() {
	}

	/**
	 * Only this constructor sets citySpelling and identify; after the no-arg constructor they stay
	 * null, because only cityName has a setter.
	 */
	public City(String cityName, String citySpelling, String identify) {
		this.cityName = cityName;
		this.citySpelling = citySpelling;
		this.identify = identify;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCitySpelling() {
		return citySpelling;
	}

	public String getIdentify() {
		return identify;
	}
}
