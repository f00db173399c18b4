package com.jaltatia.mobile.hybridframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Needs no hybrid app, so the plain Application stands in for RDCloudApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertiesUtilsTest {

	/** A saved set reads back by path and by stream; saving replaces the file; null leaves it. */
	@Test
	public void saveThenGet() throws Exception {
		String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.properties").getPath();
		Properties p = new Properties();
		p.setProperty("name", "值 one");
		p.setProperty("old", "x");
		PropertiesUtils.saveProperties(p, file);
		p.remove("old");
		PropertiesUtils.saveProperties(p, file);
		PropertiesUtils.saveProperties(null, file);

		assertEquals(p, PropertiesUtils.getProperties(file));
		assertEquals("值 one", PropertiesUtils.getProperties(new FileInputStream(file)).getProperty("name"));
	}

	/** A file that does not exist gives null; the version checks hold on this SDK. */
	@Test
	public void missingFileAndSdkChecks() {
		assertNull(PropertiesUtils.getProperties(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none").getPath()));
		assertTrue(SystemUtil.isHoneyComb());
		assertTrue(SystemUtil.isKitKat());
	}
}
