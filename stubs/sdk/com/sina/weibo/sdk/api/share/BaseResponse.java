/*
 * Stand-in for the Sina Weibo SDK's answer of the Weibo app (com.sina.weibo.sdk.api.share).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
