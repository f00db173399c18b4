/*
 * Stand-in for the Sina Weibo SDK's music part (com.sina.weibo.sdk.api.MusicObject).
 */
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
	public String dataUrl;
}
