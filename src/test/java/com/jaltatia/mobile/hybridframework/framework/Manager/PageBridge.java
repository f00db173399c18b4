package com.jaltatia.mobile.hybridframework.framework.Manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * Plays the page of the started app's root window: calls plugins through the bridge that a page's
 * exec reaches, and reads the script the plugins evaluated back.
 */
public class PageBridge {
	public final App app;
	public final RDCloudView view;

	public PageBridge() throws Exception {
		app = Start.launch();
		view = app.getContainer().getComponentList().getLast().getWindowList().getLast().getmMainView();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The root view's instance of the plugin class. */
	@SuppressWarnings("unchecked")
	public <T extends InternalPluginBase> T plugin(Class<T> type) {
		for (InternalPluginBase plugin : view.getInjectedFMJSObj().values()) {
			if (type.isInstance(plugin)) {
				return (T) plugin;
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
	public void awaitJs(final String script) throws Exception {
		try {
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return script.equals(shadowOf(view).getLastEvaluatedJavascript());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + script + " but was " + js());
		}
	}
}
