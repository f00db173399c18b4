package com.jaltatia.mobile.statistics.library.api;

/**
 * Settings shared by the whole statistics library.
 */
public class Constants {

	/**
	 * The statistics server URL; the host application sets it at start.
	 */
	public static String BASE_URL = "";
}
