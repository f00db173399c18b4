/*
 * Exposes SMS sending to JavaScript under the "message" domain with app scope. sendMessage takes a
 * JSON object with a "to" array of numbers and a "body" string, splits the body into SMS-sized
 * parts and sends each part to each number. Receivers for the sent and delivered broadcasts only
 * show toasts. Each call replaces the receivers of the previous call, and onDestroy unregisters
 * them. The script's error callback gets a message for an empty list or bad JSON. The success
 * callback runs once every part is handed to SmsManager, before any sent result arrives.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends InternalPluginBase {

    /**
     * Fetched once and reused for every send.
     */
    private SmsManager smsManager;
    /**
     * The application context, so the registered receivers are not tied to any single window.
     */
    private Context mContext;
    /** The receivers of the last sendMessage; each call replaces them. */
    private BroadcastReceiver mSentReceiver;
    /**
     * Always set and cleared together with mSentReceiver.
     */
    private BroadcastReceiver mDeliverReceiver;

    @SuppressLint("NewApi")
    public Message() {
        smsManager = SmsManager.getDefault();
        mContext = RDCloudApplication.getApp();
    }

    @JavascriptFunction
    public String createMessage(String windowName, String[] param) {
        String firstParam = param[0];

        // Returns a fixed template string with empty "to" and "body" fields.
        return "{to : '', body : ''}";
    }

    @JavascriptFunction
    @SuppressLint("NewApi")
    public void sendMessage(String windowName, String[] param) {

        // param holds [0] the message JSON, [1] the success callback name and [2] the error
        // callback name.
        String message = param[0];
        String sucFunc = param[1];
        String errFunc = param[2];
        JSONObject jsonObject = null;
        JSONArray phoneArray = null;

        try {
            jsonObject = new JSONObject(message);
            // Throws JSONException if "to" is missing or not an array, or if "body" is missing,
            // which leads to the error callback. For example, {"to":"123","body":"hi"} fails here.
            phoneArray = jsonObject.getJSONArray("to");
            String body = jsonObject.getString("body");
            int size = phoneArray.length();
            // An empty list returns before any receiver is registered or any text is sent.
            if (size == 0) {
                jsCallback(errFunc, "请输入手机号");
                return;
            }

            // 创建PendingIntent对象
            String SENT_SMS_ACTION = "SENT_SMS_ACTION";
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            // Every part and recipient in this call shares this one PendingIntent, because the
            // context, request code 0 and action are the same.
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                    sentIntent, 0);
            // 注册BroadcastReceiver作为SMS短信发送后的回调函数
            unregisterReceivers();
            mSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    // 根据不同的处理结果进行若干选择
                    switch (getResultCode()) {
                        case Activity.RESULT_OK: {
                            Toast.makeText(mContext, "短信发送成功",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(mContext, "短信发送失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            };
            mContext.registerReceiver(mSentReceiver, new IntentFilter(SENT_SMS_ACTION));

            String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
            Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
            PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0,
                    deliverIntent, 0);
            // 注册BroadcastReceiver作为SMS接收者的回调函数
            mDeliverReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    // Every sendTextMessage call passes deliverPI, so each delivery report for a
                    // part triggers this toast again.
                    Toast.makeText(mContext, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
                }
            };
            mContext.registerReceiver(mDeliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION));

            // 如果text太长，自动会拆分为多条短信发送
            List<String> content = smsManager.divideMessage(body);
            for (int j = 0; j < size; j++) {
                String phone = phoneArray.getString(j);

                for (String sms : content) {
                    smsManager.sendTextMessage(phone, null, sms, sentPI, deliverPI);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jsCallback(errFunc, "不符合json的表达形式");
            return;

        }

        // Success here means the parts were handed to SmsManager. The actual outcome is shown only
        // by the receivers' toasts.
        jsCallback(sucFunc, "短信已发送");
    }

    private void unregisterReceivers() {
        // Testing mSentReceiver alone is enough because both receivers are assigned and cleared
        // together.
        if (mSentReceiver != null) {
            mContext.unregisterReceiver(mSentReceiver);
            mContext.unregisterReceiver(mDeliverReceiver);
            mSentReceiver = null;
            mDeliverReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown while mContext is still in use.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void addMethodProp(PluginData data) {
        data.addMethod("createMessage", null, true, false);
        data.addMethod("sendMessage", null, false, false);

    }

    @Override
    public PluginData.Scope getScope() {
        return PluginData.Scope.app;
    }

    @Override
    public String getDefaultDomain() {
        return "message";
    }
}
