package com.jaltatia.mobile.hybridframework.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;

/**
 * Plays the page's part for the plugin tests: calls a plugin through the bridge and waits for
 * what it evaluates back.
 */
final class Bridge {
	private Bridge() {
	}

	/** The main view of the last window of the last component. */
	static RDCloudView view(App app) {
		return app.getContainer().getComponentList().getLast().getWindowList().getLast().getmMainView();
	}

	static String exec(RDCloudView view, Class<?> plugin, String method, String... args) {
		return view.exec("RDCloud://" + plugin.getName() + "/" + method + "/0",
				new JSONArray(Arrays.asList(args)).toString());
	}

	static String last(RDCloudView view) {
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	/** Idles the main looper until view has evaluated a script that holds text. */
	static String await(final RDCloudView view, final String text) throws Exception {
		Start.waitFor(() -> last(view) != null && last(view).contains(text));
		return last(view);
	}

	/** A w x h image of coloured noise in a new file of the given format. */
	static File image(Bitmap.CompressFormat format, int w, int h) throws Exception {
		int[] pixels = new int[w * h];
		Random random = new Random(7);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("img", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
		return file;
	}
}
