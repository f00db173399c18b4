package com.jaltatia.mobile.hybridframework.plugin.plugin_wechat;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat messages.
 */
public class Util {

	/**
	 * The bitmap as PNG bytes, as a message's thumbnail takes it.
	 *
	 * @param needRecycle true to free the bitmap afterwards
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
