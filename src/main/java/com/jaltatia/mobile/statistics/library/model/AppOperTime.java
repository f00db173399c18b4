package com.jaltatia.mobile.statistics.library.model;

/**
 * One increment entry: the time in milliseconds at which the app was used.
 */
public class AppOperTime {

	private String appOperTime;

	public String getAppOperTime() {
		return appOperTime;
	}

	public void setAppOperTime(String appOperTime) {
		this.appOperTime = appOperTime;
	}
}
