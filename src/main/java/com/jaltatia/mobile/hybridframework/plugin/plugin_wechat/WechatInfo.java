/*
 * Serializable holder of a share request. Each value is kept as set, with no checks or defaults:
 * strings stay null and numbers stay 0 until set.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_wechat;

import java.io.Serializable;

/**
 * What a page asks WeChat to share: the media type (text, image, web page, music, video), its
 * texts and addresses, the scene and the page's callback.
 */
public class WechatInfo implements Serializable {
	/**
	 * A fixed version keeps serialized instances readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String defaultContent;
	private String imageUrl;
	private String title;
	private String url;
	/**
	 * Both mediaType and scene are plain int codes, and nothing here checks their range.
	 */
	private int mediaType;
	private int scene;
	private String callback;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDefaultContent() {
		return defaultContent;
	}

	public void setDefaultContent(String defaultContent) {
		this.defaultContent = defaultContent;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getScene() {
		return scene;
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
}
