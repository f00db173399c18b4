package com.jaltatia.mobile.hybridframework.util;

import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the plugins' app keys from res://app/pluginConfigs.xml:
 * {@code <plugin domain="..."><key name="...">value</key></plugin>}.
 */
public class AppKeyXmlUtil {
	public static final String CONFIG_FILE = "pluginConfigs.xml";

	/**
	 * The keys of the plugin with that domain, name to value; null when the file has no such
	 * plugin or can not be read.
	 */
	public static Map<String, String> getPluginAppKeyMap(String domain) {
		File file = new File(ResManagerFactory.getResManager().getPath(ResManager.APP_URI), CONFIG_FILE);
		XmlPullParser parser = XmlUtil.getXmlPullParser(file.getPath());
		if (parser == null) {
			return null;
		}
		Map<String, String> keys = null;
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "plugin".equals(parser.getName())
						&& domain != null && domain.equals(parser.getAttributeValue(null, "domain"))) {
					keys = new HashMap<String, String>();
				} else if (type == XmlPullParser.START_TAG && "key".equals(parser.getName()) && keys != null) {
					keys.put(parser.getAttributeValue(null, "name"), parser.nextText().trim());
				} else if (type == XmlPullParser.END_TAG && "plugin".equals(parser.getName()) && keys != null) {
					break;
				}
			}
		} catch (IOException e) {
			return null;
		} catch (XmlPullParserException e) {
			return null;
		}
		return keys;
	}
}
