package com.jaltatia.mobile.hybridframework.engine;

/**
 * A window's page that a pull from the top reloads.
 */
public class PullToRefreshWebView extends PullToRefreshBase<RDCloudView> {

	public PullToRefreshWebView(RDCloudWindow window) {
		super(window.getContext(), new RDCloudView(window));
	}
}
