package com.jaltatia.mobile.hybridframework.plugin;

import static com.jaltatia.mobile.hybridframework.plugin.Bridge.await;
import static com.jaltatia.mobile.hybridframework.plugin.Bridge.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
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

	/** Shares from view and returns the message that Weibo took. */
	private static WeiboMultiMessage share(RDCloudView view, int type, String json) throws Exception {
		exec(view, SinaWeiboShareManager.class, "share", String.valueOf(type), json, "cb");
		// every share makes a new API, which keeps the request Weibo took
		Object plugin = view.getInjectedPluginJSObj().values().stream()
				.filter(p -> p instanceof SinaWeiboShareManager).findFirst().get();
		Object api = ReflectionHelpers.getField(plugin, "mWeiboShareAPI");
		Start.waitFor(() -> ReflectionHelpers.getField(api, "mLastRequest") != null);
		return ((SendMultiMessageToWeiboRequest) ReflectionHelpers.getField(api, "mLastRequest")).multiMessage;
	}

	private static String token() {
		return AccessTokenKeeper.readAccessToken(RDCloudApplication.getApp()).getToken();
	}

	@Test
	public void sharesThroughTheWeiboApp() throws Exception {
		App app = Start.launch();
		RDCloudView view = Bridge.view(app);
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(weibo);

		assertEquals("Hello", share(view, 0, "{\"content\":\"Hello\"}").textObject.text);
		String image = Bridge.image(Bitmap.CompressFormat.PNG, 20, 20).getAbsolutePath();
		WeiboMultiMessage message = share(view, 1, "{\"content\":\"Look\",\"imageUrl\":\"" + image + "\"}");
		assertNotNull(message.imageObject.imageData);
		// video and audio go out as text with their address
		assertEquals("Watch v1", share(view, 3, "{\"content\":\"Watch \",\"mediaUrl\":\"v1\"}").textObject.text);
	}

	@Test
	public void webShareAnswersEveryWaitingWindowAndKeepsTheToken() throws Exception {
		App app = Start.launch();
		RDCloudView root = Bridge.view(app);
		app.openWindow("second", 0, "index.html");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		RDCloudView second = Bridge.view(app);
		assertEquals("second", second.getWindowName());

		exec(root, SinaWeiboShareManager.class, "share", "2", "{\"mediaTitle\":\"T\",\"mediaUrl\":\"http://w/1\"}", "cbRoot");
		WeiboMultiMessage message = share(second, 2, "{\"mediaTitle\":\"T\",\"mediaUrl\":\"http://w/1\"}");
		assertEquals("http://w/1", message.mediaObject.actionUrl);
		assertEquals("cbRoot(0);", await(root, "cbRoot("));
		assertEquals("cb(0);", await(second, "cb("));
		String token = token();
		assertTrue(token.length() > 0);

		share(second, 0, "{\"content\":\"again\"}");
		assertEquals(token, token());
		exec(second, SinaWeiboShareManager.class, "clean");
		assertEquals("", token());

		// a message with nothing in it is refused
		exec(second, SinaWeiboShareManager.class, "share", "0", "{\"content\":\" \"}", "empty");
		assertEquals("empty(-2);", await(second, "empty("));
	}

	@Test
	public void missingAppKeyIsShown() throws Exception {
		Start.launch();
		RDCloudView view = Bridge.view(App.getInstance());
		FileWriter config = new FileWriter(new File(ResManager.getInstance().getPath(ResManager.APP_URI), "pluginConfigs.xml"));
		config.write("<pluginConfigs><plugin domain=\"sinaWeibo\"/></pluginConfigs>");
		config.close();
		exec(view, SinaWeiboShareManager.class, "share", "0", "{\"content\":\"Hello\"}", "cb");
		assertEquals("The Sina Weibo app key is missing", ShadowToast.getTextOfLatestToast());
	}
}
