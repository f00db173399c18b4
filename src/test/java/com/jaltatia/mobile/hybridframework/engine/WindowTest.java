/*
 * Drives App's windows, components and popovers on an app started by Start.launch and checks the
 * views and the page scripts that result. It covers windows stacking and being reused by name,
 * life events such as onDestroy and onForeground sent to pages, a web-page window with its bars,
 * components opening, closing and going back, popover order and frames, scripts sent to named
 * views, and activity results sent back to the plugin of the view that asked. Each test launches
 * afresh and calls idle() so that work queued on the main looper runs before it asserts.
 */
package com.jaltatia.mobile.hybridframework.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.mobile.hybridframework.R;
import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.RDComponentInfoManager;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RDCloudComponent component(App app, String name) {
		return app.getContainer().findComponentByName(name);
	}

	private static RDCloudWindow rootWindow(App app) {
		return component(app, "main").findWindowByName("root");
	}

	/** The life event the window's page heard last, such as "onForeground". */
	private static boolean heardLast(RDCloudWindow window, String event) {
		// Looks only at the last script the page evaluated, so an event followed by any other
		// script no longer counts as heard.
		return String.valueOf(shadowOf(window.getmMainView()).getLastEvaluatedJavascript()).contains("rd." + event + "(");
	}

	/** A second component, "other", beside the bundled main one. */
	private static void addOtherComponent() throws Exception {
		// Writes component.xml, whose entry is index.html, into folder other under the components
		// path, then reloads the component info so that openComponentWindow("other", ...) can find
		// it.
		File folder = new File(ResManager.getInstance().getPath(ResManager.COMPONENTS_URI), "other");
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, "component.xml"));
		writer.write("<component><entry>index.html</entry></component>");
		writer.close();
		RDComponentInfoManager.getInstance().reload();
	}

	@Test
	public void windowsStackAndANameAlreadyOpenIsReused() throws Exception {
		App app = Start.launch();
		RDCloudComponent main = component(app, "main");
		app.openWindow("second", 0, "leftPage.html");
		// Opening a name that is already open reuses its window: the list holds root and second
		// only, and second now shows rightPage.html.
		app.openWindow("second", 0, "rightPage.html");
		idle();
		assertEquals(2, main.getWindowList().size());
		RDCloudWindow second = main.getWindowList().getLast();
		assertEquals("second", second.getName());
		// A window is added to its component's view.
		assertSame(main.getView(), second.getParent());
		assertTrue(shadowOf(second.getmMainView()).getLastLoadedUrl().endsWith("main/rightPage.html"));

		// A window left is destroyed and the one now on top comes to the foreground.
		app.openWindow("third", 0, "index.html");
		idle();
		RDCloudWindow third = main.findWindowByName("third");
		app.closeWindow("third");
		idle();
		assertTrue(heardLast(third, "onDestroy"));
		assertTrue(heardLast(second, "onForeground"));
		app.openWindow("third", 0, "index.html");
		idle();
		third = main.findWindowByName("third");
		// Going back to root destroys every window above it (second and third), and root hears
		// onForeground.
		app.backToWindow("main", "root");
		idle();
		assertTrue(heardLast(second, "onDestroy"));
		assertTrue(heardLast(third, "onDestroy"));
		assertTrue(heardLast(rootWindow(app), "onForeground"));
	}

	@Test
	public void aWebPageWindowHasItsTitleProgressAndNavigationBars() throws Exception {
		App app = Start.launch();
		// Type 2 with an http address opens a web-page window whose view loads that address
		// unchanged.
		app.openWindow("web", 2, "http://127.0.0.1/page.html");
		idle();
		RDCloudWindow web = component(app, "main").findWindowByName("web");
		RDCloudView view = web.getmMainView();
		assertEquals("http://127.0.0.1/page.html", shadowOf(view).getLastLoadedUrl());
		// Calls the web chrome client by hand, as the page would; the title and the progress (40)
		// then show in the window's bars.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "The page");
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals("The page", ((TextView) web.findViewById(R.id.type_url_title_bar_title)).getText().toString());
		assertEquals(40, ((ProgressBar) web.findViewById(R.id.type_url_top_bar_progress)).getProgress());
		// The web view's container is laid out below the title bar and above the bottom bar.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
		assertEquals(R.id.type_url_bottom_bar, lp.getRules()[RelativeLayout.ABOVE]);
		assertEquals(R.id.type_url_title_bar, lp.getRules()[RelativeLayout.BELOW]);
	}

	@Test
	public void componentsOpenReuseCloseAndGoBack() throws Exception {
		App app = Start.launch();
		addOtherComponent();
		app.openComponentWindow("other", "w1", 0, "index.html");
		idle();
		app.openComponentWindow("other", "w2", 0, "index.html");
		app.openComponentWindow("other", "w3", 0, "index.html");
		idle();
		LinkedList<RDCloudComponent> components = app.getContainer().getComponentList();
		// The list holds main and other, and other has w1, w2 and w3.
		assertEquals(2, components.size());
		RDCloudComponent other = components.getLast();
		assertEquals("other", other.getName());
		assertEquals(3, other.getWindowList().size());

		app.closeWindow("w3");
		idle();
		assertEquals(2, other.getWindowList().size());
		// Going back to w1 closes w2 but keeps the component.
		app.backToWindow("other", "w1");
		idle();
		assertEquals(2, components.size());
		assertEquals(1, other.getWindowList().size());
		assertEquals("w1", other.getWindowList().getLast().getName());
		// Going back to a window of main removes other, together with its fragment tagged "other",
		// and main's root comes to the foreground.
		app.backToWindow("main", "root");
		idle();
		assertEquals(1, components.size());
		assertEquals("main", components.getLast().getName());
		assertNull(app.getSupportFragmentManager().findFragmentByTag("other"));
		assertTrue(heardLast(rootWindow(app), "onForeground"));
		// Closing a component's only window closes the component.
		app.openComponentWindow("other", "w1", 0, "index.html");
		idle();
		app.closeWindow("w1");
		idle();
		assertEquals(1, components.size());

		app.openComponentWindow("other", "w1", 0, "index.html");
		idle();
		app.closeComponent("other");
		idle();
		// Closing other leaves main as the current component.
		assertEquals("main", app.getCurrentComponentInfo().name);
		// The last component asks for a second close within 3 s, then the app finishes.
		app.closeComponent("main");
		assertEquals(1, components.size());
		// The first close shows the press-again toast and keeps the activity running; the second
		// finishes it.
		assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		app.closeComponent("main");
		assertTrue(app.isFinishing());
	}

	@Test
	public void popoversOpenOnceKeepTheirOrderAndClose() throws Exception {
		App app = Start.launch();
		RDCloudWindow root = rootWindow(app);
		// A zero Rect gives a popover of full width; Rect(10, 20, 110, 220) gives width 110 - 10 =
		// 100, height 220 - 20 = 200 and topMargin 20.
		app.openPopWindow("main", "root", "a", new Rect(0, 0, 0, 0), 0, "leftPage.html");
		app.openPopWindow("main", "root", "b", new Rect(10, 20, 110, 220), 0, "rightPage.html");
		idle();
		PullToRefreshWebView a = root.findPopByName("a");
		PullToRefreshWebView b = root.findPopByName("b");
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, a.getLayoutParams().width);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
		assertEquals(100, lp.width);
		assertEquals(200, lp.height);
		assertEquals(20, lp.topMargin);
		assertTrue(shadowOf(a.getRefreshableView()).getLastLoadedUrl().endsWith("main/leftPage.html"));

		int children = root.getChildCount();
		// Reopening "a" adds no view: a becomes the last child, and b is now first in the popup
		// list, so the list keeps the same order as the children.
		app.openPopWindow("main", "root", "a", new Rect(), 0, "index.html");
		idle();
		assertEquals(children, root.getChildCount());
		assertSame(a, root.getChildAt(children - 1));
		assertEquals(b, root.getPopupList().getFirst());

		// bringToBelow puts a under b both among the children and in the list; bringToAbove turns
		// this around.
		app.bringToBelow("main", "root", "a", "b");
		idle();
		assertTrue(root.indexOfChild(a) < root.indexOfChild(b));
		assertSame(a, root.getPopupList().getFirst());
		app.bringToAbove("main", "root", "a", "b");
		idle();
		assertTrue(root.indexOfChild(a) > root.indexOfChild(b));
		assertSame(a, root.getPopupList().getLast());
		// bringPopoverToFront and sendPopoverToBack are asserted with no idle() first.
		app.bringPopoverToFront("main", "root", "b");
		assertSame(b, root.getChildAt(root.getChildCount() - 1));
		assertSame(b, root.getPopupList().getLast());
		app.sendPopoverToBack("main", "root", "b");
		assertTrue(root.indexOfChild(b) < root.indexOfChild(a));
		assertSame(b, root.getPopupList().getFirst());

		app.setPopoverVisible("main", "root", "a", false);
		assertEquals(View.INVISIBLE, a.getVisibility());
		// A width of 0 becomes MATCH_PARENT; the height 50 and leftMargin 5 are kept as given.
		app.setPopFrame("main", "root", "b", 5, 6, 0, 50);
		idle();
		lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, lp.width);
		assertEquals(50, lp.height);
		assertEquals(5, lp.leftMargin);

		// closePopover with 0 as its second argument removes a from the view and the list before
		// any idle(), leaving b alone.
		root.closePopover("a", 0);
		assertNull(root.findPopByName("a"));
		assertEquals(1, root.getPopupList().size());
	}

	@Test
	public void framesVisibilityAndScriptsReachTheNamedViews() throws Exception {
		App app = Start.launch();
		RDCloudWindow root = rootWindow(app);
		app.openPopWindow("main", "root", "pop", new Rect(), 0, "leftPage.html");
		// The component frame 1, 2, 300, 400 gives width 300 and topMargin 2; the window frame 3,
		// 4, 200, 100 gives height 100 and leftMargin 3.
		app.setComponentFrame("main", 1, 2, 300, 400);
		app.setWindowFrame("main", "root", 3, 4, 200, 100);
		app.setWindowVisible("main", "root", false);
		idle();
		FrameLayout.LayoutParams componentLp = (FrameLayout.LayoutParams) component(app, "main").getView().getLayoutParams();
		assertEquals(300, componentLp.width);
		assertEquals(2, componentLp.topMargin);
		FrameLayout.LayoutParams windowLp = (FrameLayout.LayoutParams) root.getLayoutParams();
		assertEquals(100, windowLp.height);
		assertEquals(3, windowLp.leftMargin);
		assertEquals(View.INVISIBLE, root.getVisibility());

		// A null popover name sends the script to the window's page, and a name sends it to that
		// popover.
		app.evaluateScript("main", "root", null, "page()");
		app.evaluateScript("main", "root", "pop", "popover()");
		assertEquals("page()", shadowOf(root.getmMainView()).getLastEvaluatedJavascript());
		assertEquals("popover()", shadowOf(root.findPopByName("pop").getRefreshableView()).getLastEvaluatedJavascript());
		// A name that is not open reaches nothing.
		app.evaluateScript("none", "root", null, "page()");
		// These calls name no open component or window, so they assert nothing; they only have to
		// return without throwing.
		app.setPopoverVisible("none", "root", "pop", false);
		root.evaluateJavascript("none", "page()");
		root.evaluatePopJavascript("none", "pop", "popover()");
	}

	/** A plugin that keeps the last result it got. */
	public static class ResultPlugin extends InternalPluginBase {
		/**
		 * -1 means that no result has arrived.
		 */
		int requestCode = -1;
		Intent data;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.data = data;
		}
	}

	@Test
	public void anActivityResultReachesThePluginOfTheViewThatAsked() throws Exception {
		App app = Start.launch();
		RDCloudWindow root = rootWindow(app);
		app.openPopWindow("main", "root", "pop", new Rect(), 0, "leftPage.html");
		idle();
		RDCloudView popView = root.findPopByName("pop").getRefreshableView();
		ResultPlugin onPage = new ResultPlugin();
		ResultPlugin onPopover = new ResultPlugin();
		// Both plugins go in under the same id 200, one in the page's map and one in the popover's
		// plugin map, so the result must reach the asking view to land in onPopover.
		root.getmMainView().getInjectedFMJSObj().put(200, onPage);
		popView.getInjectedPluginJSObj().put(200, onPopover);

		// Request codes stay within 16 bits however many requests are made.
		for (int i = 0; i < 40; i++) {
			// Each call asks with request code 5 for plugin 200 of the popover; the plugin gets 5
			// back and not the code the activity used.
			root.startActivityForResult(popView, new Intent("pick"), 5, 200);
		}
		ShadowActivity shadow = shadowOf(app);
		// Only the first of the 40 requests gets an answer.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		Intent result = new Intent("picked");
		shadow.receiveResult(started.intent, Activity.RESULT_OK, result);

		assertEquals(5, onPopover.requestCode);
		assertSame(result, onPopover.data);
		assertEquals(-1, onPage.requestCode);
		assertNotNull(started.intent);
	}

	@Test
	public void aResultForAViewClosedMeanwhileReachesNoOtherView() throws Exception {
		App app = Start.launch();
		addOtherComponent();
		RDCloudWindow root = rootWindow(app);
		// A popover, a window and a component each ask and close; new views take their places.
		app.openPopWindow("main", "root", "a", new Rect(), 0, "leftPage.html");
		app.openWindow("second", 0, "leftPage.html");
		idle();
		// Requests come from popover a, window second and, later, w1 of component other, and each
		// of these closes before any answer arrives.
		root.startActivityForResult(root.findPopByName("a").getRefreshableView(), new Intent("pop"), 5, 200);
		RDCloudWindow second = component(app, "main").findWindowByName("second");
		second.startActivityForResult(second.getmMainView(), new Intent("win"), 5, 200);
		root.closePopover("a", 0);
		app.closeWindow("second");
		app.openPopWindow("main", "root", "b", new Rect(), 0, "leftPage.html");
		app.openWindow("third", 0, "rightPage.html");
		app.openComponentWindow("other", "w1", 0, "index.html");
		idle();
		RDCloudWindow w1 = component(app, "other").findWindowByName("w1");
		w1.startActivityForResult(w1.getmMainView(), new Intent("comp"), 5, 200);
		app.closeComponent("other");
		idle();
		ResultPlugin onPopover = new ResultPlugin();
		ResultPlugin onWindow = new ResultPlugin();
		// The views opened after them get new plugins under the same id 200, so a result sent by
		// id alone would reach them.
		root.findPopByName("b").getRefreshableView().getInjectedFMJSObj().put(200, onPopover);
		component(app, "main").findWindowByName("third").getmMainView().getInjectedFMJSObj().put(200, onWindow);

		ShadowActivity shadow = shadowOf(app);
		// All three answers are delivered; neither new plugin may hear of them, so both stay at
		// -1.
		for (int i = 0; i < 3; i++) {
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		}
		assertEquals(-1, onPopover.requestCode);
		assertEquals(-1, onWindow.requestCode);
	}
}
