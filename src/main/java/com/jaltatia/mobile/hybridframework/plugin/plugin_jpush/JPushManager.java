/*
 * Exposes the JPush SDK to web pages as a plugin: each JavascriptFunction method reads its
 * arguments from the params array and forwards them to JPushInterface with the application
 * context. Pages register success and error function names per window through addCallBack.
 * MyReceiver later reaches the most recently constructed manager through the static getInstance
 * and calls callBackAllListener, which serializes each push for every registered window. init must
 * run before getJPushStatus can report true.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_jpush;

import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.PluginBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushManager extends PluginBase {

	/**
	 * Set by each constructor call, so it points at the last JPushManager built; static so the
	 * broadcast receiver can reach it.
	 */
	private static JPushManager instance = null;
	/**
	 * Per instance and set only by init.
	 */
	private boolean isInitPush = false;
	/**
	 * Window name to {success function, error function}; a second addCallBack from the same window
	 * replaces the first.
	 */
	private Map<String, String[]> mListener;

	public JPushManager() {
		instance = this;
		mListener = new HashMap<String, String[]>();
	}

	@Override
	public void onDeregistered(RDCloudView mRDCloudView) {
		super.onDeregistered(mRDCloudView);
		// Clears the listeners of all windows, not only the one being deregistered.
		if (mListener != null) mListener.clear();
	}

	public static JPushManager getInstance() {
		
		// This is null until a JPushManager has been constructed; MyReceiver checks for that.
		return instance;
	}

	@JavascriptFunction
	public void init(String wndName, String[] params) {
		
		JPushInterface.init(App.getInstance());// 初始化
												// sdk
		// 设置开启日志,发布时请关闭日志
		JPushInterface.setDebugMode(true);
		isInitPush = true;
	}

	@JavascriptFunction
	public void addCallBack(String wndName, String[] params) {
		// params needs at least two entries, or ArrayIndexOutOfBoundsException is thrown; only the
		// success name is later used by callBackAllListener.
		String sucFun = params[0];
		String errFun = params[1];
		if (mListener == null) {
			mListener = new HashMap<String, String[]>();
		}
		mListener.put(wndName, new String[] { sucFun, errFun });
	}

	@JavascriptFunction
	public void removeCallBack(String wndName, String[] params) {
		String s = params[0];
		if (mListener != null) {
			mListener.remove(wndName);
		}
	}

	@JavascriptFunction
	public void setTags(String wndName, String[] params) {
		if (params[0] != null) {
			// Accepts an array written as text: ["a", "b"] loses its quotes and brackets to a, b,
			// is split on commas and trimmed to the set {a, b}.
			String[] tagNames = params[0].replace("\"", "").replace("[", "").replace("]", "").split(",");
			Set<String> tags = new HashSet<String>();
			for (String tagName : tagNames) {
				tags.add(tagName.trim());
			}
			JPushInterface.setTags(App.getInstance(), tags, null);
		}

	}

	@JavascriptFunction
	public void setAlias(String wndName, String[] params) {
		String alias = params[0];
		// String concatenation turns a null alias into the text null.
		JPushInterface.setAlias(App.getInstance(), "" + alias, null);
	}

	@JavascriptFunction
	public void setAliasAndTags(String wndName, String[] params) {
		// Nothing is sent unless both alias and tag text are non-null; tags parse as in setTags.
		if (params[0] != null && params[1] != null) {
			String alias = params[0];
			String[] tagNames = params[1].replace("\"", "").replace("[", "").replace("]", "").split(",");
			Set<String> tags = new HashSet<String>();
			for (String tagName : tagNames) {
				tags.add(tagName.trim());
			}
			JPushInterface.setAliasAndTags(App.getInstance(), alias, tags);
		}
	}

	@JavascriptFunction
	public String getRegId(String wndName, String[] params) {
		return JPushInterface.getRegistrationID(App.getInstance());
	}

	@JavascriptFunction
	public void setPushTime(String wndName, String[] params) {
		// All three parameters must be present and numeric, or parseInt throws
		// NumberFormatException; days are comma-separated, so 1, 3,5 becomes {1, 3, 5}.
		int startTime = Integer.parseInt(params[0]);
		int endTime = Integer.parseInt(params[1]);
		Set<Integer> daySet = new HashSet<Integer>();
		String[] days = params[2].split(",");
		for (String d : days) {
			daySet.add(Integer.parseInt(d.trim()));
		}
		JPushInterface.setPushTime(App.getInstance(), daySet, startTime, endTime);

	}

	@JavascriptFunction
	public boolean getJPushStatus(String wndName, String[] params) {
		// True only after init on this instance and while the SDK reports push as not stopped.
		if (isInitPush) {
			boolean isStopped = JPushInterface.isPushStopped(App.getInstance());
			if (isStopped) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@JavascriptFunction
	public void stopPush(String wndName, String[] params) {
		JPushInterface.stopPush(App.getInstance());
	}

	@JavascriptFunction
	public void resumePush(String wndName, String[] params) {
		JPushInterface.resumePush(App.getInstance());
	}

	@JavascriptFunction
	public void setLatesNotificationNumber(String wndName, String[] params) {
		int num = Integer.parseInt(params[0]);
		JPushInterface.setLatestNotificationNumber(App.getInstance(), num);
	}

	@JavascriptFunction
	public void clearAllNotifies(String wndName, String[] params) {
		JPushInterface.clearAllNotifications(App.getInstance());
	}

	public void callBackAllListener(CallBack callBack) {
		if (mListener != null) {
			// With no listeners the push goes nowhere.
			for (Map.Entry<String, String[]> entry : mListener.entrySet()) {
				CallBack.aps ap = callBack.getAps();
				String extras = ",extras:" + extrasValue(ap.getExtras());
				// Keys stay bare as in a JavaScript object literal; quote turns a null title into
				// the quoted text "null", while extras may be embedded as raw JSON.
				String json = "{_j_msgid:" + quote(callBack.get_j_msgid()) + ",aps:{title:" + quote(ap.getTitle()) + ",alert:"
						+ quote(ap.getAlert()) + extras + ",sound:" + quote(ap.getSound()) + ",badge:" + quote(ap.getBadge())
						+ "}}";
				Log.e("JPushManager", json);
				jsonCallBack(getTargetView(entry.getKey()), false, entry.getValue()[0], json);
			}
		}
	}

	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * Embeds extras as JSON when it parses: {"k":1} stays an object, a parsed string is quoted,
	 * and unparseable text is quoted whole; null yields an unquoted null.
	 */
	private static String extrasValue(Object extras) {
		if (extras == null) {
			return "null";
		}
		String text = String.valueOf(extras);
		try {
			Object value = new JSONTokener(text).nextValue();
			if (value instanceof String) {
				return JSONObject.quote((String) value);
			}
			return String.valueOf(value);
		} catch (JSONException e) {
			return JSONObject.quote(text);
		}
	}

	@Override
	protected View genUI(RDCloudView rcv) {
		return null;
	}

}
