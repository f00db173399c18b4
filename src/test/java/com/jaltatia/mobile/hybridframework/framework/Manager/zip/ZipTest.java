package com.jaltatia.mobile.hybridframework.framework.Manager.zip;

import static org.junit.Assert.assertEquals;

import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;

import java.io.File;
import java.nio.file.Files;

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
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "sub/a.txt").toPath(), "hello".getBytes());

		page.exec(zip.class, "compress", "res://cache/z/src", "res://cache/z/out.zip", "ok", "err");
		page.awaitJs("ok('Compressed');");
		page.exec(zip.class, "decompress", "res://cache/z/out.zip", "res://cache/z/dir", "ok", "err");
		page.awaitJs("ok('Decompressed');");
		File copy = new File(ResManager.getInstance().getPath("res://cache/z/dir/src/sub/a.txt"));
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));

		page.exec(zip.class, "compress", "res://cache/z/none", "res://cache/z/none.zip", "ok", "err");
		assertEquals("err('file is not exits');", page.js());
		page.exec(zip.class, "decompress", "res://cache/z/none.zip", "res://cache/z/dir", "ok", "err");
		assertEquals("err('zip file is not exist');", page.js());
	}
}
