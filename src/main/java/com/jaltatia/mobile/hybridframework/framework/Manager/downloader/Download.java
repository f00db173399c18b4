/*
 * Holds the native-side record of one download task and renders it as a JavaScript object literal
 * for the web layer. Callers fill the fields through the setters, and generateDownloadJson then
 * formats them, together with state constants and method bodies, into one string. Each generated
 * method calls exec with an RDCloud address built from the Downloader class name, the path
 * downloadCall and the object's own hostId, passing an action name and this.id. Java-side control
 * is therefore reached only through that address.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

import android.net.Uri;
import android.util.Log;

class Download {
	private int mId;// 当前下载项id，由原生生成
	private int mHostId;// 载体id，下载对象载体id，由原生生成
	private String mUrl;// 下载地址
	private DownloadState mState;// 下载状态
	private String mFilePath; // 文件路径
	private String mMethod; // 下载提交方法

	private int mPriority;
	private int mTimeout;
	private int mRetry;
	/**
	 * Both sizes are ints and go into the literal with %d as downloadSize and totalSize.
	 */
	private int mDownloadSize;
	private int mTotalSize;
	/**
	 * generateDownloadJson fills both filePath slots from this Uri's string form, not from
	 * mFilePath, so a null Uri prints as null.
	 */
	private Uri mUri;
	private String mWindowName;

	/**
	 * Only the host id and window name are set here; id, url, state and the options keep Java
	 * defaults (0 or null) until their setters run. The state must be set before
	 * generateDownloadJson, because it calls ordinal() on it.
	 */
	public Download(int hostId, String windowName) {
		mHostId = hostId;
		mWindowName = windowName;

	}

	/**
	 * The first %s takes PROP_JSON as bare properties and the last %s takes the method
	 * definitions, so the result uses unquoted keys, single-quoted strings and functions, making
	 * it a JavaScript literal rather than strict JSON.
	 */
	private String JSON_DOWNLOADER = "{%s, id : %d, hostId : %d, url:'%s', state : %d, option : %s, filePath : '%s', downloadSize : %d, totalSize : %d, %s}";
	/**
	 * These numbers let script compare against the state field, which carries the enum ordinal;
	 * for example, PAUSED has ordinal 2, which equals DownloadStatePaused.
	 */
	private String PROP_JSON = "DownloadStateAll : -1, DownloadStateReady : 0, DownloadStateDownloading : 1, DownloadStatePaused : 2, DownloadStateAborted : 3, DownloadStateFinished : 4, DownloadStateError : 5";// 枚举
	// 普通函数
	private String START_JSON = "start:function(){exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['start' ,this.id], false, false);}," + "pause:function(){exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['pause' ,this.id], false, false);}," + "resume:function(){exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['resume' ,this.id], false, false);}," + "abort:function(){exec('RDCloud://" + Downloader.class.getName()
			+ "/downloadCall/'+this.hostId, ['abort' ,this.id], false, false);}," + 
			// 监听函数
			"addEventListener:function(listener){" + "if (arguments == null || arguments.length == 0)return; "
			+ "exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['addEventListener',this.id,listener], false, false);}," + "removeEventListener:function(listener){" + "if (arguments == null || arguments.length == 0)return;" + "exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['removeEventListener', this.id, listener], false, false);}," + "addCompletedListener:function(listener){" + "if (arguments == null || arguments.length == 0)return; " + "exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['addCompletedListener',this.id,listener], false, false);},"
			+ " removeCompletedListener:function(listener){" + "if (arguments == null || arguments.length == 0)return;" + "exec('RDCloud://" + Downloader.class.getName() + "/downloadCall/'+this.hostId, ['removeCompletedListener', this.id, listener], false, false);}";

	/**
	 * 生成download的json对象，给js调用
	 */
	public String generateDownloadJson() {
		// Nested option object, which is spliced into the outer literal as the option property.
		String jsonOption = "{method : '%s', priority : %d, timeout : %d, filePath : '%s', retry : %d}";
		String optionJson = String.format(jsonOption, getMethod(), getPriority(), getTimeout(), mUri, getRetry());
		// Arguments must follow the placeholder order in JSON_DOWNLOADER; for example, a task with
		// id 3 in state FINISHED yields id : 3 and state : 4.
		String resultJson = String.format(JSON_DOWNLOADER, PROP_JSON, getId(), mHostId, getUrl(), getState().ordinal(), optionJson, mUri, getDownloadSize(), getTotalSize(), START_JSON);
		Log.e("TEST", resultJson);
		return resultJson;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public DownloadState getState() {
		return mState;
	}

	public void setState(DownloadState mState) {
		this.mState = mState;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String mMethod) {
		this.mMethod = mMethod;
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int mPriority) {
		this.mPriority = mPriority;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int mTimeout) {
		this.mTimeout = mTimeout;
	}

	public int getRetry() {
		return mRetry;
	}

	public void setRetry(int mRetry) {
		this.mRetry = mRetry;
	}

	public int getDownloadSize() {
		return mDownloadSize;
	}

	public void setDownloadSize(int mDownloadSize) {
		this.mDownloadSize = mDownloadSize;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(int mTotalSize) {
		this.mTotalSize = mTotalSize;
	}

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri uri) {
		mUri = uri;
	}

	public String getWindowName() {
		return mWindowName;
	}

}
