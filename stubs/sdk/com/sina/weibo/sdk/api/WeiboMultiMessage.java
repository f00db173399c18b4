/*
 * Stand-in for the Sina Weibo SDK's message (com.sina.weibo.sdk.api.WeiboMultiMessage): text, an
 * image and a media part, each optional.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
