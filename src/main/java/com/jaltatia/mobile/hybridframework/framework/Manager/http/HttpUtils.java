package com.jaltatia.mobile.hybridframework.framework.Manager.http;

import android.os.Handler;
import android.os.Looper;

import com.jaltatia.mobile.hybridframework.framework.Manager.http.callback.RequestCallBack;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.client.HttpRequest;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests over HttpURLConnection in a background thread and hands the course of each to
 * its callback on the main thread.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sends the request and returns at once. The body is the form of params; the answer's body
	 * reaches callback.onSuccess as text, a status of 300 or more callback.onFailure.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callback) {
		Thread thread = new Thread("http " + url) {
			@Override
			public void run() {
				post(callback, new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				try {
					request(method, url, params, callback);
				} catch (final IOException e) {
					post(callback, new Runnable() {
						@Override
						public void run() {
							callback.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callback) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (params != null) {
				final byte[] body = params.encodeBody().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				loading(callback, body.length, body.length, true);
			}
			final int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			long total = conn.getContentLengthLong();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			loading(callback, total, bytes.size(), false);
			final String text = bytes.toString("UTF-8");
			post(callback, new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					if (code >= 300) {
						callback.onFailure(new HttpException("HTTP " + code), text);
					} else {
						callback.onSuccess(new ResponseInfo<T>((T) text));
					}
				}
			});
		} finally {
			conn.disconnect();
		}
	}

	private void loading(final RequestCallBack<?> callback, final long total, final long current, final boolean isUploading) {
		post(callback, new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, isUploading);
			}
		});
	}

	private void post(RequestCallBack<?> callback, Runnable runnable) {
		if (callback != null) {
			mMainHandler.post(runnable);
		}
	}
}
