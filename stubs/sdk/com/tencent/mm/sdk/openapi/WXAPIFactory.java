/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). Its API acts
 * as the WeChat app does when the user confirms a request: it keeps the last request in memory
 * and answers by starting the app's wxapi.WXEntryActivity. Nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	/** The package of the WeChat app. */
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** The answer's extra. */
	private static final String ERR_CODE = "wx_err_code";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext());
	}

	private static class WXApi implements IWXAPI {
		private final Context mContext;
		private String mRegisteredAppId;
		/** The last request WeChat accepted. */
		private SendMessageToWX.Req mLastReq;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			mRegisteredAppId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * WeChat takes a request with a message from a registered app while it is installed, and
		 * answers it with success.
		 */
		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (mRegisteredAppId == null || req == null || req.message == null || !isWXAppInstalled()) {
				return false;
			}
			mLastReq = req;
			Intent answer = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, 0);
			mContext.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(ERR_CODE, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
