package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file and tells how far it has come to the listener each time one is set.
 */
public class DownloadUtil {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Told of the download's state.
	 */
	public interface IOnDownloadListener {
		/**
		 * @param progress bytes written so far
		 * @param totalSize size of the file; 0 while not known yet, -1 when the download failed
		 * @param downFile the file written to, or null before it is opened
		 */
		void updateNotification(int progress, int totalSize, File downFile);
	}

	private volatile int mProgress = 0;
	private volatile int mTotalSize = 0;
	private volatile File mDownFile;

	/**
	 * Sets the listener and tells it the download's state at once.
	 */
	public void setOnDownloadListener(IOnDownloadListener listener) {
		listener.updateNotification(mProgress, mTotalSize, mDownFile);
	}

	/**
	 * Downloads url into the file fileName of the folder dest, in the calling thread.
	 */
	public void downloadFile(String url, String dest, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				File folder = new File(dest);
				folder.mkdirs();
				File file = new File(folder, fileName);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				int length = conn.getContentLength();
				mTotalSize = Math.max(length, 0);
				mDownFile = file;
				try {
					byte[] buffer = new byte[8 * 1024];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						mProgress += n;
					}
				} finally {
					out.close();
					in.close();
				}
				if (length < 0) {
					mTotalSize = mProgress;
				} else if (mProgress != length) {
					throw new IOException("connection closed at " + mProgress + " of " + mTotalSize + " bytes");
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mTotalSize = -1;
		}
	}

	/**
	 * Asks the system to install the APK file.
	 */
	public void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
