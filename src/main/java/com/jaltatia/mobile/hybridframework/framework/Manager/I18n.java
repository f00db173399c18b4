/*
 * Loads the string table once, on the first getString call, and then serves every key from it. The
 * language file, or default.properties when that file does not exist, is read as UTF-8. A file
 * that can not be opened leaves the table empty and is not tried again.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager;

import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's strings, from res://i18n/string: &lt;language&gt;.properties for the device's language,
 * else default.properties. A key with no string gives the key.
 */
public class I18n extends InternalPluginBase {
	public static final String STRING_URI = "res://i18n/string";
	private static final I18n sInstance = new I18n();
	private Properties mStrings;

	public static I18n getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized so that two first calls can not load the table at the same time.
	 */
	public synchronized String getString(String key) {
		if (mStrings == null) {
			mStrings = new Properties();
			File folder = new File(ResManagerFactory.getResManager().getPath(STRING_URI));
			// On a French device the file is fr.properties.
			File file = new File(folder, Locale.getDefault().getLanguage() + ".properties");
			if (!file.exists()) {
				file = new File(folder, "default.properties");
			}
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				try {
					mStrings.load(reader);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mStrings.getProperty(key, key);
	}
}
