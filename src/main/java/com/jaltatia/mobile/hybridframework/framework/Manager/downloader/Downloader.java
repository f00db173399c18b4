/*
 * Manages file downloads requested from JavaScript pages. Each request becomes a Download object,
 * kept under an increasing integer id, and each transfer becomes a FileHttpResponseHandler. A
 * Download is matched to its handler only by URL. A handler sits in one of three places: the
 * waiting queue, the running list or the paused list. createDownload records a READY task and
 * starts one manager thread, whose run loop takes queued handlers while fewer than three are
 * running and hands them to the HTTP client. downloadCall then starts, pauses, resumes or aborts a
 * task, or registers page callbacks stored under a "window_id" key, which state changes and
 * handler callbacks use to notify the page.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http.AsyncHttpClient;
import com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http.AsyncHttpResponseHandler;
import com.jaltatia.mobile.hybridframework.framework.Manager.downloader.http.FileHttpResponseHandler;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the manager thread's Runnable. Every synchronized method here locks this same
 * Downloader, which is also the monitor the waiting queue waits on, so list changes from page
 * calls and handler completions are serialized with the manager loop.
 */
public class Downloader extends InternalPluginBase implements Runnable {//追加子线程检查任务队列

    /**
     * Computed once when the class loads, from the ResManager cache path. It only seeds mRootPath;
     * each task's target file comes from its own filePath option.
     */
    public static final String FILE_ROOT = ResManager.getInstance().getPath(ResManager.CACHE_URI) + "/download/";//下载文件存储路径
    /**
     * Created by the first createDownload. addHandler dereferences it without a null check, which
     * holds because a Download can only be reached after createDownload has created the thread.
     */
    private Thread mThread;//下载管理线程 管理任务状态、下载执行、下载监听
    private Boolean mIsRunning = false;//线程运行标志 表示是否关闭线程
    /**
     * Starts at zero, so the first task gets id 0. Ids are never handed out again, even after
     * remove or clear.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger();//下载的自增id
    private String mRootPath = "";//下载文件存储路径
    private HandlerQueue mHandlerQueue;//需要下载的任务集合
    /**
     * Only run adds to this list. A handler's position here is the index later passed to
     * DownConfigUtil.storeURL and clearURL.
     */
    private List<AsyncHttpResponseHandler> mDownloadingHandlers;//正在下载的任务集合
    /**
     * Holds replacement handlers built by pauseHandler, not the interrupted ones, so resuming
     * queues a fresh handler for the same URL and filePath.
     */
    private List<AsyncHttpResponseHandler> mPausingHandlers;//下载暂停的任务集合
    private AsyncHttpClient mAsyncHttpClient;//下载组件
    /**
     * Counts queued, running and paused handlers together. Tasks that are only READY, finished or
     * aborted have no handler and do not count.
     */
    private static final int MAX_HANDLER_COUNT = 100;//最大任务数量
    private Context mContext;
    /**
     * Holds every task made by createDownload. A task stays here after it finishes, fails or
     * aborts, until clear or remove deletes it.
     */
    private SparseArray<Download> mDownloadSparseArray;//所有的任务集合
    /**
     * Keys are the window name, "_" and the task id, e.g. "main_5". Each value reports state
     * changes to the page function named in addEventListener.
     */
    private ConcurrentHashMap<String, DownloadCallback> mEventListenerMap;//所有的任务监听回调
    /**
     * Uses the same key form as mEventListenerMap, but these callbacks react only to a successful
     * finish.
     */
    private ConcurrentHashMap<String, DownloadCallback> mCompletedCallbackMap;//所有的任务完成回调


    /**
     * Creates the download directory at once. The Context comes from the application object and is
     * later handed to DownConfigUtil.
     */
    public Downloader() {
        mRootPath = FILE_ROOT;
        mHandlerQueue = new HandlerQueue();  /* 初始化任务队列*/
        mDownloadingHandlers = new ArrayList<>();/* 初始化正在下载任务*/
        mPausingHandlers = new ArrayList<>();/* 初始化暂停下载任务*/
        mAsyncHttpClient = new AsyncHttpClient();/* 初始化下载组件*/
        mDownloadSparseArray = new SparseArray<>();/* 初始化全部的下载任务*/
        createDir(mRootPath);/* 创建下载文件保存路径*/
        mContext = RDCloudApplication.getApp();/* 获取当前项目的Context*/
        mEventListenerMap = new ConcurrentHashMap<>();/* 初始化下载监听器*/
        mCompletedCallbackMap = new ConcurrentHashMap<>();/* 初始化下载完成回调*/
    }


    @Override
    public String getDefaultDomain() {
        return "downloader";
    }


    /**
     * 创建下载任务
     * @param windowName 窗口名
     * @param jsonData 附加参数列表
     * @return 成功:任务的json 失败:null
     */
    @JavascriptFunction
    public String createDownload(String windowName, String[] jsonData) {/* 创建下载任务*/

        Log.i("TEST", mRootPath);

        // The thread is created only once; later calls reuse it, and startManage starts it only
        // when it is not alive.
        if (mThread == null) {
            mThread = new Thread(this);/* 创建下载管理线程*/
        }

        JSONObject jsonObject;
        String downloadJson = null;
        // jsonData[0] is the source URL and jsonData[1] an options JSON string. Malformed JSON is
        // caught below and the method returns null.
        String url = jsonData[0];/* 获取url的地址*/
        String dataOptions = jsonData[1];/* 获取dataOptions 里边参数*/

        try {
            jsonObject = new JSONObject(dataOptions);
            String filePath = jsonObject.optString("filePath");/* 获取filePath*/
            Uri fileUri = Uri.parse(filePath);/* 将路径解析成Uri*/
            ResManager mResourceManager = ResManager.getInstance();/* 判断Uri的协议是否为资源管理器支持的协议*/

            // A filePath written with a scheme that ResManager accepts is turned into a real path;
            // any other value is used as given. The Uri stored on the task is always the parsed
            // original string.
            if (mResourceManager.isLegalSchema(fileUri)) {
                filePath = mResourceManager.getPath(filePath);
            }

            // The id is drawn only after the options parsed, so a JSONException does not consume
            // an id.
            int id = mAtomicInteger.getAndIncrement();/* android中的AtomicInteger 多线程中执行i++,确保该值自增*/
            // Defaults apply when a key is absent: method "get", priority 0, timeout 120, retry 3.
            // For example {"filePath":"a.bin","retry":5} gives get, 0, 120 and 5.
            String method = jsonObject.optString("method", "get");/* 跟着上边的filePath 一一进行获值操作*/
            int priority = jsonObject.optInt("priority", 0);
            int timeout = jsonObject.optInt("timeout", 120);
            int retry = jsonObject.optInt("retry", 3);

            /* 根据json的参数创建下载任务*/
            Download mDownload = new Download(getId(), windowName);
            mDownload.setId(id);
            mDownload.setFilePath(filePath);
            mDownload.setMethod(method);
            mDownload.setPriority(priority);/* 自定义优先级*/
            mDownload.setRetry(retry);/* 自定义重试次数*/
            mDownload.setTimeout(timeout);/* 自定义超时*/
            mDownload.setUrl(url);/* 下载的url地址*/
            mDownload.setUri(fileUri);/* 获取文件方式的Uri*/
            // READY means no handler exists yet. Nothing downloads until downloadCall sends
            // "start" or "resume".
            mDownload.setState(DownloadState.READY);/* 下载初始状态*/

            mDownloadSparseArray.put(id, mDownload);/* 加入到所有任务集合*/
            // Starts the manager thread if needed. With an empty queue its loop only waits.
            startManage();/* 开始管理所有的任务*/

            // The returned JSON carries the task's id, which the page must pass back to
            // downloadCall and remove.
            downloadJson = mDownload.generateDownloadJson();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return downloadJson;
    }

    /**
     * 对任务进行操作
     * @param windowName 窗口名
     * @param jsonData 附加参数列表
     */
    @JavascriptFunction
    public void downloadCall(String windowName, String[] jsonData) {
        // jsonData holds [0] the operation name and [1] the task id as a decimal string; the
        // listener operations also read [2], a page function name. A non-numeric id throws
        // NumberFormatException, and an unknown operation does nothing.
        int downloadId = Integer.parseInt(jsonData[1]);
        String operation = jsonData[0];
        Download mDownload = mDownloadSparseArray.get(downloadId);
        if (mDownload == null) {
            Log.e("TEST", "download is null");
        } else if ("start".equals(operation)) {//开始任务
            startTask(mDownload);
        } else if ("pause".equals(operation)) {//暂停任务
            pauseHandler(mDownload);
        } else if ("resume".equals(operation)) {//恢复任务
            continueHandler(mDownload);
        } else if ("abort".equals(operation)) {//取消任务
            // "abort" stops the task through removeHandler but keeps it in mDownloadSparseArray in
            // ABORT state, unlike remove.
            removeHandler(mDownload);
        } else if ("addEventListener".equals(operation)) {//添加事件监听
            addEventListener(mDownload, jsonData);
        } else if ("removeEventListener".equals(operation)) {//删除事件监听
            removeEventListener(mDownload, jsonData);
        } else if ("addCompletedListener".equals(operation)) {//添加完成监听
            addCompletedListener(mDownload, jsonData);
        } else if ("removeCompletedListener".equals(operation)) {//删除完成监听
            removeCompletedListener(mDownload, jsonData);
        }
    }


    /**
     * 枚举指定状态或者全部的任务
     * @param windowName 窗口名
     * @param jsonData 附加参数列表
     * @return 成功:下载的json 失败:null
     */
    @JavascriptFunction
    public String enumerate(String windowName, String[] jsonData) {
        String downJson = null;
        // With no tasks at all the result is null rather than "[]". "[]" is returned only when
        // tasks exist but none match.
        if (mDownloadSparseArray.size() != 0) {//获取要枚举的任务状态

            // jsonData[0] is read as a DownloadState ordinal and compared with each task's state.
            int operation = Integer.parseInt(jsonData[0]);

            boolean isAll = false;

            if (operation == -1 || operation == DownloadState.ENUMALL.ordinal()) {//枚举全部任务 (the page's DownloadStateAll is -1)
                isAll = true;
            }

            StringBuilder downloadArray = new StringBuilder("[");

            for (int i = 0; i < mDownloadSparseArray.size(); i++) {
                Download mDownload = mDownloadSparseArray.valueAt(i);
                if (isAll) {
                    String download = mDownload.generateDownloadJson();
                    downloadArray.append(download).append(',');
                } else {
                    if (operation == mDownload.getState().ordinal()) {//获取队列中状态匹配的任务
                        String download = mDownload.generateDownloadJson();
                        downloadArray.append(download).append(',');
                    }
                }
            }

            // Every entry was followed by a comma, so two matches give "[a,b," and this step
            // leaves "[a,b". With no match the builder is just "[" of length 1 and nothing is cut.
            if (downloadArray.length() > 1) {//去掉末尾的逗号
                downloadArray.deleteCharAt(downloadArray.length() - 1);
            }

            //结尾加"]"
            Log.i("TEST", "downloadArray: " + downloadArray + "]");
            downJson = downloadArray.append("]").toString();
        }

        return downJson;
    }


    /**
     * 清除指定状态的任务
     * @param windowName 窗口名
     * @param jsonData 附加参数列表
     * @return 清除结果的提示信息
     */
    @JavascriptFunction
    public String clear(String windowName, String[] jsonData) {
        String result = "";

        if (mDownloadSparseArray.size() == 0) {
            result = "没有可清除的下载任务";
        } else {//获取要清除的任务状态

            // There is no "all" value here: only tasks whose state ordinal equals this number are
            // cleared.
            int operation = Integer.parseInt(jsonData[0]);

            // Ids are collected and deleted after the scan, because removing from the SparseArray
            // while walking it by position would shift later entries and skip some.
            ArrayList<Integer> removeIdList = new ArrayList<>();

            for (int i = 0; i < mDownloadSparseArray.size(); i++) {
                Download mDownload = mDownloadSparseArray.valueAt(i);
                if (mDownload.getState().ordinal() == operation) {//获取队列中状态匹配的任务
                    removeIdList.add(mDownload.getId());
                    removeHandler(mDownload);
                }
            }

            for (Integer id : removeIdList) {
                mDownloadSparseArray.remove(id);
            }
            result = "清除成功";
        }

        return result;
    }


    /**
     * 删除FileID 对应的任务
     * @param windowName 窗口名
     * @param fileId 任务编号
     * @return 移除结果的提示信息
     */
    @JavascriptFunction
    public String remove(String windowName, String fileId) {
        // A non-numeric fileId throws NumberFormatException; an unknown id returns the "does not
        // exist" message.
        int downloadId = Integer.parseInt(fileId);
        Download mDownload = mDownloadSparseArray.get(downloadId);//根据downloadId,获取相应的下载任务

        String result = "";
        if (mDownload == null) {
            result = "移除对象不存在";
        } else {
            // Stops the transfer and deletes its files before the task is dropped from the map.
            // Its callbacks stay registered in both listener maps.
            removeHandler(mDownload);// 移除当前下载任务
            mDownloadSparseArray.remove(downloadId);
            result = "移除成功";
        }
        return result;
    }


    /**
     * 恢复所有暂停的任务
     * @param windowName 窗口名
     * @param jsonData 附加参数列表
     * @return 没有暂停的任务时返回提示信息,否则为null
     */
    @JavascriptFunction
    public String startAll(String windowName, String[] jsonData) {
        String result = "";
        // Returns a message when nothing is paused, and null rather than an empty string on
        // success.
        if (mPausingHandlers.size() == 0) {
            result = "没有可以开始的任务";
        }else {
            // 恢复时会从暂停集合中移除,所以遍历副本
            List<AsyncHttpResponseHandler> pausingHandlers = new ArrayList<>(mPausingHandlers);
            for (int i = 0; i < pausingHandlers.size(); i++) {
                FileHttpResponseHandler handler = (FileHttpResponseHandler) pausingHandlers.get(i);
                if (handler != null) {
                    // Each paused handler is matched to tasks by URL, so the whole task map is
                    // scanned once per paused handler.
                    for (int j = 0; j < mDownloadSparseArray.size(); j++) {
                        Download mDownload = mDownloadSparseArray.valueAt(j);
                        if (mDownload.getUrl().equals(handler.getUrl())) {
                            continueHandler(mDownload, handler);
                        }
                    }
                }
            }
            result = null;
        }
        return result;
    }


    /**
     * 启动当前的下载任务
     */
    public void startManage() {
        // Set before the thread starts; run keeps looping as long as this stays true.
        mIsRunning = true;
        if (!mThread.isAlive()) {
            mThread.start();// 启动当前的下载任务
        }
    }


    public boolean isRunning() {
        return mIsRunning;
    }


    @Override
    public synchronized void run() {//没有可执行的任务时会等待 (poll waits without holding the lock that guards the lists)

        while (mIsRunning) {

            FileHttpResponseHandler mHandler = (FileHttpResponseHandler) mHandlerQueue.poll();/* 获取等待队列中的任务响应类*/

            if (mHandler != null) {//加入正在下载集合并开始下载

                // The handler enters the running list before download is called, so its onStart
                // can find its own index for DownConfigUtil.storeURL.
                mDownloadingHandlers.add(mHandler);
                // Clears the interrupt flag that pauseHandler and removeHandler set on handlers.
                mHandler.setInterrupt(false);
                mAsyncHttpClient.download(mHandler.getUrl(), mHandler);
            }
        }
    }


    /**
     * 开始当前的下载任务
     * @param mDownload 下载任务
     */
    public void startTask(Download mDownload) {

        // The listener key uses the task's own window name. The start message below goes out
        // whatever addHandler did, including when it set ERROR or skipped an already known URL.
        addHandler(mDownload, mDownload.getWindowName());

        //监听回调
        DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
        if (fileDownloadCallback != null) {
            fileDownloadCallback.sendStartMessage();
        }

    }


    /**
     * 移除当前的下载任务
     * @param mDownload 移除所处状态的任务
     */
    public synchronized void removeHandler(Download mDownload) {

        // Handlers are matched to the task by URL only.
        String url = mDownload.getUrl();

        for (int i = 0; i < mDownloadingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mDownloadingHandlers.get(i);
            if (handler != null && handler.getUrl().equals(url)) {
                // For a running handler, both the result file and the temp file are deleted before
                // the handler is interrupted.
                File cacheFile = handler.getFile();//删除下载文件的本地缓存
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }

                File tempFile = handler.getTempFile();//删除下载文件的本地临时文件
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                handler.setInterrupt(true);
                // With false, completeHandler takes the handler off the running list and clears
                // its stored URL without sending finish messages. ABORT is set afterwards.
                completeHandler(mDownload, handler, false);
                mDownload.setState(DownloadState.ABORT);

                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendStopMessage();
                    }
                }

                // When a running handler is found, the method returns here. The queue and the
                // paused list are searched only when no running handler matched.
                return;
            }
        }

        // A task that is only READY matches none of the three loops, so its state stays READY and
        // no stop message is sent.
        for (int i = 0; i < mHandlerQueue.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mHandlerQueue.get(i);
            if (handler != null && handler.getUrl().equals(url)) {
                mHandlerQueue.remove(handler);
                mDownload.setState(DownloadState.ABORT);
                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendStopMessage();
                    }
                }
            }
        }
        for (int i = 0; i < mPausingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mPausingHandlers.get(i);
            if (handler != null && handler.getUrl().equals(url)) {
                mPausingHandlers.remove(handler);
                mDownload.setState(DownloadState.ABORT);
                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendStopMessage();
                    }
                }
            }
        }

    }


    /**
     * 暂停传入任务的下载
     * @param mDownload 下载任务
     */
    public synchronized void pauseHandler(Download mDownload) {

        // Only running handlers are paused; a queued or already paused task is left as it is.
        for (int i = 0; i < mDownloadingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mDownloadingHandlers.get(i);
            if (handler != null && handler.getUrl().equals(mDownload.getUrl())) {
                pauseHandler(mDownload, handler);
            }
        }

    }


    /**
     * 恢复传入任务的下载
     * @param mDownload 下载任务
     */
    public synchronized void continueHandler(Download mDownload) {

        String url = mDownload.getUrl();
        // hasHandler checks all three collections. If the URL is running or queued, only the
        // paused list is searched below, so nothing changes.
        if (hasHandler(url)) {// 判断总队列中是否存在当前的下载任务
            for (int i = 0; i < mPausingHandlers.size(); i++) {
                FileHttpResponseHandler handler = (FileHttpResponseHandler) mPausingHandlers.get(i);
                if (handler != null && handler.getUrl().equals(url)) {
                    continueHandler(mDownload, handler);
                    mDownload.setState(DownloadState.DOWNLOADING);//恢复下载;同时设置下载对象状态
                }
            }
        } else {//没有则新建一个放入跟新的开始任务
            try {
                addHandler(newAsyncHttpResponseHandler(mDownload, url));//创建传入的任务
                mDownload.setState(DownloadState.DOWNLOADING);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mDownload.setState(DownloadState.ERROR);
            }
        }

    }


    /**
     * 移除事件集合中对应的下载任务
     * @param mDownload 下载任务
     * @param jsonData 附加参数列表
     */
    private void removeEventListener(Download mDownload, String[] jsonData) {
        if (mDownload != null) {
            mEventListenerMap.remove(mDownload.getWindowName() + "_" + mDownload.getId());//移除当前任务的监听回调
        }
    }


    /**
     * 添加任务到事件集合中
     * @param mDownload 下载任务
     * @param jsonData 附加参数列表
     */
    public void addEventListener(final Download mDownload, String[] jsonData) {

        if (mDownload != null) {
            // jsonData[2] is the page function name. Each event below sends it the task's current
            // JSON, so the page sees whatever state was set before the message was sent.
            final String onStateChangedFunc = jsonData[2];//获取js传递过来的回调函数
            DownloadCallback stateCallback = new DownloadCallback() {//download 回调 用于在状态转变过程中将状态返回给js

                @Override
                public void onReady() {
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

                @Override
                public void onStart() {
                    Log.i("TEST", "开始下载： " + mDownload.getState());
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

                @Override
                public void onPause() {
                    Log.i("TEST", "下载暂停  " + mDownload.getState());
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

                @Override
                public void onLoading(String url, long totalSize, long currentSize, long speed) {
                    Log.i("TEST", "总大小：" + totalSize + "  下载大小： " + currentSize + "  速度：" + speed);
                }

                @Override
                void onFinish(String url) {
                    Log.i("TEST", "下载完成： " + mDownload.getState());
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

                @Override
                public void onStop() {
                    Log.i("TEST", "取消下载：" + mDownload.getState());
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

                @Override
                public void onFailure(String url, String strMsg) {
                    Log.i("TEST", "下载失败： " + strMsg);
                    // ERROR is set before the JSON is built, so the page receives the failed
                    // state.
                    mDownload.setState(DownloadState.ERROR);
                    jsonCallBack(onStateChangedFunc, mDownload.generateDownloadJson());
                }

            };

            // Replaces any earlier listener for the same window and task, so each task keeps at
            // most one event listener.
            mEventListenerMap.put(mDownload.getWindowName() + "_" + mDownload.getId(), stateCallback);
        }

    }


    /**
     * 移除任务的完成监听
     * @param mDownload 下载任务
     * @param jsonData 附加参数列表
     */
    private void removeCompletedListener(Download mDownload, String[] jsonData) {
        if (mDownload != null) {
            mCompletedCallbackMap.remove(mDownload.getWindowName() + "_" + mDownload.getId());
        }
    }


    /**
     * 添加任务的完成监听
     * @param mDownload 下载任务
     * @param jsonData 附加参数列表
     */
    public void addCompletedListener(final Download mDownload, String[] jsonData) {

        if (mDownload != null) {

            // Only onFinish is overridden in this callback.
            final String onCompletedFunc = jsonData[2];
            DownloadCallback completeDownloadCallback = new DownloadCallback() {
                @Override
                void onFinish(String url) {
                    Log.i("TEST", "下载完成： " + onCompletedFunc);
                    jsonCallBack(onCompletedFunc, mDownload.generateDownloadJson());
                }
            };
            // Kept apart from the event listener, so removing one leaves the other in place; both
            // are notified on a successful finish.
            mCompletedCallbackMap.put(mDownload.getWindowName() + "_" + mDownload.getId(), completeDownloadCallback);

        }

    }


    /**
     * 暂停任务的下载
     * @param mDownload 下载任务
     * @param httpResponseHandler 异步请求类
     */
    public synchronized void pauseHandler(Download mDownload, AsyncHttpResponseHandler httpResponseHandler) {

        FileHttpResponseHandler handler = (FileHttpResponseHandler) httpResponseHandler;/* 将传入的参数转化为FileHttpResponseHandler类型*/
        if (handler != null) {
            // The old handler is interrupted and then discarded. A replacement built from the
            // task's URL and filePath takes its place on the paused list.
            handler.setInterrupt(true);

            String url = handler.getUrl();
            try {
                mDownloadingHandlers.remove(handler);//从正在下载中移除,加入到暂停下载的集合中
                // Built from mDownload's filePath, so a resumed download writes to the same target
                // path.
                AsyncHttpResponseHandler mResponseHandler = newAsyncHttpResponseHandler(mDownload, url);
                mPausingHandlers.add(mResponseHandler);

                mDownload.setState(DownloadState.PAUSED);//设置下载的state属性
                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendPauseMessage();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 恢复任务的下载
     * @param mDownload 下载任务
     * @param httpResponseHandler 异步请求类
     */
    public synchronized void continueHandler(Download mDownload, AsyncHttpResponseHandler httpResponseHandler) {

        // A null handler is ignored. Otherwise the handler moves from the paused list to the tail
        // of the queue, and it runs once the manager loop reaches it and a running slot is free.
        if (httpResponseHandler != null) {
            mPausingHandlers.remove(httpResponseHandler);
            mHandlerQueue.offer(httpResponseHandler);
            mDownload.setState(DownloadState.DOWNLOADING);//设置下载的state属性

            if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                if (fileDownloadCallback != null) {
                    fileDownloadCallback.sendStartMessage();
                }
            }
        }
    }


    /**
     * 完成任务的下载
     * @param mDownload 下载任务
     * @param httpResponseHandler 异步请求类
     * @param isfinished 结束标志
     */
    public synchronized void completeHandler(Download mDownload, AsyncHttpResponseHandler httpResponseHandler, boolean isfinished) {

        // This check means completion acts at most once per handler. If onFailure and onFinish
        // both run for the same handler, or an abort follows a completion, the later call finds it
        // gone and does nothing.
        if (mDownloadingHandlers.contains(httpResponseHandler)) {
            int index = mDownloadingHandlers.indexOf(httpResponseHandler);/* 获取当前下载任务的索引*/

            // The index is read before the removal below; it is the same slot onStart used with
            // storeURL.
            DownConfigUtil.clearURL(mContext, index);
            mDownloadingHandlers.remove(httpResponseHandler);
            // With false (failure or abort) the handler is only removed; no state or finish
            // message is set here.
            if (isfinished) {

                mDownload.setState(DownloadState.FINISHED);//设置下载的state属性
                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendFinishMessage(((FileHttpResponseHandler) httpResponseHandler).getUrl());
                    }
                }

                // Both maps are notified with the handler's URL, the event listener first.
                if (mCompletedCallbackMap != null && mCompletedCallbackMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mCompletedCallbackMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendFinishMessage(((FileHttpResponseHandler) httpResponseHandler).getUrl());
                    }
                }
            }
        }
    }


    /**
     * 添加任务
     * @param mDownload 下载任务
     * @param windowName 窗口名
     */
    public synchronized void addHandler(Download mDownload, String windowName) {
        String url = mDownload.getUrl();
        // The cap counts handlers, not tasks. For example, with 98 queued, 1 running and 1 paused
        // the total is 100, so the next start is refused with ERROR.
        if (getTotalHandlerCount() >= MAX_HANDLER_COUNT) {
            mDownload.setState(DownloadState.ERROR);/* 如果出现错误则设置响应标识符*/

            if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                DownloadCallback fileDownloadCallback = mEventListenerMap.get(windowName + "_" + mDownload.getId());
                if (fileDownloadCallback != null) {
                    fileDownloadCallback.sendFailureMessage(url, "任务列表已满");
                }
            }
        } else if (!TextUtils.isEmpty(url) && !hasHandler(url)) {
            try {
                addHandler(newAsyncHttpResponseHandler(mDownload, url));
                mDownload.setState(DownloadState.DOWNLOADING);
            } catch (MalformedURLException e) {
                mDownload.setState(DownloadState.ERROR);
                if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                    DownloadCallback fileDownloadCallback = mEventListenerMap.get(windowName + "_" + mDownload.getId());
                    if (fileDownloadCallback != null) {
                        fileDownloadCallback.sendFailureMessage(url, "任务列表已满");
                    }
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * 添加handler到handleQueue中
     * @param httpResponseHandler 任务响应实体
     */
    private void addHandler(AsyncHttpResponseHandler httpResponseHandler) {
        broadcastAddHandler(((FileHttpResponseHandler) httpResponseHandler).getUrl());
        mHandlerQueue.offer(httpResponseHandler);//把任务加入到handle队列尾部
        // Restarts the manager thread when it is not alive. mThread is non-null here because
        // createDownload set it before any task existed.
        if (!mThread.isAlive()) {
            startManage();
        }
    }


    /**
     * 启动广播
     * @param url 下载的地址
     */
    private void broadcastAddHandler(String url) {
        broadcastAddHandler(url, false);
    }


    /**
     * 启动广播(可设置中断标志位)
     * @param url 下载的地址
     * @param isInterrupt 是否中断
     */
    private void broadcastAddHandler(String url, boolean isInterrupt) {
    }


    /**
     * 重新注册广播
     */
    public void reBroadcastAddAllHandler() {
        // Visits running, queued and paused handlers in that order. Only running handlers pass
        // their interrupt flag.
        for (int i = 0; i < mDownloadingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mDownloadingHandlers.get(i);
            broadcastAddHandler(handler.getUrl(), handler.isInterrupt());
        }
        for (int i = 0; i < mHandlerQueue.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mHandlerQueue.get(i);
            broadcastAddHandler(handler.getUrl());
        }
        for (int i = 0; i < mPausingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mPausingHandlers.get(i);
            broadcastAddHandler(handler.getUrl());
        }
    }


    /**
     * 判断任务队列中是否存在url
     * @param url 下载的地址
     * @return 存在返回true
     */
    public boolean hasHandler(String url) {

        // Not synchronized itself. Its callers addHandler(Download, String) and
        // continueHandler(Download) are synchronized, so on those paths the collections are read
        // under the Downloader lock.
        for (int i = 0; i < mDownloadingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mDownloadingHandlers.get(i);
            if (handler.getUrl().equals(url)) {
                return true;
            }
        }

        for (int i = 0; i < mPausingHandlers.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mPausingHandlers.get(i);
            if (handler.getUrl().equals(url)) {
                return true;
            }
        }

        for (int i = 0; i < mHandlerQueue.size(); i++) {
            FileHttpResponseHandler handler = (FileHttpResponseHandler) mHandlerQueue.get(i);
            if (handler.getUrl().equals(url)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 根据url在正在下载和等待中的任务里获取任务
     * @param url 下载的地址
     * @return 找到返回下载任务,否则返回null
     */
    public FileHttpResponseHandler getHandler(String url) {
        // Searches only the running list and the queue, so a URL that is only paused gives null.
        FileHttpResponseHandler handler = null;

        for (int i = 0; i < mDownloadingHandlers.size(); i++) {
            handler = (FileHttpResponseHandler) mDownloadingHandlers.get(i);
            if (handler != null && handler.getUrl().equals(url)) {
                return handler;
            }
        }

        for (int i = 0; i < mHandlerQueue.size(); i++) {
            handler = (FileHttpResponseHandler) mHandlerQueue.get(i);
            if (handler != null && handler.getUrl().equals(url)) {
                return handler;
            }
        }

        return null;
    }


    /**
     * 根据下载索引在任务队列获取任务
     * @param index 任务索引
     * @return 找到返回下载任务
     */
    public AsyncHttpResponseHandler getHandler(int index) {

        AsyncHttpResponseHandler asyncHttpResponseHandler = null;

        // Treats the running list and the queue as one sequence, running first. With 3 running,
        // index 4 gives queue element 1; an index past both gives null from HandlerQueue.get.
        if (index >= mDownloadingHandlers.size()) {
            asyncHttpResponseHandler = mHandlerQueue.get(index - mDownloadingHandlers.size());
        } else {
            asyncHttpResponseHandler = mDownloadingHandlers.get(index);
        }

        return asyncHttpResponseHandler;

    }


    /**
     * 获取等待中的任务数量
     * @return 等待中的任务数量
     */
    public int getQueueHandlerCount() {
        return mHandlerQueue.size();
    }


    /**
     * 获取正在下载中的任务数量
     * @return 正在下载中的任务数量
     */
    public int getDownloadingHandlerCount() {
        return mDownloadingHandlers.size();
    }


    /**
     * 获取暂停下载中的任务数量
     * @return 暂停下载中的任务数量
     */
    public int getPausingHandlerCount() {
        return mPausingHandlers.size();
    }


    /**
     * 获取任务总数量
     * @return 任务总数量
     */
    public int getTotalHandlerCount() {
        // This total is what addHandler compares against MAX_HANDLER_COUNT.
        return getQueueHandlerCount() + getDownloadingHandlerCount() + getPausingHandlerCount();
    }


    /**
     * 根据url生成新的任务
     * @param mDownload 下载任务
     * @param url 下载的地址
     * @return 异步请求响应类
     */
    private AsyncHttpResponseHandler newAsyncHttpResponseHandler(final Download mDownload, String url) throws MalformedURLException {

        String filePath = mDownload.getFilePath();


        // Each callback looks up the listener by window name and id when it fires, so a listener
        // added or removed after the download began still takes effect.
        AsyncHttpResponseHandler basesHttpResponseHandler = new FileHttpResponseHandler(url, filePath) {

            @Override
            public void onProgress(long totalSize, long currentSize, long speed) {
                super.onProgress(totalSize, currentSize, speed);
                DownloadCallback mDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                if (mDownloadCallback != null) {
                    mDownloadCallback.sendLoadMessage(getUrl(), totalSize, currentSize, speed);
                }
            }

            @Override
            public void onSuccess(String content) {
                DownloadCallback mDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                if (mDownloadCallback != null) {
                    mDownloadCallback.sendSuccessMessage(getUrl());
                }
            }


            @Override
            public void onFinish() {
                // On a finish, completeHandler with true sets FINISHED and notifies both listener
                // maps.
                completeHandler(mDownload, this, true);
            }


            @Override
            public void onStart() {
                // Stores the URL under the handler's current index in the running list; run added
                // the handler there before calling download.
                DownConfigUtil.storeURL(mContext, mDownloadingHandlers.indexOf(this), getUrl());
            }

            @Override
            public void onFailure(Throwable error) {
                // A null error skips the failure message, but the handler is still completed
                // below.
                if (error != null) {
                    if (mEventListenerMap != null && mEventListenerMap.size() > 0) {
                        DownloadCallback mDownloadCallback = mEventListenerMap.get(mDownload.getWindowName() + "_" + mDownload.getId());
                        if (mDownloadCallback != null) {
                            mDownloadCallback.sendFailureMessage(getUrl(), error.getMessage());
                        }
                    }
                }
                completeHandler(mDownload, this, false);// a failed download gives up its place among the running ones
            }

        };
        return basesHttpResponseHandler;
    }


    /**
     * 配置下载文件路径
     * @param downloadPath 路径
     */
    public void configDownloadPath(String downloadPath) {
        // Changes only the root returned by getRootPath; each task's file path still comes from
        // its own options.
        mRootPath = downloadPath;
        createDir(mRootPath);
    }


    /**
     * 创建文件夹
     * @param path 路径
     */
    private void createDir(String path) {
        // A null or empty path is ignored and an existing directory is left as is. mkdirs also
        // creates missing parent directories, and its result is not checked.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();//创建文件夹
            }
        }
    }


    public String getRootPath() {
        // An empty root falls back to FILE_ROOT and is stored, so later calls return it directly.
        if (TextUtils.isEmpty(mRootPath)) {
            mRootPath = FILE_ROOT;
        }
        return mRootPath;
    }


    /**
     * 当前内置插件注册时调用
     * @param mRDCloudView 窗口视图
     */
    @Override
    public void onRegistered(RDCloudView mRDCloudView) {
        super.onRegistered(mRDCloudView);
    }


    /**
     * 当前内置插件注销时调用,移除该窗口的所有回调
     * @param mRDCloudView 窗口视图
     */
    @Override
    public void onDeregistered(RDCloudView mRDCloudView) {
        super.onDeregistered(mRDCloudView);

        // Only callbacks registered for this window are dropped; the tasks and their handlers are
        // left untouched.
        String mName = mRDCloudView.getWindowName();
        Set<String> keySet = mEventListenerMap.keySet();
        // Removing entries while iterating a ConcurrentHashMap key set is allowed; its iterators
        // do not throw ConcurrentModificationException.
        for (String s : keySet) {
            // lastIndexOf is used because a window name may contain "_" but the numeric id cannot,
            // so "main_win_7" yields "main_win".
            String windowName = s.substring(0, s.lastIndexOf("_"));
            if (mName.equals(windowName)) {
                mEventListenerMap.remove(s);
            }
        }

        keySet = mCompletedCallbackMap.keySet();
        for (String s : keySet) {
            String windowName = s.substring(0, s.lastIndexOf("_"));
            if (mName.equals(windowName)) {
                mCompletedCallbackMap.remove(s);
            }
        }
    }


    @Override
    public void addMethodProp(PluginData data) {
        // Registers the six JavaScript-callable methods by name. enumerate, createDownload and
        // downloadCall use the overload with extra arguments.
        data.addMethod("enumerate", null, true, true);
        data.addMethod("createDownload", null, true, true);
        data.addMethod("clear");
        data.addMethod("startAll");
        data.addMethod("remove");
        data.addMethod("downloadCall", null, true, true);
    }


    @Override
    public PluginData.Scope getScope() {
        return PluginData.Scope.app;
    }


    /* 等待下载的任务队列*/
    private class HandlerQueue {

        /**
         * LinkedList has no locking of its own. The Downloader methods that change this queue are
         * synchronized, and get casts back to LinkedList for index access.
         */
        private Queue<AsyncHttpResponseHandler> handlerQueue;

        public HandlerQueue() {
            handlerQueue = new LinkedList<>();
        }


        public void offer(AsyncHttpResponseHandler handler) {
            handlerQueue.offer(handler);
        }


        /**
         * Blocks until a running slot is free and a handler is waiting. It must be called while
         * holding the Downloader monitor, as run does, or wait throws
         * IllegalMonitorStateException.
         */
        public AsyncHttpResponseHandler poll() {
            AsyncHttpResponseHandler responseHandler;

            while (true) {
                // While three handlers are running, the queue is not touched even if it has items.
                if (mDownloadingHandlers.size() < MAX_DOWNLOAD_THREAD_COUNT) {//下载线程小于3时ok
                    responseHandler = handlerQueue.poll();//从队列中取出头元素
                    if (responseHandler != null) {
                        break;
                    }
                }

                try {
                    // The timed wait releases the monitor so synchronized methods can add handlers
                    // or finish downloads meanwhile. The condition is checked again after at most
                    // about a second.
                    Downloader.this.wait(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop goes on, so interrupting the
                    // manager thread does not end it.
                    e.printStackTrace();
                }
            }

            return responseHandler;
        }

        public AsyncHttpResponseHandler get(int index) {
            // An index past the end gives null instead of an exception; a negative index still
            // throws from LinkedList.get.
            return index < this.size() ? ((LinkedList<AsyncHttpResponseHandler>) handlerQueue).get(index) : null;
        }

        public int size() {
            return handlerQueue.size();
        }

        /**
         * The index is resolved through get first, so an index past the end passes null to the
         * queue's remove.
         */
        public boolean remove(int index) {
            AsyncHttpResponseHandler object = get(index);
            return handlerQueue.remove(object);
        }

        public boolean remove(AsyncHttpResponseHandler object) {
            return handlerQueue.remove(object);
        }

    }

    /**
     * Declared after the inner class but read by HandlerQueue.poll. Since only run adds to the
     * running list, after poll checked its size, that list never holds more than three handlers.
     */
    private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;//最大下载线程数量
}
