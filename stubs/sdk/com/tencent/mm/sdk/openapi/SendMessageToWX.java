/*
 * Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.openapi.SendMessageToWX).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** The chat or the timeline. */
		public int scene;
	}
}
