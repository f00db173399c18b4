/*
 * Parses share-request JSON into a WechatInfo, attaching the callback name unchanged.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_wechat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWechat {

	public WechatInfo getWechatInfo(String json, String callback) {
		WechatInfo wechatInfo = null;
		try {
			// Null or empty input returns null.
			if (TextUtils.isEmpty(json)) {
				wechatInfo = null;
			} else {
				// Created before parsing, so malformed JSON is caught below and returns this empty
				// WechatInfo rather than null.
				wechatInfo = new WechatInfo();
				JSONObject jsonObject = new JSONObject(json);
				String content = (String) jsonObject.opt("content");
				String defaultContent = (String) jsonObject.opt("defaultContent");
				String imageUrl = (String) jsonObject.opt("imageUrl");
				String title = (String) jsonObject.opt("title");
				String url = (String) jsonObject.opt("url");
				String mediaType = jsonObject.optString("mediaType");
				String WeixinScene = jsonObject.optString("scene");

				wechatInfo.setContent(content);
				wechatInfo.setDefaultContent(defaultContent);
				wechatInfo.setImageUrl(imageUrl);
				wechatInfo.setTitle(title);
				wechatInfo.setUrl(url);
				// mediaType and scene must hold integers: optString gives an empty string for a
				// missing key, and Integer.valueOf then throws an uncaught NumberFormatException.
				wechatInfo.setMediaType(Integer.valueOf(mediaType));
				wechatInfo.setScene(Integer.valueOf(WeixinScene));
				wechatInfo.setCallback(callback);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wechatInfo;
	}
}
