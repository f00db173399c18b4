/*
 * Stand-in for the WeChat SDK's API interface (com.tencent.mm.sdk.openapi.IWXAPI), made by
 * WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);

	/** Hands WeChat's answer in intent to handler; false when intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
