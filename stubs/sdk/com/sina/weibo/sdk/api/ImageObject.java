/*
 * Stand-in for the Sina Weibo SDK's image part (com.sina.weibo.sdk.api.ImageObject).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	/** Keeps the image as PNG bytes. */
	public void setImageObject(Bitmap image) {
		imageData = toPng(image);
	}
}
