/*
 * Holds one download's url, notification id, destination, file name and notification, with no
 * checks or defaults: each getter returns null, or 0 for the id, until its setter has been called,
 * and the notification is kept as the same object it was given.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import android.app.Notification;

/**
 * One download of DownloadServices: what to fetch, where to put it, and the notification that
 * shows its progress.
 */
public class DownloadTask {
	private String mUrl;
	private int mNotifyID;
	private String mDest;
	private String mFileName;
	private Notification mNotification;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getNotifyID() {
		return mNotifyID;
	}

	public void setNotifyID(int notifyID) {
		mNotifyID = notifyID;
	}

	public String getDest() {
		return mDest;
	}

	public void setDest(String dest) {
		mDest = dest;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public Notification getNotification() {
		return mNotification;
	}

	public void setNotification(Notification notification) {
		mNotification = notification;
	}
}
