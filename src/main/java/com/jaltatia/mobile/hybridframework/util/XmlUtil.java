package com.jaltatia.mobile.hybridframework.util;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

	/**
	 * Fills a new T from the document: the text of every element named like a field of T goes into
	 * that field (String, int, long or boolean). The stream is closed.
	 */
	public static <T> T readXml(InputStream in, Class<T> cls) throws IOException {
		try {
			T obj = cls.getDeclaredConstructor().newInstance();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG || parser.getDepth() < 2) {
					continue;
				}
				Field field;
				try {
					field = cls.getField(parser.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				String text = parser.nextText().trim();
				Class<?> t = field.getType();
				if (t == int.class) {
					field.setInt(obj, Integer.parseInt(text));
				} else if (t == long.class) {
					field.setLong(obj, Long.parseLong(text));
				} else if (t == boolean.class) {
					field.setBoolean(obj, Boolean.parseBoolean(text));
				} else if (t == String.class) {
					field.set(obj, text);
				}
			}
			return obj;
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		} finally {
			in.close();
		}
	}

	/**
	 * A parser over the file, or null when it can not be opened.
	 */
	public static XmlPullParser getXmlPullParser(String path) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new FileInputStream(new File(path)), "utf-8");
			return parser;
		} catch (IOException e) {
			return null;
		} catch (XmlPullParserException e) {
			return null;
		}
	}
}
