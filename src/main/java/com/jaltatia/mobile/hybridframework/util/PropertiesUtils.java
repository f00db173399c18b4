/*
 * Loads key-value properties from a file path or a stream and writes them back to a file. Failures
 * never throw: they print a stack trace, and loading then returns null while saving simply
 * returns.
 */
package com.jaltatia.mobile.hybridframework.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

	/**
	 * Returns null when the file cannot be opened. Otherwise the stream overload loads the entries
	 * and closes the file.
	 */
	public static Properties getProperties(String file) {
		Properties p = null;
		try {
			FileInputStream in = new FileInputStream(file);
			p = getProperties(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * The stream is closed in any case. Any read or close failure returns null, so callers get
	 * either a fully loaded set or null.
	 */
	public static Properties getProperties(InputStream in) {
		Properties p = new Properties();
		try {
			p.load(in);
			in.close();
			return p;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A null set is ignored. The target file is truncated and rewritten, with the given header
	 * comment line written before the entries.
	 */
	public static void saveProperties(Properties p, String file) {
		if(p == null){
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			p.store(out, "modify properties file");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// out stays null when the file could not be opened, so there is then nothing to close.
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
