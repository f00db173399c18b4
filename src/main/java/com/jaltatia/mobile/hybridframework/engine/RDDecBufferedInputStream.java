package com.jaltatia.mobile.hybridframework.engine;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a page from the page cache, which holds each page file's bytes as they are stored. An
 * entry counts only while the file keeps the time it had when it was read.
 */
public class RDDecBufferedInputStream extends BufferedInputStream {
	private static final Map<String, byte[]> sCache = new HashMap<String, byte[]>();
	private static final Map<String, Long> sModified = new HashMap<String, Long>();

	public RDDecBufferedInputStream(String path) {
		super(new ByteArrayInputStream(get(path)));
	}

	private static synchronized byte[] get(String path) {
		return sCache.get(path);
	}

	public static synchronized boolean isInCache(String path) {
		Long modified = sModified.get(path);
		return modified != null && modified == new File(path).lastModified();
	}

	/**
	 * Puts the file in the cache; a file that can not be read is left out.
	 */
	public static void fillBuffer(String path) {
		File file = new File(path);
		long modified = file.lastModified();
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return;
		}
		synchronized (RDDecBufferedInputStream.class) {
			sCache.put(path, data);
			sModified.put(path, modified);
		}
	}
}
