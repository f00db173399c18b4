/*
 * Stand-in for the QQ open SDK's session token (com.tencent.connect.auth.QQToken), kept in memory
 * by the Tencent stand-in.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private long mExpiresAt;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/**
	 * @param expiresAt the time in milliseconds at which the session ends
	 */
	public void setAccessToken(String accessToken, long expiresAt) {
		mAccessToken = accessToken;
		mExpiresAt = expiresAt;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}
}
