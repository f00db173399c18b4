/*
 * Download states; Download sends each state's ordinal to JavaScript.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

public enum DownloadState {
	READY, DOWNLOADING, PAUSED, ABORT, FINISHED, ERROR, ENUMALL;
}
