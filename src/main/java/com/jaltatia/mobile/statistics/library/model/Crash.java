package com.jaltatia.mobile.statistics.library.model;

/**
 * A kept uncaught exception: its stack trace and the page shown when it happened.
 */
public class Crash {

	private String crashMessage;
	private String pageName;

	public String getCrashMessage() {
		return crashMessage;
	}

	public void setCrashMessage(String crashMessage) {
		this.crashMessage = crashMessage;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
}
