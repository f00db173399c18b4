/*
 * Resolves resource ids by name and type through a context that init stores.
 */
package com.jaltatia.mobile.hybridframework.util;

import android.content.Context;

/**
 * Looks resources up by name in the application's package.
 */
public class ResourceUtil {
	private static Context sContext;

	public static void init(Context context) {
		// Keeping the application context avoids holding an activity in a static field.
		sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static int getResStringID(String name) {
		return getResId(name, "string");
	}

	public static int getResId(String name, String type) {
		// getIdentifier returns 0 for an unknown name. Before init, sContext is null.
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}
}
