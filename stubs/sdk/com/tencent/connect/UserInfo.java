/*
 * Stand-in for the QQ open SDK's user information request (com.tencent.connect.UserInfo). It
 * answers with what the session holds; nothing is fetched.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/**
	 * Answers ret 0 with the user's openid while the session is valid, else an error.
	 */
	public void getUserInfo(IUiListener listener) {
		if (mToken == null || !mToken.isSessionValid()) {
			listener.onError(new UiError(-1, "not signed in", null));
			return;
		}
		try {
			JSONObject answer = new JSONObject();
			answer.put("ret", 0);
			answer.put("openid", mToken.getOpenId());
			listener.onComplete(answer);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
	}
}
