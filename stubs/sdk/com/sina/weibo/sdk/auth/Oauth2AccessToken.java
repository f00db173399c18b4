/*
 * Stand-in for the Sina Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String mToken = "";

	/** The token of a sign-in answer, or null without one. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null || bundle.getString("access_token") == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(bundle.getString("access_token"));
		return token;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}
}
