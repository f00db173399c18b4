package com.jaltatia.mobile.hybridframework.framework.Manager.http.callback;

import com.jaltatia.mobile.hybridframework.framework.Manager.http.ResponseInfo;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.exception.HttpException;

/**
 * Receives the course of a request of HttpUtils on the main thread: onStart, then onSuccess or
 * onFailure. onLoading tells of a transfer's progress; HttpUtils' small form posts report none.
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
	 * @param msg what the server said, when it said anything
	 */
	public abstract void onFailure(HttpException error, String msg);
}
