package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;
import stubs.UpdateStub;

@RunWith(RobolectricTestRunner.class)
public class ModuleUpdateTest {
	/**
	 * URI of the main page; unzipping a package with this entry replaces the page's file, which
	 * read then checks.
	 */
	private static final String PAGE = "res://app/component/main/index.html";

	/** Opening the app asks the server; its newer package is downloaded, unzipped, and App reloads. */
	@Test
	public void updatesOnOpen() throws Exception {
		// The zip is packed before the PageBridge is built, because opening the app asks the
		// server at once. Its name pairs app id 1001 with increment 1: the app asks with increment
		// 0 and stores 1 afterwards.
		File zip = pack("1001_1.zip", "app/component/main/index.html", "app/splash/1.png");
		try {
			final PageBridge page = new PageBridge();
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The update dialog appears only after the server has answered, so the test
					// waits for it.
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			String asked = null;
			for (JSONObject request : StubServer.REQUESTS) {
				// Keeps the app id and increment id of the INTER000016 request; the stub records
				// every request, and the reqCode match skips the other kinds.
				if ("INTER000016".equals(request.getJSONObject("reqHeader").getString("reqCode"))) {
					asked = request.getJSONObject("data").getString("appid") + " " + request.getJSONObject("data").getString("incrementId");
				}
			}
			assertEquals("1001 0", asked);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's message is the zip comment that pack wrote.
			assertEquals("Holds \"1001_1.zip\"\nand 2 files", shadowOf(dialog).getMessage());
			ArrayList<View> views = new ArrayList<View>();
			// Finds the view labelled Update in the dialog's view tree and clicks only the Button,
			// which starts DownloadServices.
			dialog.getWindow().getDecorView().findViewsWithText(views, "Update", View.FIND_VIEWS_WITH_TEXT);
			for (View v : views) {
				if (v instanceof Button) {
					v.performClick();
				}
			}
			Intent service = shadowOf(page.app).getNextStartedService();
			assertEquals(DownloadServices.class.getName(), service.getComponent().getClassName());
			// Robolectric does not run a started service by itself, so the service is built from
			// the captured intent and its start command is run by hand.
			Robolectric.buildService(DownloadServices.class, service).create().startCommand(0, 1);

			NotificationManager nm = (NotificationManager) page.app.getSystemService(Context.NOTIFICATION_SERVICE);
			Set<String> shown = new LinkedHashSet<String>();
			long end = System.currentTimeMillis() + 10000;
			// The loop runs until the update ends by starting an activity. It runs main-looper
			// tasks one at a time so the notification can be sampled after each one, sleeps while
			// the looper is idle and the download works in the background, and fails after ten
			// seconds.
			while (shadowOf(page.app).peekNextStartedActivity() == null) {
				assertTrue(System.currentTimeMillis() < end);
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(10);
					continue;
				}
				shadowOf(Looper.getMainLooper()).runOneTask();
				Notification n = shadowOf(nm).getNotification(1);
				if (n != null) {
					// Inflates the notification's RemoteViews to read the progress text in the
					// view with id tv; the set keeps each distinct text once, in the order it was
					// seen.
					View v = n.contentView.apply(page.app, null);
					shown.add(((TextView) v.findViewById(RDResourceManager.getInstance().getId("tv"))).getText().toString());
				}
			}
			assertTrue(shown.toString(), shown.contains("Downloaded100%"));
			assertEquals("v2 app/component/main/index.html", read(PAGE));
			SharedPreferences sp = page.app.getSharedPreferences("IncrementUpdate", Context.MODE_PRIVATE);
			// The stored increment id moves to the package's increment 1, and the splash flag is
			// set because the package held app/splash/1.png.
			assertEquals("1", sp.getString("mIncrementId", null));
			assertTrue(sp.getBoolean("splashIsExists", false));

			Intent reload = shadowOf(page.app).getNextStartedActivity();
			// The started activity is the reload of App; waiting until its last window loads the
			// main page's file URL shows that the new content is served.
			final App again = Robolectric.buildActivity(App.class, reload).setup().get();
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					String url = shadowOf(again.getContainer().getComponentList().getLast().getWindowList().getLast()
							.getmMainView()).getLastLoadedUrl();
					return ("file://" + ResManager.getInstance().getPath(PAGE)).equals(url);
				}
			});
		} finally {
			zip.delete();
		}
	}

	/** checkVersion from a page: no package, a newer one, one already applied, server errors. */
	@Test
	public void checkVersionAnswersPage() throws Exception {
		final PageBridge page = new PageBridge();
		// No package exists yet, so the server reports no new version.
		page.exec(ModuleUpdate.class, "checkVersion", "ok", "err");
		page.awaitJs("err('No new version');");
		File zip = pack("1001_2.zip", "app/x.txt");
		try {
			page.exec(ModuleUpdate.class, "checkVersion", "ok", "err");
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(page.view).getLastEvaluatedJavascript().startsWith("ok(");
				}
			});
			// Strips the ok( ... ); wrapper so the JSON argument the page received can be parsed.
			JSONObject answer = new JSONObject(page.js().replaceAll("^ok\\((.*)\\);$", "$1"));
			assertEquals("2", answer.getJSONObject("data").getString("incrementId"));
			assertEquals(StubServer.BASE_URL + "/files/updates/1001_2.zip", answer.getJSONObject("data").getString("url"));

			// Once increment 2 is recorded as applied, the same package no longer counts as new.
			page.app.getSharedPreferences("IncrementUpdate", Context.MODE_PRIVATE).edit().putString("mIncrementId", "2").commit();
			page.exec(ModuleUpdate.class, "checkVersion", "ok", "err");
			page.awaitJs("err('No new version');");
			// A fourth argument replaces the check URL; a path the stub does not serve and a port
			// with nothing listening both pass the failure text to the given error callback.
			page.exec(ModuleUpdate.class, "checkVersion", "ok", "err2", StubServer.BASE_URL + "/none");
			page.awaitJs("err2('检查失败');");
			// Binding to port 0 and closing at once yields a local port with no listener, so the
			// connection is refused.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			page.exec(ModuleUpdate.class, "checkVersion", "ok", "err3", "http://127.0.0.1:" + closed.getLocalPort() + "/rd");
			page.awaitJs("err3('检查失败');");
		} finally {
			zip.delete();
		}
	}

	/** download from a page calls err when the download fails, ok once the package is unzipped. */
	@Test
	public void downloadAnswersPage() throws Exception {
		PageBridge page = new PageBridge();
		File zip = pack("dl.zip", "app/dl.txt");
		try {
			// none.zip is never packed, so its download fails; dl.zip exists, so ok is called
			// after it is unzipped.
			for (String name : new String[] { "none.zip", "dl.zip" }) {
				page.exec(ModuleUpdate.class, "download", StubServer.BASE_URL + "/files/updates/" + name, "ok", "err");
				// The service is again started by hand from the intent that download issued.
				Robolectric.buildService(DownloadServices.class, shadowOf(page.app).getNextStartedService()).create().startCommand(0, 1);
				page.awaitJs(name.equals("dl.zip") ? "ok('Update finished');" : "err('Download failed');");
			}
		} finally {
			zip.delete();
		}
	}

	/** unZipUpdate: a missing file and a file that is not a zip call err; a zip lands in the app. */
	@Test
	public void unZipUpdateChecksAndUnzips() throws Exception {
		PageBridge page = new PageBridge();
		File zip = pack("local.zip", "app/component/main/index.html");
		try {
			// A path with an added suffix does not exist.
			page.exec(ModuleUpdate.class, "unZipUpdate", zip.getPath() + ".none", "ok", "err");
			assertEquals("err('file is not exits');", page.js());
			// The page file exists, but it is HTML, not a zip.
			page.exec(ModuleUpdate.class, "unZipUpdate", ResManager.getInstance().getPath(PAGE), "ok", "err");
			assertEquals("err('file is not zip file');", page.js());
			File cut = pack("cut.zip", "app/cut.txt");
			// Cuts the packed zip down to its first 46 bytes; per the callbacks that follow, it
			// gets past the zip check but fails while unpacking.
			Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 46));
			page.exec(ModuleUpdate.class, "unZipUpdate", cut.getPath(), "ok", "err");
			page.awaitJs("err('unzip failed');");
			cut.delete();
			page.exec(ModuleUpdate.class, "unZipUpdate", zip.getPath(), "ok", "err");
			page.awaitJs("ok('Update finished');");
			assertEquals("v2 app/component/main/index.html", read(PAGE));
		} finally {
			zip.delete();
		}
	}

	/** A package in the update server's folder whose entries hold "v2 " and their own names; its comment is its description. */
	private static File pack(String name, String... entries) throws Exception {
		// The zip goes into the folder served under /files/updates/; its parent folders may not
		// exist yet.
		File zip = new File(UpdateStub.packages(), name);
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			// Each entry holds "v2 " plus its name, e.g. "v2 app/component/main/index.html", which
			// the tests compare after unzipping.
			out.write(("v2 " + entry).getBytes());
			out.closeEntry();
		}
		// The comment is what the update dialog shows, e.g. "Holds \"1001_1.zip\"\nand 2 files"
		// for two entries.
		out.setComment("Holds \"" + name + "\"\nand " + entries.length + " files");
		out.close();
		return zip;
	}

	private static String read(String uri) throws Exception {
		return new String(Files.readAllBytes(new File(ResManager.getInstance().getPath(uri)).toPath()));
	}
}
