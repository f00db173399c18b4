package com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one url into a file. The bytes go first to a temporary file beside it, from which an
 * interrupted download resumes; the temporary file becomes the file once complete. A file path
 * that names a folder gets the file name of the url.
 */
public class FileHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String TEMP_SUFFIX = ".tmp";

	private final String mUrl;
	private final File mFile;
	private final File mTempFile;
	private volatile boolean mInterrupt = false;

	public FileHttpResponseHandler(String url, String filePath) throws MalformedURLException {
		mUrl = url;
		File file = new File(filePath);
		if (file.isDirectory() || filePath.endsWith(File.separator)) {
			file = new File(file, new File(new URL(url).getPath()).getName());
		} else {
			new URL(url);
		}
		mFile = file;
		mTempFile = new File(file.getPath() + TEMP_SUFFIX);
	}

	public String getUrl() {
		return mUrl;
	}

	public File getFile() {
		return mFile;
	}

	public File getTempFile() {
		return mTempFile;
	}

	/**
	 * @param interrupt true to stop the running download after its current block
	 */
	public void setInterrupt(boolean interrupt) {
		mInterrupt = interrupt;
	}

	public boolean isInterrupt() {
		return mInterrupt;
	}

	/**
	 * Called while the bytes arrive.
	 * 
	 * @param totalSize size of the whole file, or -1 when the server does not tell it
	 * @param currentSize bytes in the temporary file so far
	 * @param speed bytes per second of this request
	 */
	public void onProgress(long totalSize, long currentSize, long speed) {
	}
}
