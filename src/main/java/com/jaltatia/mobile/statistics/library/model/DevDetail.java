/*
 * Data holder for the reporting device, with one getter and one setter per field. Every value is a
 * string, stored as given and null until set.
 */
package com.jaltatia.mobile.statistics.library.model;

/**
 * The device that reports: serial, model, operating system and screen resolution.
 */
public class DevDetail {

	private String deviceSn;
	private String macModel;
	private String os;
	/**
	 * The caller chooses the text format, since nothing here builds or checks it.
	 */
	private String resolution;

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getMacModel() {
		return macModel;
	}

	public void setMacModel(String macModel) {
		this.macModel = macModel;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
