package com.jaltatia.mobile.hybridframework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;
import com.jaltatia.mobile.hybridframework.framework.WelcomeActivity;
import com.jaltatia.mobile.statistics.library.api.Api;
import com.jaltatia.mobile.statistics.library.location.LocationService;
import com.jaltatia.mobile.statistics.library.service.DevDetailService;
import com.jaltatia.mobile.statistics.library.service.StoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The app's start on this machine: Robolectric stands in for the device. Run it with
 * {@code mvn -B -q test -Dtest=Start}: it starts the servers of stubs/, lets RDCloudApplication
 * copy the bundled app and build the script, opens the launcher activity, follows it to App,
 * prints what the screen holds and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		App app = launch();
		System.out.println(describe(app));
		File png = new File("target/screenshot.png");
		screenshot(app, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Starts the app as a new process would and returns App once its main component shows the
	 * entry page in window root.
	 */
	public static App launch() throws Exception {
		load();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		final App app = Robolectric.buildActivity(App.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RDCloudComponent main = app.getContainer().findComponentByName(app.getMainComponentName() + "");
				RDCloudWindow root = main == null ? null : main.findWindowByName("root");
				return root != null && root.getParent() != null;
			}
		});
		return app;
	}

	/**
	 * Starts the servers of stubs/ and waits until RDCloudApplication, created as the process
	 * starts, has copied the app and built the script.
	 */
	public static void load() throws Exception {
		StubServer.start();
		// Robolectric keeps statics between tests; a new process has them fresh.
		Field ids = RDCloudApplication.class.getDeclaredField("mInteger");
		ids.setAccessible(true);
		((AtomicInteger) ids.get(null)).set(0);
		for (Class<?> singleton : new Class<?>[] { Api.class, StoreService.class, LocationService.class,
				DevDetailService.class }) {
			Field instance = singleton.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		awaitLoad();
	}

	/**
	 * Waits for the application's next load-finished broadcast.
	 */
	public static void awaitLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final AtomicBoolean loaded = new AtomicBoolean();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				loaded.set(true);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(WelcomeActivity.LOAD_FINISHED));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded.get();
			}
		});
		context.unregisterReceiver(receiver);
	}

	/**
	 * Idles the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The activity, each component with its windows and popovers, the slide panes, and the page
	 * each view loaded.
	 */
	public static String describe(App app) {
		StringBuilder sb = new StringBuilder("activity: ").append(app.getClass().getName()).append('\n');
		for (RDCloudComponent component : app.getContainer().getComponentList()) {
			sb.append("component ").append(component.getName()).append('\n');
			for (RDCloudWindow window : component.getWindowList()) {
				describe(sb.append("  window "), window.getName(), window.getmMainView());
				for (int i = 0; i < window.getChildCount(); i++) {
					View child = window.getChildAt(i);
					if (child instanceof com.jaltatia.mobile.hybridframework.engine.PullToRefreshWebView) {
						RDCloudView view = ((com.jaltatia.mobile.hybridframework.engine.PullToRefreshWebView) child)
								.getRefreshableView();
						if (view.getPopName() != null) {
							describe(sb.append("    popover "), view.getPopName(), view);
						}
					}
				}
			}
		}
		for (Fragment fragment : app.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof slidemenu.SlideComponent) {
				RDCloudView pane = ((slidemenu.SlideComponent) fragment).getView();
				describe(sb.append("slide pane "), fragment.getTag(), pane);
			}
		}
		return sb.toString();
	}

	private static void describe(StringBuilder sb, String name, RDCloudView view) {
		sb.append(name).append(": ").append(view == null ? null : shadowOf(view).getLastLoadedUrl()).append('\n');
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
