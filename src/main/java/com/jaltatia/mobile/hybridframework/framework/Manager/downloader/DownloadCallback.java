/*
 * Turns download events into callbacks that run on the thread of this Handler's Looper. Each send
 * method packs its arguments into Message.obj as an Object[], and handleMessage unpacks them by
 * fixed index and dispatches on msg.what. Subclasses must implement onFinish; the other callbacks
 * do nothing unless overridden.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

import android.os.Handler;
import android.os.Message;

public abstract class DownloadCallback extends Handler {
	/**
	 * Codes 0 to 5 have the same numbers as the DownloadState ordinals READY through ERROR.
	 */
	protected static final int READY_MESSAGE = 0; // 初始化回调函数
	protected static final int START_MESSAGE = 1;// 开始下载回调函数
	protected static final int PAUSED_MESSAGE = 2; // 暂停回调函数
	protected static final int STOP_MESSAGE = 3; // 停止回调函数
	protected static final int FINISH_MESSAGE = 4; // 结束回调函数
	protected static final int FAILURE_MESSAGE = 5; // 失败回调函数
	protected static final int PROGRESS_MESSAGE = 6; // 进度回调函数
	protected static final int ADD_MESSAGE = 7; // 增加任务队列回调函数
	protected static final int SUCCESS_MESSAGE=8;//成功回调
	
	public void onReady() {}


	public void onStart() { }

	public void onPause() { }

	public void onLoading(String url, long totalSize,long currentSize, long speed) {

	}

	/**
	 * Because this is package-private and abstract, a concrete subclass has to be declared in this
	 * package.
	 */
	abstract void onFinish(String url);

	public void onFailure(String url, String strMsg) {

	}

	public void onStop() {

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Object[] response;
		switch (msg.what) {
		case READY_MESSAGE: // 初始化完毕时的操作
			onReady();
			break;
		case START_MESSAGE: // 当下载刚开始时的操作
			onStart();
			break;
		case PAUSED_MESSAGE: // 当下载暂停时的操作
			onPause();
			break;
		case STOP_MESSAGE: // 当下载停止时的操作
			onStop();
			break;
		case FINISH_MESSAGE: // 当下载完成后的操作
			// The array comes from sendFinishMessage, which puts the url at index 0.
			response = (Object[]) msg.obj;
			onFinish((String) response[0]);
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			onFailure((String) response[0], (String) response[1]);
			break;
		case PROGRESS_MESSAGE: // 当下载未完成时的操作
			response = (Object[]) msg.obj;
			// The order is url, total, current, speed, matching sendLoadMessage; the longs were
			// autoboxed there and are cast back to Long here.
			onLoading((String) response[0], (Long) response[1], (Long) response[2], (Long) response[3]);
			break;
		}
	}

	protected void sendSuccessMessage(String url){
		sendMessage(obtainMessage(SUCCESS_MESSAGE,new Object[]{url}));
	}
	
	/**
	 * 发送下载进度
	 * 
	 * @param url 下载地址
	 * @param totalSize 总大小
	 * @param currentSize 当前大小
	 * @param speed 速度
	 */
	protected void sendLoadMessage(String url, long totalSize,long currentSize, long speed) {
		sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[] { url, totalSize,currentSize, speed }));
	}

	/**
	 * 发送添加下载任务队列的结果
	 * @param url 下载地址
	 * @param isInterrupt 当前添加到第一个待下载位置
	 */
	protected void sendAddMessage(String url, Boolean isInterrupt){
		sendMessage(obtainMessage(ADD_MESSAGE, new Object[] {url, isInterrupt }));
	}
	// 请求失败
	protected void sendFailureMessage(String url, String strMsg) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {url, strMsg }));
	}

	// 准备下载
	protected void sendReadyMessage() {
		// A null obj is fine, because the READY, START, PAUSED and STOP cases never read msg.obj.
		sendMessage(obtainMessage(READY_MESSAGE, null));
	}
	
	// 开始下载
	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	// 暂停下载
	protected void sendPauseMessage() {
		sendMessage(obtainMessage(PAUSED_MESSAGE, null));
	}
	
	// 停止下载
	protected void sendStopMessage() {
		sendMessage(obtainMessage(STOP_MESSAGE, null));
	}

	// 结束整个下载过程
	protected void sendFinishMessage(String url) {
		sendMessage(obtainMessage(FINISH_MESSAGE, new Object[]{url}));
	}
}
