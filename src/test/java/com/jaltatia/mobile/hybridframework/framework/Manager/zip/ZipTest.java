package com.jaltatia.mobile.hybridframework.framework.Manager.zip;

import static org.junit.Assert.assertEquals;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {

	/** zip.compress a folder, zip.decompress it elsewhere; a missing source calls err. */
	@Test
	public void compressesAndDecompresses() throws Exception {
		PageBridge page = new PageBridge();
		File src = new File(ResManager.getInstance().getPath("res://cache/z/src"));
		// mkdirs on the sub folder creates src as well, giving a nested file to carry through the
		// round trip.
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "sub/a.txt").toPath(), "hello".getBytes());

		page.exec(zip.class, "compress", "res://cache/z/src", "res://cache/z/out.zip", "ok", "err");
		page.awaitJs("ok('Compressed');");
		page.exec(zip.class, "decompress", "res://cache/z/out.zip", "res://cache/z/dir", "ok", "err");
		page.awaitJs("ok('Decompressed');");
		// The decompressed tree keeps the source folder's own name, so a.txt lands under
		// dir/src/sub.
		File copy = new File(ResManager.getInstance().getPath("res://cache/z/dir/src/sub/a.txt"));
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));

		page.exec(zip.class, "compress", "res://cache/z/none", "res://cache/z/none.zip", "ok", "err");
		assertEquals("err('file is not exits');", page.js());
		page.exec(zip.class, "decompress", "res://cache/z/none.zip", "res://cache/z/dir", "ok", "err");
		assertEquals("err('zip file is not exist');", page.js());
	}

	/** With no target the app's cache folder takes the result; an IO error or a corrupt zip calls err. */
	@Test
	public void defaultTargetAndFailures() throws Exception {
		PageBridge page = new PageBridge();
		File cache = page.app.getCacheDir();
		Files.write(new File(cache, "a.txt").toPath(), "hello".getBytes());
		page.exec(zip.class, "compress", "res://cache/a.txt", "ok", "err");
		page.awaitJs("ok('Compressed');");
		// The default zip name starts with xhrdZip and exactly one must exist; decompressing it
		// without a target unpacks it into cache/xhrdZip.
		String[] zips = cache.list((dir, name) -> name.startsWith("xhrdZip"));
		assertEquals(1, zips.length);
		page.exec(zip.class, "decompress", "res://cache/" + zips[0], "ok", "err");
		page.awaitJs("ok('Decompressed');");
		assertEquals("hello", new String(Files.readAllBytes(new File(cache, "xhrdZip/a.txt").toPath())));

		// The target lies under a.txt, which is a file, so the zip cannot be created and compress
		// reports that the zip failed.
		page.exec(zip.class, "compress", "res://cache/a.txt", "res://cache/a.txt/b.zip", "ok", "err");
		page.awaitJs("err('zip failed');");
		File cut = new File(cache, zips[0]);
		// Truncating to 40 bytes keeps the file present but corrupt, so decompress gets past the
		// existence check and fails while unzipping.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 40));
		page.exec(zip.class, "decompress", "res://cache/" + zips[0], "res://cache/d", "ok", "err");
		page.awaitJs("err('unzip failed');");
	}
}
