/*
 * Stand-in for the WeChat SDK's answer handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
 * which IWXAPI.handleIntent calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	/** A request that WeChat makes of the app. */
	void onReq(BaseReq req);

	/** WeChat's answer to a request of the app. */
	void onResp(BaseResp resp);
}
