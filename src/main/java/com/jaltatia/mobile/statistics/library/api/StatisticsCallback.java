/*
 * NetTask invokes this with each parsed BaseRes, or with null.
 */
package com.jaltatia.mobile.statistics.library.api;

public interface StatisticsCallback {
	public void onCallback(Object obj);
}
