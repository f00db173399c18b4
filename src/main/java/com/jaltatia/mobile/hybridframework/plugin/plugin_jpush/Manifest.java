/*
 * Declares the plugin's JPUSH_MESSAGE permission name as a string constant.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_jpush;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.jaltatia.mobile.hybridframework.permission.JPUSH_MESSAGE";
	}
}
