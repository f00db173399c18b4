/*
 * Data holder for the reporting application, with one getter and one setter per field. Values are
 * stored exactly as given and stay null until set.
 */
package com.jaltatia.mobile.statistics.library.model;

/**
 * The application that reports: its statistics key, name and version.
 */
public class AppDetail {

	private String appKey;
	private String appName;
	private String appVersion;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
