/*
 * Tests ImageCompressor's getMetaData and compress through a page. Each call names a callback that
 * receives a status; in these cases it is 0 on success, 1 for a missing file and -1 for options
 * with a size but no type. image makes noise pictures so compression has real work to do, magic
 * reads the format from the first byte, and bounds reads only the size, so outputs are checked on
 * disk as well as through the callback.
 */
package com.jaltatia.mobile.hybridframework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.plugin.plugin_imagecompressor.ImageCompressor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

	/** A w x h image of coloured noise in a new file of the given format. */
	static File image(Bitmap.CompressFormat format, int w, int h) throws Exception {
		// Random noise compresses poorly, so the size limit is really tested; the fixed seed makes
		// every run draw the same pixels.
		int[] pixels = new int[w * h];
		Random random = new Random(7);
		for (int i = 0; i < pixels.length; i++) {
			// Forces alpha to 0xff, so every pixel is opaque, and picks a random 24-bit colour.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("img", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(format, 100, out);
		out.close();
		return file;
	}

	/** The first byte of the file: 0x89 starts a PNG, 0xFF a JPEG. */
	private static int magic(File file) throws Exception {
		return Files.readAllBytes(file.toPath())[0] & 0xff;
	}

	private static BitmapFactory.Options bounds(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes only the header, filling outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		return opts;
	}

	@Test
	public void metaDataAndCompression() throws Exception {
		PageBridge page = new PageBridge();
		File jpeg = image(Bitmap.CompressFormat.JPEG, 400, 300);
		page.exec(ImageCompressor.class, "getMetaData", jpeg.getAbsolutePath(), "meta");
		assertTrue(page.awaitJsContaining("meta(").contains("meta(0,'{width:400, height:300, mime:image/jpeg}')"));

		File jpg = File.createTempFile("out", ".jpg");
		// type 0 writes a JPEG; the result must fit in 20000 bytes and scale 400x300 down to 200
		// wide.
		page.exec(ImageCompressor.class, "compress", jpeg.getAbsolutePath(), jpg.getAbsolutePath(),
				"{\"type\":0,\"size\":20000,\"width\":200,\"height\":150}", "done");
		assertTrue(page.awaitJsContaining("done(").contains("done(0)"));
		assertEquals(0xff, magic(jpg));
		assertEquals(200, bounds(jpg).outWidth);
		assertTrue(jpg.length() + " bytes", jpg.length() <= 20000);

		File small = File.createTempFile("out", ".png");
		// type 1 writes a PNG; scaling 400x300 to 40x30 keeps the 4:3 ratio, which the height of
		// 30 checks.
		page.exec(ImageCompressor.class, "compress", jpeg.getAbsolutePath(), small.getAbsolutePath(),
				"{\"type\":1,\"width\":40,\"height\":30}", "png");
		assertTrue(page.awaitJsContaining("png(").contains("png(0)"));
		assertEquals(0x89, magic(small));
		assertEquals(30, bounds(small).outHeight);
		// without a width and height the picture keeps its size
		page.exec(ImageCompressor.class, "compress", jpeg.getAbsolutePath(), small.getAbsolutePath(), "{\"type\":1}", "full");
		assertTrue(page.awaitJsContaining("full(").contains("full(0)"));
		assertEquals(300, bounds(small).outHeight);
	}

	@Test
	public void missingFilesAndBadOptionsFail() throws Exception {
		PageBridge page = new PageBridge();
		page.exec(ImageCompressor.class, "getMetaData", "/no/such.png", "meta");
		assertTrue(page.awaitJsContaining("meta(").contains("meta(1)"));
		String out = File.createTempFile("out", ".jpg").getAbsolutePath();
		page.exec(ImageCompressor.class, "compress", "/no/such.png", out, "{\"type\":0}", "none");
		assertTrue(page.awaitJsContaining("none(").contains("none(1)"));

		String png = image(Bitmap.CompressFormat.PNG, 8, 8).getAbsolutePath();
		// Options with a size but no type give -1.
		page.exec(ImageCompressor.class, "compress", png, out, "{\"size\":100}", "bad");
		assertTrue(page.awaitJsContaining("bad(").contains("bad(-1)"));
	}
}
