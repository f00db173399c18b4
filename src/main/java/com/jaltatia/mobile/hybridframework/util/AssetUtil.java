package com.jaltatia.mobile.hybridframework.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files out of the APK's assets.
 */
public class AssetUtil {
	private static final String TAG = AssetUtil.class.getSimpleName();

	/**
	 * Returns false when the asset is missing or can not be written; the target's folders are made.
	 */
	public static boolean copyAssetFile(AssetManager assets, String from, String to) {
		try {
			InputStream in = assets.open(from);
			try {
				FileUtil.copy(in, new File(to));
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "can not copy " + from);
			return false;
		}
	}

	/**
	 * Copies everything under the asset folder; a missing folder copies nothing.
	 */
	public static void copyAssetFolder(AssetManager assets, String from, String to) {
		try {
			for (String name : assets.list(from)) {
				String child = from + "/" + name;
				if (assets.list(child).length > 0) {
					copyAssetFolder(assets, child, to + File.separator + name);
				} else {
					copyAssetFile(assets, child, to + File.separator + name);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "can not list " + from);
		}
	}
}
