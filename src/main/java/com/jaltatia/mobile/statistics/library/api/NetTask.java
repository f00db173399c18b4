/*
 * Performs one HTTP request off the main thread through HttpUtil, using the URL and parameter map
 * given at construction. Back on the main thread, it turns the response text into a BaseRes and
 * passes it to the optional callback.
 */
package com.jaltatia.mobile.statistics.library.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jaltatia.mobile.statistics.library.model.res.BaseRes;
import com.jaltatia.mobile.statistics.library.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class NetTask extends AsyncTask<String, String, String>{
	private static final String TAG = NetTask.class.getSimpleName();

	private String mUrl;
	private Map<String, String> mReqParams;
	private StatisticsCallback mCallback;

	public NetTask(String url, Map<String, String> params){
		mUrl = url;
		mReqParams = params;
	}
	
	/**
	 * Arguments passed to execute are ignored; the URL and parameters come only from the
	 * constructor.
	 */
	@Override
	protected String doInBackground(String... params) {
		return HttpUtil.http(mUrl, mReqParams);
	}

	@Override
	protected void onPostExecute(String result) {
		System.out.println("Response: "+ result);
		BaseRes res = null;
		// A null or empty response yields a BaseRes with an empty Data, so the callback still gets
		// an object. A parse failure instead leaves res null, and null is passed on.
		if(TextUtils.isEmpty(result)){
			res = new BaseRes();
			BaseRes.Data data = new BaseRes.Data();
			res.setData(data);
		}else{
			try {
				res = JSON.parseObject(result, BaseRes.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Parse json error", e);
			}
		}
		if(mCallback != null){
			mCallback.onCallback(res);
		}
	}

	/**
	 * Must be set before the task finishes for the result to be delivered.
	 */
	public void setCallback(StatisticsCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * 创建请求参数
	 * @param label
	 * @param reqVo
	 * @return
	 */
    private Map<String, String> createReqParams(String label, Object reqVo) {
        // Builds a one-entry map of label to the request's JSON text, like Api.createReqParams.
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put(label, JSON.toJSONString(reqVo));
        return reqParams;
    }
}
