/*
 * Stand-in for the Sina Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI),
 * made by WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** The version of the installed Weibo app, -1 without it. */
	int getWeiboAppSupportAPI();

	/** Hands the request to the Weibo app. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Shares through the web page, signed in with token or, when it is empty, a new sign-in. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener listener);
}
