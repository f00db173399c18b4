/*
 * Stand-in for the WeChat SDK's music content (com.tencent.mm.sdk.openapi.WXMusicObject).
 */
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
}
