/*
 * Builds a plugin's page interface by reflection when addMethodProp runs: public methods marked
 * JavascriptFunction become page methods, and public static fields marked JavascriptProperty
 * become properties whose values are read at that moment.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.view.View;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.annotation.JavascriptProperty;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A plugin of plugins.xml. Its methods and properties are declared by annotation.
 */
public abstract class PluginBase extends InternalPluginBase {

	/**
	 * A view the plugin shows over the page, or null.
	 */
	protected abstract View genUI(RDCloudView view);

	@Override
	protected void addMethodProp(PluginData data) {
		for (Method m : getClass().getMethods()) {
			if (m.isAnnotationPresent(JavascriptFunction.class)) {
				// Added without parameter names or conversion; any non-void return type sets
				// hasReturn.
				data.addMethod(m.getName(), null, m.getReturnType() != void.class, false);
			}
		}
		for (Field f : getClass().getFields()) {
			JavascriptProperty p = f.getAnnotation(JavascriptProperty.class);
			if (p != null && Modifier.isStatic(f.getModifiers())) {
				try {
					Object value = f.get(null);
					// Numbers and booleans are written bare; anything else is quoted, so a null
					// field becomes the string "null".
					if (value instanceof Number || value instanceof Boolean) {
						data.addRawProperty(p.name(), value);
					} else {
						data.addProperty(p.name(), String.valueOf(value));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
