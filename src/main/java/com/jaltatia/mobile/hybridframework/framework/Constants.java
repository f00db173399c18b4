/*
 * Holds shared storage's absolute path, read once when the class loads.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.os.Environment;

public class Constants {
	/** the shared storage folder */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
