/*
 * Stand-in for the Sina Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.WeiboShareSDK).
 * Its API acts as the Weibo app, or without it the Weibo web page, does when it accepts a
 * request: it keeps the last request in memory and answers a web share through the listener.
 * Nothing is sent anywhere.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class WeiboShareSDK {
	/** The package of the Weibo app. */
	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	/** How long a web sign-in lasts, in seconds. */
	private static final long TOKEN_SECONDS = 30L * 24 * 3600;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context.getApplicationContext(), appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private final Context mContext;
		private final String mAppKey;
		private boolean mRegistered;
		/** The last request Weibo accepted. */
		private SendMultiMessageToWeiboRequest mLastRequest;

		WeiboShareAPI(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = mAppKey != null && mAppKey.length() > 0;
			return mRegistered;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return getWeiboAppSupportAPI() != -1;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			try {
				return mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return -1;
			}
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!mRegistered || !isWeiboAppInstalled() || isEmpty(request)) {
				return false;
			}
			mLastRequest = request;
			return true;
		}

		/**
		 * Answers onComplete with the token the share was made with (access_token, expires_in),
		 * or onWeiboException for a message with nothing in it.
		 */
		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			if (!mRegistered || isEmpty(request)) {
				listener.onWeiboException(new WeiboException("nothing to share"));
				return false;
			}
			mLastRequest = request;
			Bundle answer = new Bundle();
			answer.putString("access_token", token == null || token.length() == 0
					? UUID.randomUUID().toString().replace("-", "") : token);
			answer.putString("expires_in", String.valueOf(TOKEN_SECONDS));
			listener.onComplete(answer);
			return true;
		}

		private static boolean isEmpty(SendMultiMessageToWeiboRequest request) {
			WeiboMultiMessage message = request == null ? null : request.multiMessage;
			return message == null
					|| (message.textObject == null && message.imageObject == null && message.mediaObject == null);
		}
	}
}
