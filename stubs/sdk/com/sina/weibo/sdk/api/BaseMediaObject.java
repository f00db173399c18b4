/*
 * Stand-in for the Sina Weibo SDK's content base (com.sina.weibo.sdk.api): what every part of a
 * Weibo message carries.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	/** Keeps the thumbnail as PNG bytes. */
	public void setThumbImage(Bitmap thumb) {
		thumbData = toPng(thumb);
	}

	static byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
