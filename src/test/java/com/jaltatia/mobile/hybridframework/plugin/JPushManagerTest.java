/*
 * These tests drive the JPush plugin through a PageBridge, calling its methods by name as a page
 * would. They check each effect in one of two places: the static fields JPushInterface keeps, read
 * by reflection, or the JavaScript the page last received. The first test covers the settings,
 * stopping and resuming, and clearing notifications. The second sends broadcasts shaped like the
 * push service's and checks the page callbacks, the saved opened push, the App restart and the
 * onLoad call that follows. Broadcasts are only delivered when the main looper is idled, so every
 * send goes through broadcast.
 */
package com.jaltatia.mobile.hybridframework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.plugin.plugin_jpush.JPushManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class JPushManagerTest {

	/**
	 * Reads a private static field of JPushInterface by name, which holds the value the plugin
	 * last passed in; ints come back boxed, so assertEquals(22, ...) compares Integer with
	 * Integer.
	 */
	private static Object state(String name) {
		return ReflectionHelpers.getStaticField(JPushInterface.class, name);
	}

	/** Sends intent as the JPush service does: in the app's category, with its permission. */
	private static void broadcast(Context context, Intent intent) throws Exception {
		// The category is the package name and the permission is the package name plus
		// ".permission.JPUSH_MESSAGE", so only a receiver registered for this app's category gets
		// the intent.
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
		// Robolectric queues the broadcast on the main looper; idling runs the receiver before the
		// caller asserts on its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsReachThePushService() throws Exception {
		PageBridge page = new PageBridge();
		// The plugin answers status queries with the strings "true" and "false", not booleans.
		assertEquals("false", page.exec(JPushManager.class, "getJPushStatus"));
		page.exec(JPushManager.class, "init");
		assertEquals("true", page.exec(JPushManager.class, "getJPushStatus"));
		// init registers the device, so from then on the registration id is non-empty.
		assertTrue(page.exec(JPushManager.class, "getRegId").length() > 0);

		// Tags arrive as a JSON array string and must reach JPushInterface as a set.
		page.exec(JPushManager.class, "setTags", "[\"a\", \"b\"]");
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), state("sTags"));
		page.exec(JPushManager.class, "setAlias", "u1");
		assertEquals("u1", state("sAlias"));
		// setAliasAndTags replaces both values: the alias becomes u2 and the tags become {c},
		// dropping a and b.
		page.exec(JPushManager.class, "setAliasAndTags", "u2", "[\"c\"]");
		assertEquals("u2", state("sAlias"));
		assertEquals(new HashSet<String>(Arrays.asList("c")), state("sTags"));
		// The arguments are start hour, end hour and day list. The list "1, 2,3" has a space after
		// one comma and still gives {1, 2, 3}, so the plugin must trim each item.
		page.exec(JPushManager.class, "setPushTime", "8", "22", "1, 2,3");
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), state("sPushDays"));
		assertEquals(22, state("sPushEndHour"));
		// The string "3" must reach the field as the int 3.
		page.exec(JPushManager.class, "setLatesNotificationNumber", "3");
		assertEquals(3, state("sLatestNotificationNumber"));

		// stopPush turns the status to "false" and resumePush turns it back to "true".
		page.exec(JPushManager.class, "stopPush");
		assertEquals("false", page.exec(JPushManager.class, "getJPushStatus"));
		page.exec(JPushManager.class, "resumePush");
		assertEquals("true", page.exec(JPushManager.class, "getJPushStatus"));

		NotificationManager nm = (NotificationManager) page.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted straight to the manager, so clearAllNotifies has something to
		// cancel and the shadow's count must fall from 1 to 0.
		nm.notify(1, new Notification());
		page.exec(JPushManager.class, "clearAllNotifies");
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pushesReachTheListenersAndAnOpenedOneReloads() throws Exception {
		PageBridge page = new PageBridge();
		App app = page.app;
		// The first name is the JavaScript function called for pushes and the second is the one
		// called for errors.
		page.exec(JPushManager.class, "addCallBack", "onPush", "onError");
		broadcast(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "m1")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "hi").putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}"));
		// A custom message becomes an onPush call with _j_msgid and an aps object. The missing
		// title, sound and badge are written as the string "null", and EXTRA_EXTRA is inserted as
		// raw JSON, not as a quoted string.
		assertEquals("onPush({_j_msgid:\"m1\",aps:{title:\"null\",alert:\"hi\",extras:{\"k\":1},sound:\"null\",badge:\"null\"}});",
				page.js());
		// a notification carries its text as the alert
		broadcast(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "m2")
				.putExtra(JPushInterface.EXTRA_ALERT, "note").putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "T"));
		// Only the prefix is checked; the full script is the failure message, so a mismatch shows
		// what the page got.
		assertTrue(page.js(), page.js().startsWith("onPush({_j_msgid:\"m2\",aps:{title:\"T\",alert:\"note\","));
		// Once the callback is removed, m3 produces no new call, so the last script still carries
		// m2.
		page.exec(JPushManager.class, "removeCallBack", "onPush");
		broadcast(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "m3"));
		assertTrue(page.js().contains("m2"));

		broadcast(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MSG_ID, "m4")
				.putExtra(JPushInterface.EXTRA_ALERT, "open"));
		// Opening a notification saves the push JSON under key "push" in the "push" preferences.
		// notification_id reads "0" because the intent sets no EXTRA_NOTIFICATION_ID.
		String push = app.getSharedPreferences("push", 0).getString("push", "");
		assertTrue(push, push.startsWith("{_j_msgid:\"m4\",notification_id:\"0\",aps:{title:\"null\",alert:\"open\""));
		// The same JSON travels as the "push" extra of the intent that starts App.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(App.class.getName(), started.getComponent().getClassName());
		assertEquals(push, started.getStringExtra("push"));
		// onNewIntent is protected, so it is called by reflection; handing App the started intent
		// must make the first window's main view evaluate the guarded rd.onLoad script.
		ReflectionHelpers.callInstanceMethod(app, "onNewIntent", ClassParameter.from(Intent.class, started));
		// The main view is reached through the container, then the first component, then that
		// component's first window.
		RDCloudView first = app.getContainer().getComponentList().getFirst().getWindowList().getFirst().getmMainView();
		assertEquals("if(window.rd&&rd.onLoad){rd.onLoad();}", shadowOf(first).getLastEvaluatedJavascript());

		// a push that comes before any JPushManager is made reaches no one
		ReflectionHelpers.setStaticField(JPushManager.class, "instance", null);
		// Nothing is asserted here, so these two deliveries pass only if the receiver copes with
		// having no instance and throws nothing.
		broadcast(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "m5"));
		broadcast(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_MSG_ID, "m6"));
	}
}
