package com.jaltatia.mobile.hybridframework.framework.Manager.http.exception;

/**
 * A request that failed: the server refused it, or it could not be made.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
