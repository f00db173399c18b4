package com.jaltatia.mobile.hybridframework.framework.Manager.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of a request body, sent as application/x-www-form-urlencoded.
 */
public class RequestParams {
	private final Map<String, String> mBodyParams = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		mBodyParams.put(name, value);
	}

	Map<String, String> getBodyParams() {
		return mBodyParams;
	}
}
