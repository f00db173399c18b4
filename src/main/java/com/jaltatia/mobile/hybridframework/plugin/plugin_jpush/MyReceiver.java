/*
 * Receives JPush broadcasts and copies the message id, text, title and extras from the intent into
 * a CallBack, along with a prebuilt payload string stored with set_msg. Custom messages and
 * arriving notifications are tagged type 0 or 1 and forwarded through JPushManager.getInstance to
 * the listening pages. An opened notification instead saves the payload to SharedPreferences and
 * relaunches the App activity with it. Other actions are only logged.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private NotificationManager mNotificationManager;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Looked up lazily on the first broadcast this receiver instance handles.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
        Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String msg_id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			//获取接收到的推送的通知id
			Integer notification_id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);//获取接收的通知id
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// When EXTRA_MESSAGE is null or empty, the alert text is used instead.
			if (TextUtils.isEmpty(message)) {
				message = bundle.getString(JPushInterface.EXTRA_ALERT);
			}
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

			CallBack callBack = new CallBack();
			CallBack.aps ap = callBack.getAps();
			callBack.set_j_msgid(msg_id);
			ap.setAlert(message);
			ap.setTitle(title);
			ap.setExtras(extras);
			String extrasString = ",extras:" + extrasValue(ap.getExtras());
			
			// Unlike the payload built in callBackAllListener, this one includes notification_id;
			// it is what openNotification stores and passes on.
			callBack.set_msg("{_j_msgid:"+quote(msg_id)+",notification_id:"+quote(notification_id)+",aps:{title:"+quote(ap.getTitle())+",alert:"+quote(ap.getAlert())+extrasString+",sound:"+quote(ap.getSound())+",badge:"+quote(ap.getBadge())+"}}");
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + callBack.get_msg());
			
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "接受到推送下来的自定义消息");
				// The type is set after the payload string is built, so it does not appear in that
				// text.
				callBack.getAps().setMsgType(0);
				// Before a JPushManager has been constructed no page listens, and the push goes to
				// no one.
				if (JPushManager.getInstance() != null) JPushManager.getInstance().callBackAllListener(callBack);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "接受到推送下来的通知");
				callBack.getAps().setMsgType(1);
				if (JPushManager.getInstance() != null) JPushManager.getInstance().callBackAllListener(callBack);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "用户点击打开了通知");
				openNotification(context, bundle, callBack);
			}
		}
	}

	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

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

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Each value is read with the getter matching its stored type: notification id as int,
			// connection change as boolean, the rest as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void openNotification(Context context, Bundle bundle, CallBack callBack) {
		Intent intent = new Intent();
		try {
			RDCloudApplication app = RDCloudApplication.getApp();
			// Without a running RDCloudApplication the tap is ignored; the package name is only
			// logged.
			if (app != null) {
				String packageName = app.getPackageName();
				Log.e(TAG, packageName);
				// commit writes synchronously, so the payload and push_type jpush are stored
				// before the activity starts.
				SharedPreferences mSp = context.getSharedPreferences("push",0);
				SharedPreferences.Editor editor = mSp.edit();  
				editor.putString("push", callBack.get_msg());  
				editor.putString("push_type", "jpush");
				editor.commit();  
				String className = "com.jaltatia.mobile.hybridframework.framework.App";
				Log.e(TAG, className);
				intent.setAction("android.intent.action.MAIN");
		        intent.addCategory("android.intent.category.LAUNCHER");
				intent.putExtra("push", callBack.get_msg());
				// The received JPush extras travel with the payload under the push key.
				intent.putExtras(bundle);
				// The activity class is resolved by name at runtime; if it cannot be loaded the
				// stack trace is printed and nothing launches.
				intent.setComponent(new ComponentName(context, Class.forName(className)));
		        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
		        // context; REORDER_TO_FRONT brings an existing instance forward.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
		                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
		                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        context.startActivity(intent);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
