package com.jaltatia.mobile.statistics.library.model;

/**
 * One run-status entry: the run it belongs to (dradeId), the page then shown, the time in
 * milliseconds and the location.
 */
public class AppRunStatus {

	private long dradeId;
	private String appAccessUrl;
	private String appOperTime;
	private String appLatitude;
	private String appLongitude;

	public long getDradeId() {
		return dradeId;
	}

	public void setDradeId(long dradeId) {
		this.dradeId = dradeId;
	}

	public String getAppAccessUrl() {
		return appAccessUrl;
	}

	public void setAppAccessUrl(String appAccessUrl) {
		this.appAccessUrl = appAccessUrl;
	}

	public String getAppOperTime() {
		return appOperTime;
	}

	public void setAppOperTime(String appOperTime) {
		this.appOperTime = appOperTime;
	}

	public String getAppLatitude() {
		return appLatitude;
	}

	public void setAppLatitude(String appLatitude) {
		this.appLatitude = appLatitude;
	}

	public String getAppLongitude() {
		return appLongitude;
	}

	public void setAppLongitude(String appLongitude) {
		this.appLongitude = appLongitude;
	}
}
