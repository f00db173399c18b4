package com.jaltatia.mobile.hybridframework.plugin;

import static com.jaltatia.mobile.hybridframework.plugin.Bridge.await;
import static com.jaltatia.mobile.hybridframework.plugin.Bridge.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.plugin.plugin_imagecompressor.ImageCompressor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

	/** The first byte of the file: 0x89 starts a PNG, 0xFF a JPEG. */
	private static int magic(File file) throws Exception {
		return Files.readAllBytes(file.toPath())[0] & 0xff;
	}

	private static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		return opts;
	}

	@Test
	public void metaDataAndCompression() throws Exception {
		RDCloudView view = Bridge.view(Start.launch());
		File png = Bridge.image(Bitmap.CompressFormat.PNG, 400, 300);
		exec(view, ImageCompressor.class, "getMetaData", png.getAbsolutePath(), "meta");
		String mime = bounds(png).outMimeType;
		assertTrue(await(view, "meta(").contains("meta(0,'{width:400, height:300, mime:" + mime + "}')"));

		File jpg = File.createTempFile("out", ".jpg");
		exec(view, ImageCompressor.class, "compress", png.getAbsolutePath(), jpg.getAbsolutePath(),
				"{\"type\":0,\"size\":20000,\"width\":200,\"height\":150}", "done");
		assertTrue(await(view, "done(").contains("done(0)"));
		assertEquals(0xff, magic(jpg));
		assertEquals(200, bounds(jpg).outWidth);
		assertTrue(jpg.length() + " bytes", jpg.length() <= 20000);

		File small = File.createTempFile("out", ".png");
		exec(view, ImageCompressor.class, "compress", png.getAbsolutePath(), small.getAbsolutePath(),
				"{\"type\":1,\"width\":40,\"height\":30}", "png");
		assertTrue(await(view, "png(").contains("png(0)"));
		assertEquals(0x89, magic(small));
		assertEquals(30, bounds(small).outHeight);
	}

	@Test
	public void missingFilesAndBadOptionsFail() throws Exception {
		RDCloudView view = Bridge.view(Start.launch());
		exec(view, ImageCompressor.class, "getMetaData", "/no/such.png", "meta");
		assertTrue(await(view, "meta(").contains("meta(1)"));
		String out = File.createTempFile("out", ".jpg").getAbsolutePath();
		exec(view, ImageCompressor.class, "compress", "/no/such.png", out, "{\"type\":0}", "none");
		assertTrue(await(view, "none(").contains("none(1)"));

		String png = Bridge.image(Bitmap.CompressFormat.PNG, 8, 8).getAbsolutePath();
		exec(view, ImageCompressor.class, "compress", png, out, "{\"size\":100}", "bad");
		assertTrue(await(view, "bad(").contains("bad(-1)"));
	}
}
