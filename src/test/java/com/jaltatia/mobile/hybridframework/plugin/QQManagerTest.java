package com.jaltatia.mobile.hybridframework.plugin;

import static com.jaltatia.mobile.hybridframework.plugin.Bridge.exec;
import static com.jaltatia.mobile.hybridframework.plugin.Bridge.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.plugin.qq.QQManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class QQManagerTest {

	@Test
	public void signInUserInfoAndSignOut() throws Exception {
		App app = Start.launch();
		RDCloudView view = Bridge.view(app);
		assertEquals("false", exec(view, QQManager.class, "isInstalled"));
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		assertEquals("true", exec(view, QQManager.class, "isInstalled"));

		exec(view, QQManager.class, "init", "1104");
		assertEquals("false", exec(view, QQManager.class, "isLogin"));
		exec(view, QQManager.class, "login", "onLogin");
		assertEquals("onLogin(0);", last(view));
		assertEquals("true", exec(view, QQManager.class, "isAuthorized"));

		exec(view, QQManager.class, "getUserInfo", "onInfo");
		assertTrue(last(view), last(view).startsWith("onInfo(0,'{ret:\\\"0\\\",openid:\\\""));
		exec(view, QQManager.class, "logout", "onLogout");
		assertEquals("onLogout(2);", last(view));
		assertEquals("false", exec(view, QQManager.class, "isLogin"));
		exec(view, QQManager.class, "getUserInfo", "onInfo");
		assertEquals("onInfo(-1,'not signed in');", last(view));
	}

	@Test
	public void sharesReachQQAndQzone() throws Exception {
		App app = Start.launch();
		RDCloudView view = Bridge.view(app);
		exec(view, QQManager.class, "init", "1104");

		exec(view, QQManager.class, "shareNews", "{\"title\":\"T\",\"imageUrl\":\"http://i/1.png\",\"type\":0}", "cb");
		assertTrue(last(view), last(view).contains("\"imageUrl\":\"http:\\/\\/i\\/1.png\""));
		exec(view, QQManager.class, "shareNews", "{\"title\":\"T\",\"imageUrl\":\"http://i/1.png\",\"type\":1}", "cb");
		assertTrue(last(view), last(view).contains("\"imageUrl\":[\"http:\\/\\/i\\/1.png\"]"));
		exec(view, QQManager.class, "shareAudio", "{\"mediaUrl\":\"http://a/1.mp3\"}", "cb");
		assertTrue(last(view), last(view).startsWith("cb(0,") && last(view).contains("\"audio_url\":\"http:\\/\\/a\\/1.mp3\""));

		exec(view, QQManager.class, "shareImage", "{\"imageUrl\":\"/no/such.png\"}", "cb");
		assertEquals("cb(-1,'File not find: /no/such.png');", last(view));
		String image = Bridge.image(Bitmap.CompressFormat.PNG, 4, 4).getAbsolutePath();
		exec(view, QQManager.class, "shareImage", "{\"imageUrl\":\"" + image + "\"}", "cb");
		assertTrue(last(view), last(view).startsWith("cb(0,") && last(view).replace("\\/", "/")
				.contains("\"imageLocalUrl\":\"" + Environment.getExternalStorageDirectory() + "/hybrid/tmp/"));

		// QQ's answer that comes back as an activity result reaches the waiting share
		Intent answer = new Intent().putExtra("ret", 0).putExtra("msg", "shared");
		ReflectionHelpers.callInstanceMethod(app, "onActivityResult", ClassParameter.from(int.class, 10103),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer));
		assertTrue(last(view), last(view).startsWith("cb(0,'{") && last(view).contains("\"msg\":\"shared\""));
	}
}
