/*
 * Runs file downloads as a started, unbound service. Each start intent with extras becomes a
 * DownloadTask keyed by its URL, and a second request for a URL still in the map only shows a
 * toast. A new thread then schedules a MyTimerTask on the shared Timer every 1.5 seconds and runs
 * DownloadUtil.downloadFile. The timer task attaches a listener that turns progress into messages
 * for MyHandler on the thread that created it. MyHandler updates the notification's progress bar
 * and, when done, installs an APK or unzips the file and broadcasts the result. After an unzip or
 * a failure it stops the service if no tasks remain.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.jaltatia.mobile.hybridframework.engine.RDResourceManager;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.I18n;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.Manager.zip.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Downloads the file given by the "url", "dest", "fileName" and "notifyId"
 * extras of the start intent, showing the progress in a notification.
 * A downloaded APK is installed, any other file is unzipped into the app directory.
 */

public class DownloadServices extends Service {
	protected NotificationManager mNotificationManager;
	private Context mContext = this;
	/**
	 * Created in onCreate and shared by all tasks; cancelling it in onDestroy stops every task's
	 * progress polling.
	 */
	protected Timer mTimer;

	/**
	 * Keyed by URL. An entry is removed on completion or error, and stopService checks that the
	 * map is empty before stopping.
	 */
	protected Map<String, DownloadTask> map_downloadtask;

	/**
	 * Message codes for MyHandler. For DOWN_LOADING, arg1 is the percent, arg2 the notification id
	 * and obj the Notification.
	 */
	private final int DOWN_LOADING = 0;
	private final int DOWN_COMPLETE = 1;
	private final int DOWN_ERR = 2;

	/**
	 * Milliseconds between timer ticks.
	 */
	private final int TIMER_PERIOD = 1500;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service usable only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer(); // 初始化Timer
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		map_downloadtask = new HashMap<String, DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			String mUrl = intent.getExtras().getString("url");
			int mNotifyId = intent.getExtras().getInt("notifyId");
			String dest = intent.getExtras().getString("dest");
			String fileName = intent.getExtras().getString("fileName");
			String title = I18n.getInstance().getString("start_download");
			RDResourceManager rm = RDResourceManager.getInstance();
			// Built once per request; MyHandler later edits this notification's contentView to
			// show progress.
			Notification mNotification = new NotificationBean(this,
					rm.getDrawableId("ic_rd_icon"), title,
					System.currentTimeMillis());

			System.out.println("NotifyId = "
					+ mNotifyId);

			if (map_downloadtask.containsKey(mUrl)) {
				Toast.makeText(mContext,
						I18n.getInstance().getString("download_task_exists"),
						Toast.LENGTH_SHORT).show();
			} else {
				DownloadTask mDownloadTask = new DownloadTask();
				mDownloadTask.setUrl(mUrl);
				mDownloadTask.setNotifyID(mNotifyId);
				mDownloadTask.setDest(dest);
				mDownloadTask.setFileName(fileName);
				mDownloadTask.setNotification(mNotification);

				// Stored before the thread starts, so a repeated intent for the same URL is
				// already rejected.
				map_downloadtask.put(mUrl, mDownloadTask);

				Runnable mRunnable = new MyRunnable(mDownloadTask);
				new Thread(mRunnable).start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 执行具体的下载任务
	 */
	class MyRunnable implements Runnable {
		private Handler mHandler; // 更新通知栏
		private DownloadUtil mDownUtil = new DownloadUtil();
		private DownloadTask mDownTask; // 下载任务

		private TimerTask mTimerTask; // 定时器，监听下载进度

		public MyRunnable(DownloadTask downTask) {
			mDownTask = downTask;
			// Created on the thread running onStartCommand, so its messages are handled on that
			// thread's looper.
			mHandler = new MyHandler(mDownUtil);
			mTimerTask = new MyTimerTask(mDownUtil, mHandler, mDownTask);
		}

		/**
		 * Schedules the progress task with no delay before starting the download, so the listener
		 * can be attached while the download runs.
		 */
		@Override
		public void run() {
			// 通过定时器获取下载进度
			mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
			// 开始下载
			mDownUtil.downloadFile(mDownTask.getUrl(), mDownTask.getDest(),
					mDownTask.getFileName());
		}
	}

	class MyTimerTask extends TimerTask {
		private DownloadUtil mDownUtil;
		private Handler mHandler;
		private DownloadTask mDownTask;
		private DownloadUtil.IOnDownloadListener mListener;

		public MyTimerTask(DownloadUtil downUtil, Handler handler,
				DownloadTask downTask) {
			mHandler = handler;
			mDownUtil = downUtil;
			mDownTask = downTask;

			mListener = new DownloadUtil.IOnDownloadListener() {

				@Override
				public void updateNotification(int progress, int totalSize,
						File downFile) {

					if (totalSize > 0) { // 当前下载的进度
						// Widening to long before multiplying avoids int overflow. For example,
						// 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50,
						// which would overflow as an int product.
						int rate = (int) ((long) progress * 100 / totalSize);
						mHandler.obtainMessage(DOWN_LOADING, rate,
								mDownTask.getNotifyID(),
								mDownTask.getNotification()).sendToTarget();
					} else if (totalSize == 0) {
						mHandler.obtainMessage(DOWN_LOADING, 0,
								mDownTask.getNotifyID(),
								mDownTask.getNotification()).sendToTarget();
					} else { // 下载异常
						// A negative total is treated as a failure: polling stops and DOWN_ERR
						// carries the task.
						MyTimerTask.this.cancel();
						mHandler.obtainMessage(DOWN_ERR, mDownTask)
								.sendToTarget();
					}

					if (totalSize > 0 && downFile != null
							&& totalSize == (int) downFile.length()) { // 下载成功
						MyTimerTask.this.cancel();
						mHandler.obtainMessage(DOWN_COMPLETE, 0,
								mDownTask.getNotifyID(), downFile)
								.sendToTarget();
						map_downloadtask.remove(mDownTask.getUrl());

						System.out.println("DOWN_COMPLETE ==> totalSize ==> "
										+ totalSize);
					}

				}
			};
		}

		@Override
		public void run() {
			// Each tick attaches the same listener again; progress arrives when DownloadUtil calls
			// updateNotification.
			mDownUtil.setOnDownloadListener(mListener);
		}
	}

	class MyHandler extends Handler {

		private DownloadUtil mDownUtil;

		public MyHandler(DownloadUtil downUtil) {
			this.mDownUtil = downUtil;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_LOADING:
				// 下载中 -------比如说50%
				RDResourceManager rm = RDResourceManager.getInstance();
				((Notification) msg.obj).contentView.setProgressBar(rm.getId("pb"), 100, msg.arg1, false);
				((Notification) msg.obj).contentView.setTextViewText(
						rm.getId("tv"), I18n.getInstance().getString("download_progress")
								+ msg.arg1 + "%");
				mNotificationManager.notify(msg.arg2, (Notification) msg.obj);

				System.out.println(
						"DOWN_LOADING --> mNotifyId --> " + msg.arg2 + " --> "
								+ msg.arg1 + "%");

				break;
			case DOWN_COMPLETE:
				// 下载完毕
				removeMessages(DOWN_LOADING);

				File file = (File) msg.obj;
				if (file != null && file.exists()) {
					// The extension check ignores case, so "APP.APK" is also installed.
					if (file.getName().toLowerCase().endsWith(".apk")) {
						mDownUtil.installApk(mContext, file);
					} else {
						// Unzipping runs off the handler's thread so it does not block it.
						new Thread("unZipFile--Thread") {
							@Override
							public void run() {
								String appPath = ResManagerFactory.getResManager().getPath(ResManager.APP_URI);
								File tempfile = new File(appPath);
								// When the app path exists, the archive is unpacked into its
								// parent directory; otherwise it is unpacked into the path itself.
								if (tempfile.exists()) {
									appPath = tempfile.getParent();
								}
								try {
									ZipUtils.upZipFile(file.getAbsolutePath(),
											appPath);
									Intent i = new Intent("com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdate");
									i.putExtra("filePath",
											file.getAbsolutePath());
									App.getInstance().sendBroadcast(i);
								} catch (IOException e1) {
									Intent i = new Intent("com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdateERROR");
									App.getInstance().sendBroadcast(i);
								}
								stopService();
							}
						}.start();
					}
				}
				// Runs at once, while the unzip thread may still be working.
				mNotificationManager.cancel(msg.arg2);
				break;
			case DOWN_ERR:
				// 下载异常
				App.getInstance().sendBroadcast(new Intent("com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdateERROR")); 
				removeMessages(DOWN_LOADING);
				
				// Removing the entry lets the same URL be requested again.
				map_downloadtask.remove(((DownloadTask) msg.obj).getUrl());
				Toast.makeText(mContext,
						I18n.getInstance().getString("download_error"),
						Toast.LENGTH_SHORT).show();
				stopService();
				break;

			default:
				break;
			}
		}

		private void stopService() {
			// The service stops only when no download is still tracked.
			if (map_downloadtask.isEmpty()) {
				stopSelf(-1);
			}
		}
	}

}
