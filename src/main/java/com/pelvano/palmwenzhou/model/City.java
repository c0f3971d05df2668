/*
 * Serializable holder for one city record's ids, names and short name, so City objects can be kept
 * inside the serialized maps that PreferenceUtil stores.
 */
package com.pelvano.palmwenzhou.model;

import java.io.Serializable;

/**
 * 城市（assets/ycscity.xml 的一条 RECORD）
 */
public class City implements Serializable {

	/**
	 * Keep this fixed so City objects saved earlier still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String cityId;			// 城市ID
	private String cityName;		// 城市名称
	private String provinceId;		// 省份ID
	private String provinceName;	// 省份名称
	private String forshort;		// 简称

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setForshort(String forshort) {
		this.forshort = forshort;
	}
}
