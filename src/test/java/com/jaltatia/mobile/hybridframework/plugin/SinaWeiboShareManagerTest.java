/*
 * These tests drive the Sina Weibo share plugin through PageBridge and inspect the request the
 * plugin's Weibo API object last took, read by reflection once it appears. They cover sharing
 * text, an image and a video through the installed Weibo app. They also cover a web share answered
 * to every window waiting on one, the access token kept across shares and emptied by clean, the
 * refusal of an empty message, and the toast shown when the plugin config has no app key.
 * RDCloudApplication gives the context from which AccessTokenKeeper reads the token.
 */
package com.jaltatia.mobile.hybridframework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;
import com.jaltatia.mobile.hybridframework.plugin.sinashare.AccessTokenKeeper;
import com.jaltatia.mobile.hybridframework.plugin.sinashare.SinaWeiboShareManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboShareManagerTest {

	/** Shares from page and returns the message that Weibo took. */
	private static WeiboMultiMessage share(PageBridge page, int type, String json) throws Exception {
		// The share type goes as a string, followed by the JSON body and the callback name "cb".
		page.exec(SinaWeiboShareManager.class, "share", String.valueOf(type), json, "cb");
		// every share makes a new API, which keeps the request Weibo took
		Object api = ReflectionHelpers.getField(page.plugin(SinaWeiboShareManager.class), "mWeiboShareAPI");
		// The request is set after exec returns, so this polls until mLastRequest is non-null.
		Start.waitFor(() -> ReflectionHelpers.getField(api, "mLastRequest") != null);
		// multiMessage holds the text, image or media object that Weibo took.
		return ((SendMultiMessageToWeiboRequest) ReflectionHelpers.getField(api, "mLastRequest")).multiMessage;
	}

	private static String token() {
		// The token is read fresh from the keeper each time, so comparing two calls shows whether
		// a share replaced the stored value.
		return AccessTokenKeeper.readAccessToken(RDCloudApplication.getApp()).getToken();
	}

	@Test
	public void sharesThroughTheWeiboApp() throws Exception {
		PageBridge page = new PageBridge();
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// With a package named com.sina.weibo installed, shares go through the app.
		shadowOf(page.app.getPackageManager()).installPackage(weibo);

		// Type 0 is text: content becomes textObject.text.
		assertEquals("Hello", share(page, 0, "{\"content\":\"Hello\"}").textObject.text);
		String image = ImageCompressorTest.image(Bitmap.CompressFormat.PNG, 20, 20).getAbsolutePath();
		// Type 1 adds an image read from a local 20 by 20 PNG, so imageData must be filled.
		WeiboMultiMessage message = share(page, 1, "{\"content\":\"Look\",\"imageUrl\":\"" + image + "\"}");
		assertNotNull(message.imageObject.imageData);
		// video and audio go out as text with their address
		assertEquals("Watch v1", share(page, 3, "{\"content\":\"Watch \",\"mediaUrl\":\"v1\"}").textObject.text);
	}

	@Test
	public void webShareAnswersEveryWaitingWindowAndKeepsTheToken() throws Exception {
		PageBridge root = new PageBridge();
		// The second window only exists once the main looper has been idled; the new PageBridge
		// then attaches to it, as the window name check confirms.
		root.app.openWindow("second", 0, "index.html");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PageBridge second = new PageBridge(root.app);
		assertEquals("second", second.view.getWindowName());

		// The root window's type 2 share is still waiting when the second window shares, and both
		// callbacks must then receive 0.
		root.exec(SinaWeiboShareManager.class, "share", "2", "{\"mediaTitle\":\"T\",\"mediaUrl\":\"http://w/1\"}", "cbRoot");
		// For the web share, mediaUrl becomes the media object's actionUrl.
		WeiboMultiMessage message = share(second, 2, "{\"mediaTitle\":\"T\",\"mediaUrl\":\"http://w/1\"}");
		assertEquals("http://w/1", message.mediaObject.actionUrl);
		// awaitJsContaining is needed because the answers reach the pages some time after the
		// share.
		assertEquals("cbRoot(0);", root.awaitJsContaining("cbRoot("));
		assertEquals("cb(0);", second.awaitJsContaining("cb("));
		// The web share leaves a non-empty access token in the keeper.
		String token = token();
		assertTrue(token.length() > 0);

		// A later share keeps the same token; only clean empties it.
		share(second, 0, "{\"content\":\"again\"}");
		assertEquals(token, token());
		second.exec(SinaWeiboShareManager.class, "clean");
		assertEquals("", token());

		// a message with nothing in it is refused
		second.exec(SinaWeiboShareManager.class, "share", "0", "{\"content\":\" \"}", "empty");
		// Content that is only a space counts as empty, and the share is refused with -2.
		assertEquals("empty(-2);", second.awaitJsContaining("empty("));
	}

	@Test
	public void missingAppKeyIsShown() throws Exception {
		PageBridge page = new PageBridge();
		// This overwrites pluginConfigs.xml in the app folder with a sinaWeibo entry that has no
		// key. The writer is closed before sharing so the file is complete when the plugin reads
		// it.
		FileWriter config = new FileWriter(new File(ResManager.getInstance().getPath(ResManager.APP_URI), "pluginConfigs.xml"));
		config.write("<pluginConfigs><plugin domain=\"sinaWeibo\"/></pluginConfigs>");
		config.close();
		page.exec(SinaWeiboShareManager.class, "share", "0", "{\"content\":\"Hello\"}", "cb");
		// A missing key is reported by a toast, which ShadowToast records.
		assertEquals("The Sina Weibo app key is missing", ShadowToast.getTextOfLatestToast());
	}
}
