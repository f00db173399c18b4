/*
 * Checks the bridge between pages and Java plugins on an app started by Start.launch: the script
 * RDCloudScript.RDScript that gives pages their domains, exec calls that a view routes to a
 * plugin, and how long each plugin lives. Each test launches the app afresh and runs idle() after
 * calls whose effect it then asserts, so that work queued on the main looper has run.
 */
package com.jaltatia.mobile.hybridframework.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol.AppWidget;
import com.jaltatia.mobile.hybridframework.framework.Manager.log.LogManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.zip.zip;
import com.jaltatia.mobile.hybridframework.plugin.plugin_imagecompressor.ImageCompressor;
import com.jaltatia.mobile.hybridframework.plugin.qq.QQManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private static String url(Class<?> plugin, String method) {
		return "RDCloud://" + plugin.getName() + "/" + method + "/0";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScriptGivesEachDomainItsMethodsAndProperties() throws Exception {
		App app = Start.launch();
		RDCloudView view = app.getContainer().getComponentList().getLast().findWindowByName("root").getmMainView();
		// Takes the id of the LogManager injected into the root page, because the script's address
		// for its method i ends in that id.
		int logId = view.getInjectedFMJSObj().values().stream().filter(p -> p instanceof LogManager).findFirst().get().getId();
		String script = RDCloudScript.RDScript;
		assertTrue(script.contains("i:function(){return exec('RDCloud://" + LogManager.class.getName() + "/i/" + logId
				+ "',arguments,false,false);}"));
		assertTrue(script.contains("getCurrentComponentInfo:function(){return exec('RDCloud://" + AppWidget.class.getName()
				+ "/getCurrentComponentInfo/"));
		// Some generated methods pass true, true as the last two exec arguments, where i passes
		// false, false; which methods do so is not checked.
		assertTrue(script.contains(",true,true);}"));
		// The QQ domain is returned from a lookup by name rather than set on window.
		assertTrue(script.contains("if(name=='QQ'){return {"));
		assertTrue(script.contains("QQLogout:2"));
		assertTrue(script.contains("/isLogin/"));
		assertTrue(script.contains("window.DatabaseManager_"));
	}

	@Test
	public void execCallsThePluginOfTheCallingViewAndAnswersInIt() throws Exception {
		App app = Start.launch();
		RDCloudWindow root = app.getContainer().getComponentList().getLast().findWindowByName("root");
		app.openPopWindow("main", "root", "pop", new Rect(), 0, "leftPage.html");
		idle();
		RDCloudView page = root.getmMainView();
		RDCloudView popover = root.findPopByName("pop").getRefreshableView();

		// exec returns the plugin's answer as text, such as "Android" or "false"; an unknown
		// method or plugin class gives null.
		assertEquals("Android", page.exec(url(AppWidget.class, "getPlatform"), "[]"));
		assertEquals("false", popover.exec(url(QQManager.class, "isLogin"), "[]"));
		assertNull(page.exec(url(AppWidget.class, "noSuchMethod"), "[]"));
		assertNull(page.exec("RDCloud://no.such.Plugin/x/0", "[]"));

		// A missing zip makes decompress call the error callback "err" with a message, and only in
		// the popover that called it, not in the root page.
		popover.exec(url(zip.class, "decompress"), "[\"/no/such.zip\",\"/tmp\",\"ok\",\"err\"]");
		idle();
		assertEquals("err('zip file is not exist');", shadowOf(popover).getLastEvaluatedJavascript());
		assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("err("));

		// a plugin that answers in its window answers in the popover that called it
		popover.exec(url(ImageCompressor.class, "getMetaData"), "[\"/no/such.jpg\",\"meta\"]");
		idle();
		// The answer comes wrapped in setTimeout, and for a missing image the callback gets 1.
		assertEquals("setTimeout(function(){meta(1);},0);", shadowOf(popover).getLastEvaluatedJavascript());
		assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("setTimeout("));
	}

	@Test
	public void windowPluginsArePerViewAndDestroyedWithTheirWindow() throws Exception {
		// AppWidget is made for each window while LogManager is one instance shared by windows;
		// each view's map also finds a plugin by its id.
		App app = Start.launch();
		app.openWindow("second", 0, "leftPage.html");
		app.openWindow("third", 0, "rightPage.html");
		idle();
		RDCloudComponent main = app.getContainer().getComponentList().getLast();
		RDCloudWindow root = main.findWindowByName("root");
		RDCloudWindow second = main.findWindowByName("second");
		InternalPluginBase rootWidget = root.getInjectedFMJSObj().get(AppWidget.class);
		assertNotSame(rootWidget, second.getInjectedFMJSObj().get(AppWidget.class));
		assertSame(root.getInjectedFMJSObj().get(LogManager.class), second.getInjectedFMJSObj().get(LogManager.class));
		assertSame(rootWidget, root.getmMainView().getInjectedFMJSObj().get(rootWidget.getId()));

		// the top window leaves after its exit animation; the one below it at once
		app.backToWindow("main", "root");
		idle();
		// After going back, second is detached, its plugin map emptied and only root stays in the
		// list.
		assertFalse(second.isAttachedToWindow());
		assertTrue(second.getInjectedFMJSObj().isEmpty());
		assertEquals(1, main.getWindowList().size());
	}
}
