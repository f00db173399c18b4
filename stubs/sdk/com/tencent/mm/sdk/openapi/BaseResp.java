/*
 * Stand-in for the WeChat SDK's answer (com.tencent.mm.sdk.openapi.BaseResp).
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	/** 0 when WeChat did what was asked. */
	public int errCode;
}
