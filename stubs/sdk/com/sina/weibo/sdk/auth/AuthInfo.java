/*
 * Stand-in for the Sina Weibo SDK's sign-in settings (com.sina.weibo.sdk.auth.AuthInfo): app key,
 * redirect address and scope of the web sign-in, which the stand-in's web page takes as given.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
