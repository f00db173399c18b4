package com.jaltatia.mobile.statistics.library.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP access of the statistics library.
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the parameters as an application/x-www-form-urlencoded form to the URL and returns the
	 * response body, or null when the URL is bad, the server cannot be reached or does not answer
	 * 200.
	 */
	public static String http(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(param.getValue(), CHARSET));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(CHARSET));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString(CHARSET);
		} catch (IOException e) {
			Log.e(TAG, "Request to " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
