package com.jaltatia.mobile.hybridframework.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudContainer;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;

import java.util.Iterator;

/**
 * A framework plugin. Pages reach its @JavascriptFunction methods through exec; it answers
 * later through jsCallback and jsonCallBack.
 */
public abstract class InternalPluginBase {
	private PluginData mPluginData;
	/** The view of a window plugin; for an app plugin, the view that called it last. */
	private RDCloudView mView;

	public int getId() {
		return mPluginData.mId;
	}

	public PluginData getPluginData() {
		return mPluginData;
	}

	void setPluginData(PluginData data) {
		mPluginData = data;
	}

	void setView(RDCloudView view) {
		mView = view;
	}

	public PluginData.Scope getScope() {
		return PluginData.Scope.window;
	}

	public String getDefaultDomain() {
		return getClass().getSimpleName();
	}

	/**
	 * Declares the methods and properties that the page object gets.
	 */
	protected void addMethodProp(PluginData data) {
	}

	public void onRegistered(RDCloudView view) {
	}

	public void onDeregistered(RDCloudView view) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
	}

	/**
	 * The plugin's own view when it belongs to the named window (a popover or slide pane
	 * included); else the main view of the named window, looked up from the foreground component
	 * down; the plugin's own view when no window has that name.
	 */
	public RDCloudView getTargetView(String windowName) {
		App app = App.getInstance();
		RDCloudContainer container = app == null ? null : app.getContainer();
		if (container != null && windowName != null && (mView == null || !windowName.equals(mView.getWindowName()))) {
			Iterator<RDCloudComponent> iter = container.getComponentList().descendingIterator();
			while (iter.hasNext()) {
				RDCloudWindow window = iter.next().findWindowByName(windowName);
				if (window != null) {
					return window.getmMainView();
				}
			}
		}
		return mView;
	}

	/**
	 * Calls func('arg', ...) in the plugin's view. Numbers and booleans are passed as they are,
	 * anything else inside single quotes.
	 */
	public void jsCallback(String func, Object... args) {
		jsCallback(mView, false, func, args);
	}

	/**
	 * @param async true to run the call after the page's current script has finished
	 */
	public void jsCallback(RDCloudView view, boolean async, String func, Object... args) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; args != null && i < args.length; i++) {
			Object arg = args[i];
			if (i > 0) {
				sb.append(',');
			}
			if (arg == null || arg instanceof Number || arg instanceof Boolean) {
				sb.append(arg);
			} else {
				sb.append('\'').append(arg).append('\'');
			}
		}
		call(view, async, func, sb.toString());
	}

	/**
	 * Calls func(json) in the plugin's view; json is passed as an object.
	 */
	public void jsonCallBack(String func, String json) {
		jsonCallBack(mView, false, func, json);
	}

	public void jsonCallBack(RDCloudView view, boolean async, String func, String json) {
		call(view, async, func, json);
	}

	private void call(final RDCloudView view, boolean async, String func, String args) {
		if (view == null || TextUtils.isEmpty(func)) {
			return;
		}
		String code = func + "(" + args + ");";
		final String script = async ? "setTimeout(function(){" + code + "},0);" : code;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.evaluateJavascript(script, null);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.evaluateJavascript(script, null);
				}
			});
		}
	}
}
