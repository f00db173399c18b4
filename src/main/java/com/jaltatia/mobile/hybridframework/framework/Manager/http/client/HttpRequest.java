package com.jaltatia.mobile.hybridframework.framework.Manager.http.client;

/**
 * The HTTP methods that HttpUtils sends.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
