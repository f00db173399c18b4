package com.jaltatia.mobile.hybridframework.framework.Manager.http.callback;

import com.jaltatia.mobile.hybridframework.framework.Manager.http.ResponseInfo;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.exception.HttpException;

/**
 * Receives the course of a request of HttpUtils on the main thread: onStart, onLoading while the
 * body is sent and received, then onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/**
	 * @param total size of what is sent or received, -1 when unknown
	 * @param current bytes sent or received so far
	 * @param isUploading true while the request body is sent
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/**
	 * @param msg the server's answer to a refused request, else the error's message
	 */
	public abstract void onFailure(HttpException error, String msg);
}
