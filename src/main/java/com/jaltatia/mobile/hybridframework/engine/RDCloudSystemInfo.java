/*
 * Holds, in one shared instance, the display metrics that init reads from a context's resources.
 */
package com.jaltatia.mobile.hybridframework.engine;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device facts read once at start.
 */
public class RDCloudSystemInfo {
	private static final RDCloudSystemInfo sInstance = new RDCloudSystemInfo();
	private DisplayMetrics mDisplayMetrics;

	public static RDCloudSystemInfo getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// Until init runs, the metrics stay null.
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}
}
