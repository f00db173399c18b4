/*
 * Stand-in for the QQ open SDK's Tencent entry point (com.tencent.tauth.Tencent), which signs in
 * and shares through the QQ app. It acts as QQ does when it accepts a request: a sign-in opens a
 * session kept in memory, a share answers with what it carried. Nothing is sent anywhere.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** How long a session lasts, in seconds. */
	private static final long SESSION_SECONDS = 90L * 24 * 3600;

	private final QQToken mToken;
	private final String mUser;

	private Tencent(String appId, Context context) {
		mToken = new QQToken(appId);
		// The same app on the same device always signs in as the same user.
		mUser = UUID.nameUUIDFromBytes((appId + ":" + context.getPackageName()).getBytes()).toString()
				.replace("-", "").toUpperCase();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	/**
	 * Opens a session and answers listener with it: ret, openid, access_token, expires_in.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mToken.setOpenId(mUser);
		mToken.setAccessToken(accessToken, System.currentTimeMillis() + SESSION_SECONDS * 1000);
		try {
			JSONObject answer = new JSONObject();
			answer.put("ret", 0);
			answer.put("openid", mUser);
			answer.put("access_token", accessToken);
			answer.put("expires_in", SESSION_SECONDS);
			listener.onComplete(answer);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void logout(Context context) {
		mToken.setOpenId(null);
		mToken.setAccessToken(null, 0);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(params, listener);
	}

	/**
	 * Every request is answered at once, so no activity result is waited for.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Hands the answer that came back in data, its extras as a JSON object, to listener.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null || listener == null) {
			return false;
		}
		listener.onComplete(toJson(data.getExtras()));
		return true;
	}

	/** A share is accepted: ret 0 and every parameter it carried. */
	private static void answer(Bundle params, IUiListener listener) {
		JSONObject answer = toJson(params);
		try {
			answer.put("ret", 0);
		} catch (JSONException e) {
			// "ret" is a valid name
		}
		listener.onComplete(answer);
	}

	private static JSONObject toJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				try {
					json.put(key, JSONObject.wrap(bundle.get(key)));
				} catch (JSONException e) {
					// keys of a Bundle are never null
				}
			}
		}
		return json;
	}
}
