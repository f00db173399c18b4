/*
 * Stand-in for the Sina Weibo SDK's web page part (com.sina.weibo.sdk.api.WebpageObject).
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
