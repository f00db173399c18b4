/*
 * Fetches a url on a daemon thread into the handler's temporary file, then renames that file to
 * the handler's file. transfer resumes from the temporary file's length and returns false once the
 * handler is interrupted; complete does the rename. The callbacks run on that thread: onStart,
 * onProgress while bytes arrive, then onSuccess and onFinish, or onFailure for an IOException
 * unless the handler was interrupted.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs downloads over HttpURLConnection, each in a thread of its own. A download whose temporary
 * file already holds bytes asks only for the rest with a Range header.
 */
public class AsyncHttpClient {
	private static final int TIMEOUT = 30 * 1000;
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long PROGRESS_PERIOD = 500;

	/**
	 * Starts downloading url into the handler's file and returns at once.
	 */
	public void download(final String url, final FileHttpResponseHandler handler) {
		Thread thread = new Thread("download " + url) {
			@Override
			public void run() {
				handler.onStart();
				try {
					if (transfer(url, handler)) {
						handler.onSuccess(handler.getFile().getAbsolutePath());
						handler.onFinish();
					}
				} catch (IOException e) {
					if (!handler.isInterrupt()) {
						handler.onFailure(e);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * @return true when the file is complete, false when the handler was interrupted
	 */
	private boolean transfer(String url, FileHttpResponseHandler handler) throws IOException {
		File temp = handler.getTempFile();
		File parent = temp.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// A leftover temporary file of 4096 bytes makes start 4096 and the request ask for
		// bytes=4096-.
		long start = temp.exists() ? temp.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		try {
			int code = conn.getResponseCode();
			if (code == 416 && start > 0) {
				// the temporary file already holds the whole file
				return complete(handler);
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + url);
			}
			// A server that ignores Range answers 200 with the whole body, so start is reset and
			// the file is rewritten instead of appended.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			}
			long length = conn.getContentLengthLong();
			// Resuming at 4096 with a Content-Length of 6000 gives total 10096; an unknown length
			// leaves total at -1 and skips the length check after the loop.
			long total = length < 0 ? -1 : start + length;
			long current = start;
			long begin = System.currentTimeMillis();
			// Zero makes the first block always report progress.
			long reported = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp, start > 0);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while (!handler.isInterrupt() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - reported >= PROGRESS_PERIOD || current == total) {
						reported = now;
						// Speed counts only this request's bytes over at least 1 ms: 512000 new
						// bytes in 2000 ms give 256000 bytes per second.
						long elapsed = Math.max(now - begin, 1);
						handler.onProgress(total, current, (current - start) * 1000 / elapsed);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (handler.isInterrupt()) {
				return false;
			}
			// The partial temporary file is kept, so a later download to the same file resumes
			// from it.
			if (total >= 0 && current != total) {
				throw new IOException("connection closed at " + current + " of " + total + " bytes");
			}
			return complete(handler);
		} finally {
			conn.disconnect();
		}
	}

	private boolean complete(FileHttpResponseHandler handler) throws IOException {
		File file = handler.getFile();
		if (file.exists()) {
			file.delete();
		}
		// A failed rename becomes an IOException, so the caller reports onFailure instead of
		// onSuccess.
		if (!handler.getTempFile().renameTo(file)) {
			throw new IOException("can not move " + handler.getTempFile() + " to " + file);
		}
		return true;
	}
}
