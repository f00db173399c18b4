package com.jaltatia.mobile.hybridframework.framework.Manager.http;

import android.os.Handler;
import android.os.Looper;

import com.jaltatia.mobile.hybridframework.framework.Manager.http.callback.RequestCallBack;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.client.HttpRequest;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.exception.HttpException;
import com.jaltatia.mobile.statistics.library.net.HttpUtil;

/**
 * Sends form posts in a background thread and hands the course of each to its callback on the
 * main thread.
 */
public class HttpUtils {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts the form of params (POST is the only method) and returns at once. The answer's body
	 * reaches callback.onSuccess as text; no answer, or one other than 200, reaches
	 * callback.onFailure.
	 */
	public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callback) {
		Thread thread = new Thread("http " + url) {
			@Override
			public void run() {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				final String body = HttpUtil.http(url, params.getBodyParams());
				mMainHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (body == null) {
							callback.onFailure(new HttpException("no answer from " + url), null);
						} else {
							callback.onSuccess(new ResponseInfo<T>((T) body));
						}
					}
				});
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
}
