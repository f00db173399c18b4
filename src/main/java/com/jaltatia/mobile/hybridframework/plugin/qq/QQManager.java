/*
 * Bridges the QQ SDK to JavaScript: annotated functions and constants are exposed to web pages,
 * which pass string-array arguments and name a callback that receives results through jsCallback.
 * init must run first with an app id, because while mTencent is null the JavaScript calls other
 * than isInstalled return false, do nothing or report failure. login, share and getUserInfo hand
 * work to the SDK with an IUiListener. Login and share results can also come back through
 * onActivityResult, which passes them to whichever listener is stored in loginListener or
 * shareListener, so the most recent call wins. Successful login responses are cached in loginInfo
 * and mLoginEntity.
 */
package com.jaltatia.mobile.hybridframework.plugin.qq;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.annotation.JavascriptProperty;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.PluginBase;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQManager extends PluginBase {

    private static final String TAG = "QQManager";
    /**
     * SDK handle shared by every call; it is replaced only when init gets a non-empty app id, so
     * an empty id keeps any earlier instance.
     */
    public Tencent mTencent;
    /**
     * Top-level keys of the last successful login response, filled by LoginListener.onComplete
     * through getMapFromJson.
     */
    private Map<String, Object> loginInfo;
    private LoginEntity mLoginEntity;

    /**
     * Status codes sent to login and logout callbacks.
     */
    @JavascriptProperty(name = "QQLoginSuccess")
    public static final int QQLoginSuccess = 0;
    @JavascriptProperty(name = "QQLoginFailed")
    public static final int QQLoginFailed = 1;
    @JavascriptProperty(name = "QQLogout")
    public static final int QQLogout = 2;

    /**
     * Share targets exposed to scripts; share itself compares the JSON "type" field with the
     * literal 1, the same value as QZone.
     */
    @JavascriptProperty(name = "QFriend")
    public static final int QFriend = 0;
    @JavascriptProperty(name = "QZone")
    public static final int QZone = 1;

    /**
     * Media kinds used as the switch cases in share to pick which bundle to build.
     */
    @JavascriptProperty(name = "MediaTypeImageMessage")
    public static final int MediaTypeImageMessage = 0;
    @JavascriptProperty(name = "MediaTypeImage")
    public static final int MediaTypeImage = 1;
    @JavascriptProperty(name = "MediaTypeMusic")
    public static final int MediaTypeMusic = 2;


    @JavascriptFunction
    public void init(String winName, String[] args) {
        String appid = args[0];
        if (!TextUtils.isEmpty(appid)) {
            mTencent = Tencent.createInstance(appid, App.getInstance());
        }
        if (mTencent != null) {
            QQToken token = mTencent.getQQToken();
            String s = "token.getOpenId()==>" + token.getOpenId() + ", token.getAppId()==>" + token.getAppId();
            System.out.println("s========>" + s);
        }
    }

    @JavascriptFunction
    public boolean isLogin(String winName, String[] args) {
        if (mTencent != null) {
            return mTencent.isSessionValid();
        }
        return false;
    }



    @JavascriptFunction
    public boolean isInstalled(String winName, String[] args) {
        // Checks only the local package list, so it works before init.
        boolean ret = isInstallQQ();
        Log.i(TAG, "isInstalled" + ret);
        return ret;
    }

    @JavascriptFunction
    public boolean isAuthorized(String winName, String[] args) {
        Log.i(TAG, "isAuthorized");
        return mTencent != null && mTencent.isSessionValid();
    }

    private LoginListener loginListener;

    @JavascriptFunction
    public void login(String winName, String[] args) {
        Log.i(TAG, "auth");
        // args[0] is the callback name. A new LoginListener replaces the stored one, so a result
        // routed by onActivityResult reaches only the latest login.
        String callback = args[0];
        if (mTencent != null) {
            loginListener = new LoginListener(winName, callback);
            mTencent.login(App.getInstance(), "all", loginListener);

        }
    }

    @JavascriptFunction
    public void logout(String winName, String[] args) {
        Log.i(TAG, "logout");
        String callback = args[0];
        if (mTencent != null) {
            mTencent.logout(App.getInstance());
            // Reports QQLogout (2) right after the SDK logout call, without waiting for any
            // confirmation.
            jsCallback(callback, QQLogout);
        }
    }

    @JavascriptFunction
    public void shareImage(String winName, String[] args) {
        int argsLen = 2;
        // args[0] is the share JSON and args[1] the callback; with fewer than two arguments
        // nothing happens and no callback fires.
        if (isValid(args, argsLen)) {
            String json = args[0];
            String callback = args[1];
            share(winName, MediaTypeImage, json, callback);
        }
    }

    @JavascriptFunction
    public void shareNews(String winName, String[] args) {
        int argsLen = 2;
        if (isValid(args, argsLen)) {
            String json = args[0];
            String callback = args[1];
            share(winName, MediaTypeImageMessage, json, callback);
        }
    }

    @JavascriptFunction
    public void shareAudio(String winName, String[] args) {
        int argsLen = 2;
        if (isValid(args, argsLen)) {
            String json = args[0];
            String callback = args[1];
            share(winName, MediaTypeMusic, json, callback);
        }
    }


    @JavascriptFunction
    public void getUserInfo(String winName, String[] args) {
        int argsLen = 1;
        // args[0] is the callback; the listener reports either the profile or the SDK error.
        if (isValid(args, argsLen)) {
            String callback = args[0];
            if (mTencent != null) {
                UserInfo info = new UserInfo(App.getInstance(), mTencent.getQQToken());
                info.getUserInfo(new UserInfoListener(winName, callback));
            }
        }
    }

    private boolean isValid(String[] args, int argsLen) {
        // A null array fails; for argsLen 2, a three-element array passes because extra arguments
        // are allowed.
        return args != null && args.length >= argsLen;
    }

    private String getJsonString(JSONObject pJson, String pKey) {
        // Returns null when the key is absent or its value cannot be read as a string.
        String value = null;
        try {
            if (pJson.has(pKey)) {
                value = pJson.getString(pKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    private int getJsonInt(JSONObject pJson, String pKey) {
        int value;
        try {
            // A missing key and a parse error both give -1, so -1 cannot be told apart from a
            // stored -1.
            value = pJson.has(pKey) ? pJson.getInt(pKey) : -1;
        } catch (JSONException e) {
            e.printStackTrace();
            value = -1;
        }
        return value;
    }

    private void share(String winName, int pMediaType, String json, String callback) {
        // Without init the caller still gets a callback, code -1.
        if (mTencent == null) {
            jsCallback(callback, -1, "Send Failed");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" and optInt yields 0 for missing fields, so JSON without "type"
            // takes the QQ path, not the Qzone one.
            String content = jsonObject.optString("content");
            String imageUrl = jsonObject.optString("imageUrl");
            String title = jsonObject.optString("title");
            String targetUrl = jsonObject.optString("targetUrl");
            int type = jsonObject.optInt("type");

            // Stored before building the bundle so onActivityResult can route a share result that
            // arrives later to this call's callback.
            shareListener = new ShareListener(winName, callback);
            Bundle params = new Bundle();
            switch (pMediaType) {
                case MediaTypeImage:
                    params.putInt("req_type", 5);
                    // Resolves the script-supplied location to a filesystem path before checking
                    // that the file exists.
                    imageUrl = ResManagerFactory.getResManager().getPath(imageUrl);
                    File file = new File(imageUrl);

                    if (!file.exists()) {
                        jsCallback(callback, -1, "File not find: " + imageUrl);
                        return;
                    }
                    // The image is copied under external storage in hybrid/tmp, keeping its file
                    // name, so a file of the same name from an earlier share is overwritten.
                    File path = new File(android.os.Environment.getExternalStorageDirectory(), "hybrid/tmp/");
                    if (!path.exists()) path.mkdirs();
                    File copyFile = new File(path, file.getName());
                    try (FileInputStream fis = new FileInputStream(file);
                         FileOutputStream output = new FileOutputStream(copyFile)) {
                        byte b[] = new byte[1024 * 4];//缓冲区
                        int len;
                        // Copies in 4 KB chunks until read returns -1 at end of file.
                        while ((len = fis.read(b, 0, b.length)) != -1) {
                            output.write(b, 0, len);//写操作
                        }
                        fis.close();
                        output.flush();
                        output.close();
                        // Reached only after a full copy, so the bundle points at the copy rather
                        // than the resolved source.
                        imageUrl = copyFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the copy file exists despite the error, sharing goes ahead with
                        // imageUrl still holding the resolved source path, because the line
                        // switching it to the copy was not reached.
                        if (!copyFile.exists()) {
                            jsCallback(callback, -1, "File not find: " + copyFile.getAbsolutePath());
                            return;
                        }
                    }
                    params.putString("imageLocalUrl", imageUrl);
                    break;
                case MediaTypeMusic:
                    params.putInt("req_type", 2);
                    params.putString("targetUrl", targetUrl);
                    params.putString("title", title);
                    params.putString("summary", content);
                    params.putString("imageUrl", imageUrl);
                    // Audio link read from "mediaUrl" and sent as "audio_url" beside the page link
                    // and cover image.
                    String audioUrl = jsonObject.optString("mediaUrl");
                    params.putString("audio_url", audioUrl);
                    break;
                case MediaTypeImageMessage:
                    // type 1 shares an image-text message to Qzone instead of QQ
                    if (type == 1) {
                        // The Qzone bundle takes its image as a one-item list, unlike the single
                        // string used for QQ below, and this path returns early so shareToQQ is
                        // not called.
                        ArrayList<String> arrayList = new ArrayList<String>();
                        arrayList.add(imageUrl);
                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", content);
                        params.putString("targetUrl", targetUrl);
                        params.putStringArrayList("imageUrl", arrayList);
                        mTencent.shareToQzone(App.getInstance(), params, shareListener);
                        return;
                    }
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", content);
                    params.putString("targetUrl", targetUrl);
                    params.putString("imageUrl", imageUrl);
                    break;
                default:
                    break;
            }
            // Shared by the image, audio and QQ image-text cases; the result comes back through
            // shareListener.
            mTencent.shareToQQ(App.getInstance(), params, shareListener);
        } catch (JSONException e) {
            e.printStackTrace();
            jsCallback(callback, -1, "Send Failed");
        }

    }

    @Override
    protected View genUI(RDCloudView view) {
        // Returns no native view; the plugin only exposes functions to scripts.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // The SDK gets the result first, then the request code selects which stored listener
            // receives handleResultData.
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 10101 goes to the login listener, 10103 and 10104 to the share listener.
        if (requestCode == 10101) {
            Tencent.handleResultData(data, loginListener);
        } else if (requestCode == 10103 || 10104 == requestCode) {
            Tencent.handleResultData(data, shareListener);
        } else if (requestCode == 0) {
            if (data != null && data.getData() != null) {
                data.getData();
            }

        }
        // Called last so the base plugin still sees every result after the SDK handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports login results to one script callback; an empty callback name suppresses every
     * report.
     */
    private class LoginListener implements IUiListener {
        private String windowName;
        private String callback;

        public LoginListener(String winName, String callback) {
            this.windowName = winName;
            this.callback = callback;
        }

        @Override
        public void onComplete(Object obj) {
            if (obj != null) {
                // Both caches are rebuilt from the same response string; an empty response leaves
                // earlier values in place.
                loginInfo = getMapFromJson(obj.toString());
                mLoginEntity = LoginEntity.getLoginEntityFromJson(obj.toString());
            }
            if (loginInfo != null) {
            }
            if (!TextUtils.isEmpty(callback)) {
                // Success is reported as QQLoginSuccess (0) even when the SDK passed a null
                // response.
                jsCallback(callback, QQLoginSuccess);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (!TextUtils.isEmpty(callback)) {
                // Reports only QQLoginFailed (1); the SDK error details are not passed to the
                // script.
                jsCallback(callback, QQLoginFailed);
            }
        }

        @Override
        public void onCancel() {
        }

    }

    private ShareListener shareListener;

    /**
     * Turns the SDK's share outcome into callback codes: 0 with the response text, the SDK error
     * code, -1 or -4.
     */
    private class ShareListener implements IUiListener {
        private String windowName;
        private String callback;

        public ShareListener(String winName, String callback) {
            this.callback = callback;
            this.windowName = winName;
        }

        @Override
        public void onComplete(Object obj) {
            if (!TextUtils.isEmpty(callback)) {
                if (obj != null) {
                    // A null completion object produces no callback at all.
                    jsCallback(callback, 0, obj.toString());
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (!TextUtils.isEmpty(callback)) {
                if (uiError != null) {
                    // The SDK's own error code and message are passed through; without an error
                    // object a generic -1 is sent.
                    jsCallback(callback, uiError.errorCode, uiError.errorMessage);
                } else {
                    jsCallback(callback, -1, "Send Failed");
                }
            }
        }

        @Override
        public void onCancel() {
            if (!TextUtils.isEmpty(callback)) {
                // Cancellation uses -4 so scripts can tell it apart from the -1 failures.
                jsCallback(callback, -4, "Cancel Share");
            }
        }

    }

    private Map<String, Object> getMapFromJson(String json) {
        // A null input gives null, but malformed JSON gives an empty map, because the map is
        // created before parsing. Nested objects and arrays are stored as they are, not converted.
        Map<String, Object> map = null;
        if (json != null) {
            try {
                map = new HashMap<String, Object>();
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object object = jsonObject.opt(key);
                    map.put(key, object);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    private class UserInfoListener implements IUiListener {
        private String windowName;
        private String callback;

        public UserInfoListener(String winName, String callback) {
            this.callback = callback;
            this.windowName = winName;
        }

        @Override
        public void onComplete(Object obj) {
            if (!TextUtils.isEmpty(callback) && obj != null) {
                int code = 0;
                JSONObject jsonObject;
                StringBuffer buffer = new StringBuffer();
                buffer.append("{");
                try {
                    jsonObject = new JSONObject(obj.toString());
                    code = jsonObject.optInt("ret");
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object object = jsonObject.opt(key);
                        buffer.append(key).append(":").append("\"").append(object).append("\"").append(",");
                    }
                    buffer.append("}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = buffer.toString();
                // Single and double quotes are backslash-escaped so the text can be placed inside
                // a quoted script argument.
                if (json.contains("'")) {
                    json = json.replace("'", "\\'");
                }
                if (json.contains("\"")) {
                    json = json.replace("\"", "\\\"");
                }
                // The same escaped text is passed as two separate arguments after the code.
                jsCallback(callback, code, json,json);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (!TextUtils.isEmpty(callback)) {
                if (uiError != null) {
                    // As in ShareListener, the SDK code and message go through unchanged when
                    // present.
                    jsCallback(callback, uiError.errorCode, uiError.errorMessage);
                } else {
                    jsCallback(callback, -1, "Get user info failed");
                }
            }
        }

        @Override
        public void onCancel() {
            if (!TextUtils.isEmpty(callback)) {
                // Cancellation here uses -1 with the same "Cancel Share" text as the share
                // listener.
                jsCallback(callback, -1, "Cancel Share");
            }
        }

    }

    private boolean isInstallQQ() {
        // Identifies QQ by its Android package name.
        return isInstalled("com.tencent.mobileqq");
    }

    private boolean isInstalled(String pPackageName) {
        // Scans every package the package manager returns, including ones flagged as uninstalled
        // with data kept, and stops at the first exact name match.
        List<PackageInfo> infoList = RDCloudApplication.getApp().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean isExist = false;
        for (PackageInfo pInfo : infoList) {
            if (pInfo.packageName.equals(pPackageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
