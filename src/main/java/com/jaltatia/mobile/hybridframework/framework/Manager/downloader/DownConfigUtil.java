package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the url of each running download under its place in the list of running downloads, so
 * that the downloads that were running can be known later.
 */
public class DownConfigUtil {
	private static final String PREFERENCES = "download_config";
	private static final String KEY_URL = "url";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void storeURL(Context context, int index, String url) {
		getPreferences(context).edit().putString(KEY_URL + index, url).commit();
	}

	public static void clearURL(Context context, int index) {
		getPreferences(context).edit().remove(KEY_URL + index).commit();
	}
}
