package com.jaltatia.mobile.hybridframework.framework;

/**
 * What application.xml says of the hybrid app.
 */
public class RDApplicationInfo {
	public String version;
	public String appId;
	/** host that log.i/w/e send each line to over UDP */
	public String logServer;
	public int logPort;
}
