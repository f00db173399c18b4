/*
 * This test checks the request the WeChat plugin builds for each media type: the scene, title,
 * description, media object and a thumbnail fitted to 150 pixels. Each request is read from the
 * API's mLastReq by reflection. It also follows WeChat's answer, which starts WXEntryActivity,
 * back to the page's callback. mediaType 0 is text, 1 an image, 2 a web page, 3 an image given by
 * imageUrl and 4 a video.
 */
package com.jaltatia.mobile.hybridframework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.plugin.plugin_wechat.wechat;
import com.jaltatia.mobile.hybridframework.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

	/** The request that WeChat last took from the view's wechat plugin, once it came. */
	private static SendMessageToWX.Req sent(PageBridge page, final SendMessageToWX.Req before) throws Exception {
		// api is the WeChat API object held by this view's plugin instance.
		final Object api = ReflectionHelpers.getField(page.plugin(wechat.class), "api");
		// This waits until mLastReq is a different object from before, compared by reference. Each
		// call must therefore pass the request returned by the previous one, or null for the
		// first.
		Start.waitFor(() -> ReflectionHelpers.getField(api, "mLastReq") != before);
		return ReflectionHelpers.getField(api, "mLastReq");
	}

	@Test
	public void sharesBuildTheRequest() throws Exception {
		PageBridge page = new PageBridge();
		// init with the app id answers "true" even while WeChat is not installed.
		assertEquals("true", page.exec(wechat.class, "init", "wx01"));
		assertEquals("false", page.exec(wechat.class, "isWeixinInstalled"));
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(page.app.getPackageManager()).installPackage(weixin);
		assertEquals("true", page.exec(wechat.class, "isWeixinInstalled"));

		String image = ImageCompressorTest.image(Bitmap.CompressFormat.PNG, 300, 200).getAbsolutePath();
		// Scene 1 is passed through as req.scene; the url fills the webpage object, and the
		// picture becomes the thumbnail.
		page.exec(wechat.class, "shareContent", "{\"mediaType\":\"2\",\"scene\":\"1\",\"title\":\"T\",\"content\":\"C\","
				+ "\"url\":\"http://w/p\",\"imageUrl\":\"" + image + "\"}", "cb");
		SendMessageToWX.Req req = sent(page, null);
		assertEquals(1, req.scene);
		assertEquals("T", req.message.title);
		assertEquals("C", req.message.description);
		assertEquals("http://w/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The 300 by 200 picture comes back 150 wide.
		assertEquals(150, thumb.getWidth());
		// WeChat answers by starting the app's WXEntryActivity, which calls the page back
		Intent answer = shadowOf(page.app.getApplication()).getNextStartedActivity();
		// resolveActivity only finds the started intent if it names an activity declared for the
		// app.
		assertNotNull(page.app.getPackageManager().resolveActivity(answer, 0));
		// Building and setting up WXEntryActivity with that intent delivers the reply, and the
		// page receives cb(0);.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("cb(0);", page.js());

		// without content the default text describes; without a picture there is no thumbnail
		page.exec(wechat.class, "shareContent", "{\"mediaType\":\"0\",\"scene\":\"0\",\"content\":\"\","
				+ "\"defaultContent\":\"D\"}", "cb");
		// An empty content makes defaultContent "D" the description, the text object keeps the
		// empty content, and with no imageUrl there is no thumbData.
		req = sent(page, req);
		assertEquals(0, req.scene);
		assertEquals("D", req.message.description);
		assertEquals("", ((WXTextObject) req.message.mediaObject).text);
		assertNull(req.message.thumbData);

		page.exec(wechat.class, "shareContent", "{\"mediaType\":\"4\",\"scene\":\"1\",\"url\":\"http://v/1\","
				+ "\"imageUrl\":\"" + image + "\"}", "cb");
		req = sent(page, req);
		// For mediaType 4, url fills videoUrl, and the picture still gives a thumbnail.
		assertEquals("http://v/1", ((WXVideoObject) req.message.mediaObject).videoUrl);
		assertNotNull(req.message.thumbData);

		// a thumbnail already 150 by 150 is sent as it is
		String square = ImageCompressorTest.image(Bitmap.CompressFormat.PNG, 150, 150).getAbsolutePath();
		page.exec(wechat.class, "shareContent", "{\"mediaType\":\"3\",\"scene\":\"0\",\"imageUrl\":\"" + square + "\"}", "cb");
		req = sent(page, req);
		// The 150 by 150 square keeps its 150 height.
		assertEquals(150, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getHeight());
		// a picture that cannot be downloaded is left for WeChat to fetch, not taken from the cache
		String gone = "http://127.0.0.1:38017/files/none.png";
		// The request for this address fails, so the plugin has no image bytes to send.
		page.exec(wechat.class, "shareContent", "{\"mediaType\":\"1\",\"scene\":\"0\",\"imageUrl\":\"" + gone + "\"}", "cb");
		req = sent(page, req);
		// The image object keeps the address exactly as given.
		assertEquals(gone, ((WXImageObject) req.message.mediaObject).imageUrl);
	}
}
