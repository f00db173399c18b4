package com.jaltatia.mobile.hybridframework.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.plugin.plugin_wechat.wechat;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a share by starting this activity. The answer's errCode goes to the callback
 * that wechat.shareContent kept, in the view that asked.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, wechat.APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		for (InternalPluginBase plugin : wechat.rdCloudView.getInjectedPluginJSObj().values()) {
			if (plugin instanceof wechat) {
				plugin.jsCallback(wechat.rdCloudView, false, wechat.callback, resp.errCode);
			}
		}
	}
}
