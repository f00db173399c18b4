/*
 * Offers zip compression and extraction to JavaScript. Each method takes four parameters (source,
 * destination, success callback, error callback) or three, in which case the destination defaults
 * to a place under the app cache directory. Paths are mapped through the resource manager. Inputs
 * are checked on the calling thread, and problems go to the error callback. The ZipUtils work
 * itself runs on a new thread, which reports the outcome through jsCallback.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.zip;

import android.content.Context;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.I18n;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipException;

public class zip extends InternalPluginBase {
	private Context mContext = RDCloudApplication.getApp();

	/**
	 * zip压缩功能
	 * 
	 * @param windowName
	 * @param param
	 * @throws IOException
	 */
	@JavascriptFunction
	public void compress(String windowName, String[] param) throws IOException {
		// If param has neither 3 nor 4 entries, these stay empty strings, and the checks below run
		// on empty paths and callback names.
		String src = "";
		String dest = "";
		String sucFunc = "";
		String errFunc = "";
		if (param.length == 4) {
			src = ResManagerFactory.getResManager().getPath(param[0]);
			dest = ResManagerFactory.getResManager().getPath(param[1]);
			sucFunc = param[2];
			errFunc = param[3];
		} else if (param.length == 3) {
			src = ResManagerFactory.getResManager().getPath(param[0]);
			// The default name is the cache dir, a separator, xhrdZip, a timestamp and .zip. The
			// pattern yyyyMMdd HHmmss contains a space, so the file name does too, and two calls
			// in the same second produce the same path.
			dest = mContext.getCacheDir().getAbsolutePath()
					+ File.separator
					+ "xhrdZip"
					+ new SimpleDateFormat("yyyyMMdd HHmmss")
							.format(new Date()) + ".zip";
			sucFunc = param[1];
			errFunc = param[2];
		}

		// The source must exist; otherwise only the error callback fires and no thread starts.
		boolean isExits = ZipUtils.isExits(src);
		if (!isExits) {
			jsCallback(errFunc, "file is not exits");
		} else {
			// This check is applied to dest, so the destination path must satisfy ZipUtils.isZip
			// before compression begins.
			boolean isZip = ZipUtils.isZip(dest);
			if (!isZip) {
				jsCallback(errFunc, "file is not zip file");
			} else {
				// These final copies are needed because the anonymous thread can only capture
				// effectively final locals, and the originals were reassigned above.
				final String finalDest = dest;
				final String finalSrc = src;
				final String finalSucFunc = sucFunc;
				final String finalErrFunc = errFunc;
				new Thread("zipFile--Thread") {
					public void run() {
						try {
							ZipUtils.zipFiles(finalSrc, finalDest);
							// The success text comes from the I18n string table, while failure
							// texts are fixed English strings.
							jsCallback(finalSucFunc, I18n.getInstance().getString("zip_success"));
						} catch (IOException e) {
							e.printStackTrace();
							jsCallback(finalErrFunc, "zip failed");
						}
					}
				}.start();
			}
		}

	}

	/**
	 * zip解压功能
	 * 
	 * @param windowName
	 * @param param
	 * @throws IOException
	 * @throws ZipException
	 */
	@JavascriptFunction
	public void decompress(String windowName, String[] param)
			throws ZipException, IOException {

		String zipfile = "";
		String target = "";
		String sucFunc = "";
		String errFunc = "";
		if (param.length == 4) {
			zipfile = ResManagerFactory.getResManager().getPath(param[0]);
			target = ResManagerFactory.getResManager().getPath(param[1]);// 解压后的路径
			sucFunc = param[2];
			errFunc = param[3];
		} else if (param.length == 3) {
			zipfile = ResManagerFactory.getResManager().getPath(param[0]);
			// With no target given, every default decompress call unpacks into the same xhrdZip
			// folder under the cache.
			target = mContext.getCacheDir().getAbsolutePath()
					+ File.separator + "xhrdZip";
			sucFunc = param[1];
			errFunc = param[2];
		}

		// Only existence is checked here; a file that is not a valid archive fails inside
		// upZipFile and reports unzip failed.
		boolean isExist = ZipUtils.isExits(zipfile);
		if (!isExist) {
			jsCallback(errFunc, "zip file is not exist");
		} else {
			final String finalTarget = target;
			final String finalZipfile = zipfile;
			final String finalSucFunc = sucFunc;
			final String finalErrFunc = errFunc;
			new Thread("upZipFile--Thread") {
				public void run() {
					try {
						ZipUtils.upZipFile(finalZipfile, finalTarget);
						jsCallback(finalSucFunc, I18n.getInstance().getString("upzip_success"));
					} catch (ZipException e) {
						e.printStackTrace();
						jsCallback(finalErrFunc, "unzip failed");
					} catch (IOException e) {
						e.printStackTrace();
						jsCallback(finalErrFunc, "unzip failed");
					}
				}
			}.start();
		}
	}

	@Override
	public void addMethodProp(PluginData data) {
		// Both JavaScript-callable names are registered with identical settings.
		data.addMethod("compress",null, false, false);
		data.addMethod("decompress",null, false, false);
	}

	@Override
	public PluginData.Scope getScope() {
		// App scope shares this plugin across the application rather than tying it to one window.
		return PluginData.Scope.app;
	}
}
