/*
 * Stand-in for the WeChat SDK's video content (com.tencent.mm.sdk.openapi.WXVideoObject).
 */
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
