package com.jaltatia.mobile.hybridframework.framework.Manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Plays the page of the started app's root window: calls plugins through the bridge that a page's
 * exec reaches, and reads the script the plugins evaluated back.
 */
public class PageBridge {
	public final App app;
	public final RDCloudView view;

	public PageBridge() throws Exception {
		this(Start.launch());
	}

	/** The page of app's last window. */
	public PageBridge(App app) {
		this.app = app;
		view = app.getContainer().getComponentList().getLast().getWindowList().getLast().getmMainView();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view's instance of the plugin class, a framework one or one of plugins.xml. */
	@SuppressWarnings("unchecked")
	public <T extends InternalPluginBase> T plugin(Class<T> type) {
		for (Map<Integer, InternalPluginBase> plugins : List.of(view.getInjectedFMJSObj(), view.getInjectedPluginJSObj())) {
			for (InternalPluginBase plugin : plugins.values()) {
				if (type.isInstance(plugin)) {
					return (T) plugin;
				}
			}
		}
		throw new AssertionError("no " + type.getName());
	}

	/** What the page's rd.require(domain).method(args...) reaches. */
	public String exec(Class<? extends InternalPluginBase> type, String method, String... args) {
		return exec("RDCloud://" + type.getName() + "/" + method + "/" + plugin(type).getId(), args);
	}

	public String exec(String url, String... args) {
		return view.exec(url, new JSONArray(java.util.Arrays.asList(args)).toString());
	}

	/** The script evaluated last, once the main looper has run what was posted. */
	public String js() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	/** Waits (bounded) until the script evaluated last is the one given. */
	public void awaitJs(String script) throws Exception {
		assertEquals(script, awaitJsContaining(script));
	}

	/** Waits (bounded) until the script evaluated last holds text, and returns that script. */
	public String awaitJsContaining(String text) throws Exception {
		try {
			Start.waitFor(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("expected " + text + " but was " + js());
		}
		return shadowOf(view).getLastEvaluatedJavascript();
	}
}
