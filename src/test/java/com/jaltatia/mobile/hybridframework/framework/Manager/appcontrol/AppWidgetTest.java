/*
 * Checks the AppWidget plugin through the page bridge: the platform object built into the page
 * script, the plain queries on screen mode and components, and the two-step exit.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.WindowManager;

import com.jaltatia.mobile.hybridframework.R;
import com.jaltatia.mobile.hybridframework.engine.RDCloudScript;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

	/** AppWidget: the platform properties of the page script, its queries, and exit (App's press-again rule). */
	@Test
	public void propertiesQueriesAndExit() throws Exception {
		PageBridge page = new PageBridge();
		// The script embeds Build.MODEL and Build.VERSION.RELEASE as JSON strings, so the expected
		// prefix is rebuilt with JSONObject.quote.
		assertTrue(RDCloudScript.RDScript.contains("if(name=='AppWidget'){return {platformName:"
				+ JSONObject.quote(Build.MODEL) + ",platformVersion:" + JSONObject.quote(Build.VERSION.RELEASE) + ","));
		assertEquals("Android", page.exec(AppWidget.class, "getPlatform"));
		assertEquals("false", page.exec(AppWidget.class, "isFullScreen"));
		// Another flag is added with the fullscreen one, and isFullScreen must still answer true.
		page.app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		assertEquals("true", page.exec(AppWidget.class, "isFullScreen"));
		assertEquals("main", page.exec(AppWidget.class, "getMainComponentName"));
		JSONObject info = new JSONObject(page.exec(AppWidget.class, "getCurrentComponentInfo"));
		assertEquals("main", info.getString("name"));
		assertEquals("index.html", info.getString("entry"));

		// The first exit only shows the press-again toast and keeps the activity running; the
		// second, right after, finishes it.
		page.exec(AppWidget.class, "exit");
		assertEquals(page.app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(page.app.isFinishing());
		page.exec(AppWidget.class, "exit");
		assertTrue(page.app.isFinishing());
	}
}
