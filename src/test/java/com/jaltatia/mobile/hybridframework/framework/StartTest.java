/*
 * Tests the app's start path under Robolectric: the first-run copy of the app and plugin files,
 * the script built from the plugins, the main component with its side pages, the version rule for
 * copying again, the flow from splash to guide, and back-key handling. Start.launch and Start.load
 * are shared helpers that bring the app up; appFile resolves names under the folder that
 * ResManager maps from APP_URI.
 */
package com.jaltatia.mobile.hybridframework.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jaltatia.mobile.hybridframework.R;
import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudScript;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import slidemenu.SlideComponent;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static File appFile(String name) {
		return new File(ResManager.getInstance().getPath(ResManager.APP_URI), name);
	}

	@Test
	public void firstRunCopiesTheAppAndAppShowsTheMainPage() throws Exception {
		App app = Start.launch();

		assertTrue(appFile("application.xml").isFile());
		assertTrue(new File(ResManager.getInstance().getPath(ResManager.PLUGIN_URI), "plugins.xml").isFile());
		assertEquals("1001", app.getRDCloudAppInfo().appId);
		// The generated script defines rd.require with one branch per plugin name.
		assertTrue(RDCloudScript.RDScript.contains("rd.require=function(name){"));
		assertTrue(RDCloudScript.RDScript.contains("if(name=='log')"));
		assertTrue(RDCloudScript.RDScript.contains("if(name=='JPush')"));

		RDCloudComponent main = app.getContainer().getComponentList().getLast();
		assertEquals("main", main.getName());
		RDCloudView root = main.findWindowByName("root").getmMainView();
		assertEquals("file://" + appFile("component/main/index.html").getAbsolutePath(), shadowOf(root).getLastLoadedUrl());
		// The side pages are fragments tagged leftPage and rightPage, and each loads its own HTML
		// from the main component.
		SlideComponent left = (SlideComponent) app.getSupportFragmentManager().findFragmentByTag("leftPage");
		SlideComponent right = (SlideComponent) app.getSupportFragmentManager().findFragmentByTag("rightPage");
		assertTrue(shadowOf(left.getView()).getLastLoadedUrl().endsWith("main/leftPage.html"));
		assertTrue(shadowOf(right.getView()).getLastLoadedUrl().endsWith("main/rightPage.html"));
		// The primary frame holds exactly one child.
		assertEquals(1, ((ViewGroup) app.findViewById(R.id.flPrimary)).getChildCount());
	}

	@Test
	public void theAppIsCopiedAgainOnlyWhenItsVersionChanged() throws Exception {
		Start.load();
		RDCloudApplication application = RDCloudApplication.getApp();
		File index = appFile("component/main/index.html");
		// Deleting a copied file shows whether onCreate copies the app again.
		assertTrue(index.delete());

		// The version on disk is unchanged, so onCreate must not copy, and the deleted file stays
		// missing.
		application.onCreate();
		Start.awaitLoad();
		assertFalse(index.exists());

		FileWriter writer = new FileWriter(appFile("application.xml"));
		// Writing a different version into the copied application.xml makes the next onCreate copy
		// the app again and restore index.html.
		writer.write("<application><version>0.9</version></application>");
		writer.close();
		application.onCreate();
		Start.awaitLoad();
		assertTrue(index.isFile());
	}

	@Test
	public void splashImagesAreShownAsAGuideThatLeadsToApp() throws Exception {
		Start.load();
		File splash = appFile("splash");
		splash.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(splash, "1.png"));
		// A 4x4 PNG in the splash folder is enough for the welcome screen to lead to the guide.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the clock three seconds, so the welcome screen's delayed start of the next
		// activity runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, next).setup();
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.vp_guide);
		assertEquals(2, pager.getAdapter().getCount());
		// Moving to the last page starts App and finishes the guide.
		pager.setCurrentItem(1);
		assertEquals(App.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.get().isFinishing());
		guide.destroy();
		// Destroying the guide removes the splash folder.
		assertFalse(splash.exists());
	}

	@Test
	public void backClosesWindowsThenExitsOnASecondPressWithinThreeSeconds() throws Exception {
		App app = Start.launch();
		RDCloudComponent main = app.getContainer().getComponentList().getLast();
		app.openWindow("second", 0, "index.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.getWindowList().size());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two windows open, back closes the top one instead of exiting.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.getWindowList().size());
		assertFalse(app.isFinishing());

		// With only the root window left, the first press shows only the hint toast.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		// After more than three seconds the hint has expired, so the next press is treated as a
		// first press again; only a second press within three seconds finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(app.isFinishing());
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(app.isFinishing());
	}
}
