package com.jaltatia.mobile.hybridframework.engine;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Gives each loaded page the script, tells it that it is loaded, and tells the component through
 * a local broadcast. Cached pages are served from the page cache.
 */
public class RDCloudViewClient extends WebViewClient {
	public static final String RDCLOUD_LOAD_FINISHED = "com.jaltatia.mobile.hybridframework.engine.loadfinished";
	public static final String RDCLOUD_WINDOW_NAME = "window_name";

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		if ("file".equals(uri.getScheme()) && RDDecBufferedInputStream.isInCache(uri.getPath())) {
			return new WebResourceResponse("text/html", "utf-8", new RDDecBufferedInputStream(uri.getPath()));
		}
		return null;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		RDCloudView rdView = (RDCloudView) view;
		rdView.evaluateJavascript(RDCloudScript.RDScript, null);
		rdView.onLoad();
		Intent intent = new Intent(RDCLOUD_LOAD_FINISHED);
		intent.putExtra(RDCLOUD_WINDOW_NAME, rdView.getWindowName());
		LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
	}
}
