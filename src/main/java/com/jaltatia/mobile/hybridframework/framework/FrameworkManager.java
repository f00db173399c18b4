package com.jaltatia.mobile.hybridframework.framework;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the framework plugins: the script that gives each its page object, and the instances
 * that each view reaches.
 */
public class FrameworkManager {
	private final LinkedList<StringBuffer> mScripts;
	/** The app instance of every plugin class, or for a window plugin the one that described it. */
	private final Map<Class<?>, InternalPluginBase> mPlugins = new LinkedHashMap<Class<?>, InternalPluginBase>();

	public FrameworkManager() {
		this(new LinkedList<StringBuffer>());
	}

	FrameworkManager(LinkedList<StringBuffer> scripts) {
		mScripts = scripts;
	}

	public void addPlugin(Class<? extends InternalPluginBase> pluginClass) {
		addPlugin(pluginClass, null, null);
	}

	/**
	 * A class already added is not added again. A null domain or scope takes the plugin's own.
	 */
	void addPlugin(Class<? extends InternalPluginBase> pluginClass, String domain, PluginData.Scope scope) {
		if (mPlugins.containsKey(pluginClass)) {
			return;
		}
		InternalPluginBase plugin = newInstance(pluginClass);
		PluginData data = new PluginData();
		data.mId = RDCloudApplication.getAtomicId();
		data.mDomain = TextUtils.isEmpty(domain) ? plugin.getDefaultDomain() : domain;
		data.mScope = scope == null ? plugin.getScope() : scope;
		plugin.addMethodProp(data);
		plugin.setPluginData(data);
		mPlugins.put(pluginClass, plugin);
		mScripts.add(data.genJavascript(pluginClass.getName()));
	}

	private static InternalPluginBase newInstance(Class<?> pluginClass) {
		try {
			return (InternalPluginBase) pluginClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can not create plugin " + pluginClass.getName(), e);
		}
	}

	/**
	 * The branches of rd.require for every plugin added.
	 */
	public String genJavascript() {
		StringBuilder sb = new StringBuilder();
		for (StringBuffer script : mScripts) {
			sb.append(script);
		}
		return sb.toString();
	}

	/**
	 * Gives the view an instance of every plugin: the app instance, or a new one for a window
	 * plugin. Must run before the view loads its page.
	 */
	public void registerPlugin(RDCloudView view) {
		for (Map.Entry<Class<?>, InternalPluginBase> entry : mPlugins.entrySet()) {
			InternalPluginBase plugin = entry.getValue();
			PluginData data = plugin.getPluginData();
			if (data.mScope == PluginData.Scope.window) {
				plugin = newInstance(entry.getKey());
				plugin.setPluginData(data);
			}
			plugin.setView(view);
			getViewPlugins(view).put(data.mId, plugin);
			// the window holds, and destroys when detached, the plugins of its main page only
			RDCloudWindow window = view.getRDCloudWindow();
			if (window != null && view.getPopName() == null) {
				getWindowPlugins(window).put(entry.getKey(), plugin);
			}
			plugin.onRegistered(view);
			if (plugin instanceof PluginBase) {
				View ui = ((PluginBase) plugin).genUI(view);
				if (ui != null) {
					view.addView(ui);
				}
			}
		}
	}

	protected Map<Integer, InternalPluginBase> getViewPlugins(RDCloudView view) {
		return view.getInjectedFMJSObj();
	}

	protected Map<Class<?>, InternalPluginBase> getWindowPlugins(RDCloudWindow window) {
		return window.getInjectedFMJSObj();
	}

	/**
	 * Every result reaches the app plugins; a window plugin gets the results it asked for
	 * through its window.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (InternalPluginBase plugin : mPlugins.values()) {
			if (plugin.getPluginData().mScope == PluginData.Scope.app) {
				plugin.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Calls the method that url RDCloud://class/method/hostId names on the view's instance of that
	 * plugin class, with args, a JSON array of strings. The method takes (window, args), (args),
	 * (window, first arg) or (int, String, int, the rest). Returns its value as text, or null.
	 */
	public static String exec(RDCloudView view, String url, String args) {
		String[] parts = url.substring(url.indexOf("://") + 3).split("/");
		InternalPluginBase plugin = find(view.getInjectedFMJSObj(), parts[0]);
		if (plugin == null) {
			plugin = find(view.getInjectedPluginJSObj(), parts[0]);
		}
		if (plugin == null || parts.length < 2) {
			Log.e("exec", "no plugin for " + url);
			return null;
		}
		plugin.setView(view);
		try {
			JSONArray array = new JSONArray(TextUtils.isEmpty(args) ? "[]" : args);
			String[] params = new String[array.length()];
			for (int i = 0; i < params.length; i++) {
				params[i] = array.isNull(i) ? null : array.getString(i);
			}
			for (Method m : plugin.getClass().getMethods()) {
				if (m.getName().equals(parts[1]) && m.isAnnotationPresent(JavascriptFunction.class)) {
					Object[] callArgs = arguments(m.getParameterTypes(), view.getWindowName(), params);
					if (callArgs != null) {
						Object ret = m.invoke(plugin, callArgs);
						return ret == null ? null : String.valueOf(ret);
					}
				}
			}
			Log.e("exec", "no method for " + url);
		} catch (JSONException e) {
			Log.e("exec", "bad arguments " + args, e);
		} catch (ReflectiveOperationException e) {
			Log.e("exec", url, e);
		}
		return null;
	}

	private static InternalPluginBase find(Map<Integer, InternalPluginBase> plugins, String className) {
		for (InternalPluginBase plugin : plugins.values()) {
			if (plugin.getClass().getName().equals(className)) {
				return plugin;
			}
		}
		return null;
	}

	private static Object[] arguments(Class<?>[] types, String window, String[] params) {
		if (Arrays.equals(types, new Class<?>[] { String.class, String[].class })) {
			return new Object[] { window, params };
		} else if (Arrays.equals(types, new Class<?>[] { String[].class })) {
			return new Object[] { params };
		} else if (Arrays.equals(types, new Class<?>[] { String.class, String.class })) {
			return new Object[] { window, params.length > 0 ? params[0] : null };
		} else if (Arrays.equals(types, new Class<?>[] { int.class, String.class, int.class, String[].class })) {
			return new Object[] { Integer.parseInt(params[0]), params[1], Integer.parseInt(params[2]),
					Arrays.copyOfRange(params, 3, params.length) };
		}
		return null;
	}
}
