package com.jaltatia.mobile.statistics.library.exception;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jaltatia.mobile.statistics.library.api.Api;
import com.jaltatia.mobile.statistics.library.model.Crash;
import com.jaltatia.mobile.statistics.library.service.StoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The default uncaught-exception handler of the app: keeps each crash with the page then shown as
 * a file under files/crash, for upload on the next start, then hands the exception on to the
 * handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final String CRASH_DIR = "crash";

	/**
	 * 单例对象
	 */
	private static CrashHandler mInstance = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Api mApi;

	public static CrashHandler getInstance() {
		if (null == mInstance) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	private CrashHandler() {
	}

	/**
	 * Installs this handler as the default one; the one it replaces gets every crash after it is
	 * kept.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/**
	 * The Api that uploads the kept crashes.
	 */
	public void setApi(Api api) {
		mApi = api;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			keep(ex);
		} catch (IOException e) {
			Log.e(TAG, "Keeping the crash failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Writes the stack trace and the stored page name to a new file of the crash folder.
	 */
	private void keep(Throwable ex) throws IOException {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Crash crash = new Crash();
		crash.setCrashMessage(trace.toString());
		crash.setPageName(StoreService.getInstance(mContext).getString(Api.KEY_START_PAGE_NAME));
		File dir = getCrashDir();
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(File.createTempFile("crash", ".json", dir));
		try {
			out.write(JSON.toJSONString(crash).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the kept crashes and removes them from the folder, so each one is handed out once.
	 */
	public List<Crash> getCrashs() throws IOException {
		List<Crash> crashs = new ArrayList<Crash>();
		File[] files = getCrashDir().listFiles();
		if (files == null) {
			return crashs;
		}
		for (File file : files) {
			InputStream in = new FileInputStream(file);
			try {
				crashs.add(JSON.<Crash>parseObject(in, Crash.class));
			} finally {
				in.close();
			}
			file.delete();
		}
		return crashs;
	}

	private File getCrashDir() {
		return new File(mContext.getFilesDir(), CRASH_DIR);
	}
}
