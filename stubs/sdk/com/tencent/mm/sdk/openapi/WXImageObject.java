/*
 * Stand-in for the WeChat SDK's image content (com.tencent.mm.sdk.openapi.WXImageObject): a
 * local file or an address.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
	public String imageUrl;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
