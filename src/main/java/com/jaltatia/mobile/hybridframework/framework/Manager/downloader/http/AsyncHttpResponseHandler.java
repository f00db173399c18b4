package com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http;

/**
 * Receives the course of one request of AsyncHttpClient. The methods run on the request's
 * background thread: onStart first, then onSuccess or onFailure, and onFinish once the response
 * is complete.
 */
public abstract class AsyncHttpResponseHandler {

	public void onStart() {
	}

	/**
	 * @param content what the response produced (for a file download, the file's path)
	 */
	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFinish() {
	}
}
