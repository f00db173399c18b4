package com.jaltatia.mobile.hybridframework.framework.Manager.http;

/**
 * The answer to a request that succeeded.
 */
public class ResponseInfo<T> {
	/** the response body */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
