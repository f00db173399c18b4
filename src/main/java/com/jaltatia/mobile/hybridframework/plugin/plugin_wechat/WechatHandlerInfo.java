package com.jaltatia.mobile.hybridframework.plugin.plugin_wechat;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.Serializable;

/**
 * A WeChat request being built: the message, the request, the scene, the media type and the
 * address of the picture whose thumbnail is still to be loaded. It is handed within the process
 * only.
 */
public class WechatHandlerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private WXMediaMessage msg;
	private SendMessageToWX.Req req;
	private int sence;
	private int type;
	private String url;

	public WXMediaMessage getMsg() {
		return msg;
	}

	public void setMsg(WXMediaMessage msg) {
		this.msg = msg;
	}

	public SendMessageToWX.Req getReq() {
		return req;
	}

	public void setReq(SendMessageToWX.Req req) {
		this.req = req;
	}

	public int getSence() {
		return sence;
	}

	public void setSence(int sence) {
		this.sence = sence;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
