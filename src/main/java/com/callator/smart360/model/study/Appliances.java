/*
 * Serializable appliance record with id, name, brand, brand id, an appliance id and a type. Only
 * getters exist, so the fields are set only by means outside this class, such as Java
 * deserialization.
 */
package com.callator.smart360.model.study;

import java.io.Serializable;

/**
 * 红外家电
 */
public class Appliances implements Serializable {
	/**
	 * Fixed at 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String brand;
	private String brandId;
	private String proApplianceId;
	private String type;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getProApplianceId() {
		return proApplianceId;
	}

	public String getType() {
		return type;
	}
}
