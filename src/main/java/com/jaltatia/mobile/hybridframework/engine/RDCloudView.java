package com.jaltatia.mobile.hybridframework.engine;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltatia.mobile.hybridframework.framework.FrameworkManager;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfo;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfoManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The page of a window or popover. Pages reach plugins through {@link #exec}, which the script's
 * exec calls; the page hears of its life through rd.onLoad, rd.onForeground, rd.onBackground,
 * rd.onDestroy and rd.onSizeChanged.
 */
public class RDCloudView extends WebView implements PullToRefreshBase.OnRefreshListener {
	static final String BRIDGE_NAME = "RDCloud_";
	private final RDCloudWindow mWindow;
	private RDCloudWindowInfo mInfo;
	private String mPopName;
	private final Map<Integer, InternalPluginBase> mInjectedFMJSObj = new HashMap<Integer, InternalPluginBase>();
	private final Map<Integer, InternalPluginBase> mInjectedPluginJSObj = new HashMap<Integer, InternalPluginBase>();

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public RDCloudView(RDCloudWindow window) {
		super(window.getContext());
		mWindow = window;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		setWebViewClient(new RDCloudViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mWindow.setHttpTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mWindow.setHttpProgress(newProgress);
			}
		});
		addJavascriptInterface(this, BRIDGE_NAME);
	}

	/**
	 * The page's way to its plugins: url is RDCloud://class/method/hostId, args a JSON array of
	 * strings. Returns what the method returned as text, or null.
	 */
	@JavascriptInterface
	public String exec(String url, String args) {
		return FrameworkManager.exec(this, url, args);
	}

	/**
	 * A page of the component (type 0 and 1) is looked up in the component's folder; a web
	 * address (type 2) or any full address is loaded as it is.
	 */
	public void load(RDCloudWindowInfo info) {
		mInfo = info;
		String url = info.data;
		if (info.type != 2 && url != null && !url.contains("://")) {
			RDComponentInfo component = RDComponentInfoManager.getInstance().getComponentInfo(info.componentName);
			url = "file://" + component.path + File.separator + url;
		}
		loadUrl(url);
	}

	public RDCloudWindow getRDCloudWindow() {
		return mWindow;
	}

	public String getWindowName() {
		return mInfo == null ? null : mInfo.windowName;
	}

	public void setPopName(String popName) {
		mPopName = popName;
	}

	public String getPopName() {
		return mPopName;
	}

	public Map<Integer, InternalPluginBase> getInjectedFMJSObj() {
		return mInjectedFMJSObj;
	}

	public Map<Integer, InternalPluginBase> getInjectedPluginJSObj() {
		return mInjectedPluginJSObj;
	}

	private void fire(String event, Object... args) {
		StringBuilder sb = new StringBuilder("if(window.rd&&rd.").append(event).append("){rd.").append(event).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? "," : "").append(args[i]);
		}
		evaluateJavascript(sb.append(");}").toString(), null);
	}

	public void onLoad() {
		fire("onLoad");
	}

	public void onForeground() {
		fire("onForeground");
	}

	public void onBackground() {
		fire("onBackground");
	}

	/**
	 * Tells the page, then every plugin of this view, that the view is gone.
	 */
	public void onDestroy() {
		fire("onDestroy");
		for (InternalPluginBase plugin : mInjectedFMJSObj.values()) {
			plugin.onDeregistered(this);
		}
		for (InternalPluginBase plugin : mInjectedPluginJSObj.values()) {
			plugin.onDeregistered(this);
		}
	}

	public void onSizeChanged(Configuration config) {
		fire("onSizeChanged", config.screenWidthDp, config.screenHeightDp);
	}

	@Override
	public void onRefresh() {
		reload();
	}
}
