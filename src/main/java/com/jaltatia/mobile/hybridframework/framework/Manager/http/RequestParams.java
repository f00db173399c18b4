package com.jaltatia.mobile.hybridframework.framework.Manager.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

	/**
	 * The fields encoded as name=value pairs joined by &amp;.
	 */
	String encodeBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mBodyParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
