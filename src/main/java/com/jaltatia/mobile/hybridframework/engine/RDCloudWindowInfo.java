package com.jaltatia.mobile.hybridframework.engine;

/**
 * What a view needs to load its page: the window and component it belongs to, its size, the data
 * type (0 a page of the component, 2 a web address) and the page.
 */
public class RDCloudWindowInfo {
	public String windowName;
	public String componentName;
	public int width;
	public int height;
	public int type;
	public String data;
}
