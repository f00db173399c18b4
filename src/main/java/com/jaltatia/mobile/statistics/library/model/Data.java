package com.jaltatia.mobile.statistics.library.model;

/**
 * The body of the first-start request: run status, app details and device details.
 */
public class Data {

	private AppRunStatus appRunStatus;
	private AppDetail appDetail;
	private DevDetail devDetail;

	public AppRunStatus getAppRunStatus() {
		return appRunStatus;
	}

	public void setAppRunStatus(AppRunStatus appRunStatus) {
		this.appRunStatus = appRunStatus;
	}

	public AppDetail getAppDetail() {
		return appDetail;
	}

	public void setAppDetail(AppDetail appDetail) {
		this.appDetail = appDetail;
	}

	public DevDetail getDevDetail() {
		return devDetail;
	}

	public void setDevDetail(DevDetail devDetail) {
		this.devDetail = devDetail;
	}
}
