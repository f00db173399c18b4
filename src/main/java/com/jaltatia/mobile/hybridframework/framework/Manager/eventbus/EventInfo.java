/*
 * Couples an RDCloudView with a function string in two public mutable fields.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.eventbus;

import com.jaltatia.mobile.hybridframework.engine.RDCloudView;

public class EventInfo {
	/**
	 * RD层对象
	 */
	public RDCloudView rdCloudView;
	public String function;
}
