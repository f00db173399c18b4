/*
 * Stand-in for the Sina Weibo SDK's video part (com.sina.weibo.sdk.api.VideoObject).
 */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
	public String dataUrl;
}
