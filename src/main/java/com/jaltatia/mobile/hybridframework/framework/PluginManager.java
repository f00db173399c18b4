/*
 * Walks plugins.xml once in the constructor and registers each plugin entry through addPlugin with
 * its domain and scope; getViewPlugins and getWindowPlugins return the plugin maps held by the
 * view and window.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;

import java.util.LinkedList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the plugins that plugins.xml names: {@code <plugin domain="..." class="..." scope="app"/>};
 * without a scope the plugin's own is taken.
 */
public class PluginManager extends FrameworkManager {
	private static final String TAG = PluginManager.class.getSimpleName();

	@SuppressWarnings("unchecked")
	public PluginManager(XmlPullParser parser, LinkedList<StringBuffer> scripts, Context context) {
		super(scripts);
		// With no parser, no plugin is added.
		if (parser == null) {
			return;
		}
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Only start tags named plugin count, wherever they nest; every other event is
				// skipped.
				if (type != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())) {
					continue;
				}
				String className = parser.getAttributeValue(null, "class");
				String scope = parser.getAttributeValue(null, "scope");
				// A class that can't be loaded is logged and skipped; a scope other than app or
				// window makes valueOf throw, which the outer catch logs, ending the reading of
				// any later entries.
				try {
					Class<?> cls = context.getClassLoader().loadClass(className);
					addPlugin((Class<? extends InternalPluginBase>) cls, parser.getAttributeValue(null, "domain"),
							TextUtils.isEmpty(scope) ? null : PluginData.Scope.valueOf(scope));
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "plugin not found: " + className);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "can not read plugins.xml", e);
		}
	}

	@Override
	protected Map<Integer, InternalPluginBase> getViewPlugins(RDCloudView view) {
		return view.getInjectedPluginJSObj();
	}

	@Override
	protected Map<Class<?>, InternalPluginBase> getWindowPlugins(RDCloudWindow window) {
		return window.getInjectedPluginJSObj();
	}
}
