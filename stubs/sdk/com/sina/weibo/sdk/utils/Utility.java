/*
 * Stand-in for the Sina Weibo SDK's helpers (com.sina.weibo.sdk.utils.Utility).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	/** A new unique id. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
