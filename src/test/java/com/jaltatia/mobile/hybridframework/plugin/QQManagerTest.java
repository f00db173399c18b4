/*
 * These tests exercise the QQ plugin through a PageBridge: detecting the installed app, signing in
 * and out, reading user info, and sharing news, audio and images. Each outcome is read back as the
 * JavaScript callback the page last received, with a status code first and, for most calls, a
 * quoted string after it. The last step feeds QQ's reply through App.onActivityResult to show that
 * it reaches the share still waiting.
 */
package com.jaltatia.mobile.hybridframework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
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
		PageBridge page = new PageBridge();
		// isInstalled looks at the package manager: it answers "false" until a package named
		// com.tencent.mobileqq is added to the shadow.
		assertEquals("false", page.exec(QQManager.class, "isInstalled"));
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(page.app.getPackageManager()).installPackage(qq);
		assertEquals("true", page.exec(QQManager.class, "isInstalled"));

		// init takes the app id; login, user info and shares below all depend on it.
		page.exec(QQManager.class, "init", "1104");
		assertEquals("false", page.exec(QQManager.class, "isLogin"));
		// login answers the named callback with 0. A second login while already signed in also
		// answers 0, this time to the new callback name.
		page.exec(QQManager.class, "login", "onLogin");
		assertEquals("onLogin(0);", page.js());
		page.exec(QQManager.class, "login", "onLogin2");
		assertEquals("onLogin2(0);", page.js());
		assertEquals("true", page.exec(QQManager.class, "isAuthorized"));

		page.exec(QQManager.class, "getUserInfo", "onInfo");
		// The user info is a single-quoted JS string with escaped double quotes: each \\\" in the
		// Java literal is \" in the script.
		assertTrue(page.js(), page.js().startsWith("onInfo(0,'{ret:\\\"0\\\",openid:\\\""));
		page.exec(QQManager.class, "logout", "onLogout");
		// logout answers with status 2 rather than 0 and leaves isLogin "false".
		assertEquals("onLogout(2);", page.js());
		assertEquals("false", page.exec(QQManager.class, "isLogin"));
		page.exec(QQManager.class, "getUserInfo", "onInfo");
		// After sign-out, getUserInfo fails with -1 and the reason 'not signed in'.
		assertEquals("onInfo(-1,'not signed in');", page.js());
	}

	@Test
	public void sharesReachQQAndQzone() throws Exception {
		PageBridge page = new PageBridge();
		// Sharing before init fails with -1 and 'Send Failed', even with an empty JSON object.
		page.exec(QQManager.class, "shareNews", "{}", "cb");
		assertEquals("cb(-1,'Send Failed');", page.js());
		page.exec(QQManager.class, "init", "1104");

		// With type 0 the imageUrl stays a string; with type 1 it becomes a one-item JSON array.
		// The echoed JSON writes slashes as \/, which the expected strings include.
		page.exec(QQManager.class, "shareNews", "{\"title\":\"T\",\"imageUrl\":\"http://i/1.png\",\"type\":0}", "cb");
		assertTrue(page.js(), page.js().contains("\"imageUrl\":\"http:\\/\\/i\\/1.png\""));
		page.exec(QQManager.class, "shareNews", "{\"title\":\"T\",\"imageUrl\":\"http://i/1.png\",\"type\":1}", "cb");
		assertTrue(page.js(), page.js().contains("\"imageUrl\":[\"http:\\/\\/i\\/1.png\"]"));
		// The mediaUrl of an audio share is sent under the key audio_url, and the callback status
		// is 0.
		page.exec(QQManager.class, "shareAudio", "{\"mediaUrl\":\"http://a/1.mp3\"}", "cb");
		assertTrue(page.js(), page.js().startsWith("cb(0,") && page.js().contains("\"audio_url\":\"http:\\/\\/a\\/1.mp3\""));

		// A local path that does not exist fails with -1, and the message names the path.
		page.exec(QQManager.class, "shareImage", "{\"imageUrl\":\"/no/such.png\"}", "cb");
		assertEquals("cb(-1,'File not find: /no/such.png');", page.js());
		// A real 4 by 4 PNG written by ImageCompressorTest, so the file check passes.
		String image = ImageCompressorTest.image(Bitmap.CompressFormat.PNG, 4, 4).getAbsolutePath();
		page.exec(QQManager.class, "shareImage", "{\"imageUrl\":\"" + image + "\"}", "cb");
		// On success the request names a copy under hybrid/tmp in external storage as
		// imageLocalUrl; the \/ escapes are undone before the path is compared.
		assertTrue(page.js(), page.js().startsWith("cb(0,") && page.js().replace("\\/", "/")
				.contains("\"imageLocalUrl\":\"" + Environment.getExternalStorageDirectory() + "/hybrid/tmp/"));

		// QQ's answer that comes back as an activity result reaches the waiting share
		Intent answer = new Intent().putExtra("ret", 0).putExtra("msg", "shared");
		// Request code 10103 and RESULT_OK with ret 0 and msg "shared" go to App's protected
		// onActivityResult. The waiting share's callback must get 0 and a JSON string holding that
		// msg.
		ReflectionHelpers.callInstanceMethod(page.app, "onActivityResult", ClassParameter.from(int.class, 10103),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer));
		assertTrue(page.js(), page.js().startsWith("cb(0,'{") && page.js().contains("\"msg\":\"shared\""));
	}
}
