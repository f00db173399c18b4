package com.jaltatia.mobile.statistics.library.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the statistics library keeps between starts (first start done, tokenId, page shown), in
 * the application's SharedPreferences file "statistics".
 */
public class StoreService {

	private static final String PREFS_NAME = "statistics";

	/**
	 * 单例对象
	 */
	private static StoreService mInstance = null;

	private Context mContext;
	private SharedPreferences mPreferences;

	/**
	 * The single store, on the application's context.
	 */
	public static StoreService getInstance(Context ctx) {
		if (null == mInstance) {
			mInstance = new StoreService(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private StoreService(Context ctx) {
		mContext = ctx;
		mPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Writes at once, so the value survives a crash that follows.
	 */
	public void put(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * The stored text, or null when none is stored.
	 */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}
}
