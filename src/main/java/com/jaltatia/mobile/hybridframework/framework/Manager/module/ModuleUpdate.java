/*
 * Checks a server for a module update package, downloads it through a background service, and
 * unpacks it into the app directory, all through methods that page scripts can call. checkVersion
 * posts a JSON request to a URL read from manifest metadata, and its callback either shows a
 * native confirm dialog that starts download or passes the raw reply to the script's success
 * function. download registers a DownloadReceiver for the finish and error broadcasts, then starts
 * DownloadServices; the receiver reports back, promotes the increment id, reloads the app and
 * unregisters itself. The "IncrementUpdate" preferences hold a committed increment id and a
 * pending one that checkVersion writes, so a check has to run before a download for the pending id
 * to be current. Script callback names live in fields that are shared across calls.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudComponent;
import com.jaltatia.mobile.hybridframework.engine.RDCloudContainer;
import com.jaltatia.mobile.hybridframework.engine.RDCloudWindow;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Constants;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.I18n;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManagerFactory;
import com.jaltatia.mobile.hybridframework.framework.Manager.appcontrol.ShowDialog;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.HttpUtils;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.RequestParams;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.ResponseInfo;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.callback.RequestCallBack;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.client.HttpRequest;
import com.jaltatia.mobile.hybridframework.framework.Manager.http.exception.HttpException;
import com.jaltatia.mobile.hybridframework.framework.Manager.zip.ZipUtils;
import com.jaltatia.mobile.hybridframework.framework.PluginData;
import com.jaltatia.mobile.hybridframework.framework.RDApplicationInfo;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleUpdate extends InternalPluginBase
{
    /**
     * Broadcast actions that download registers and that DownloadReceiver.onReceive tells apart.
     */
    public static final String DOWNLOAD_FINISHED = "com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdate";
    public static final String DOWNLOAD_ERROR = "com.jaltatia.mobile.hybridframework.framework.Manager.module.ModuleUpdateERROR";
    
    /**
     * Created when the class is initialized; the constructor throws when the update URL metadata
     * is empty, so a missing entry makes the class fail to initialize.
     */
    private static final ModuleUpdate mModuleUpdate = new ModuleUpdate();
    
    private DownloadReceiver mDownloadReceiver;
    /**
     * File name and folder that download passes to DownloadServices as the "fileName" and "dest"
     * extras.
     */
    private String mFileName = "module_update.zip";
    private String mDest = Constants.SDPATH + "/xhrdDownload";
    private String mSrc;
    /**
     * When this is empty, the callback shows the native dialog; when it is set, the reply goes to
     * this script function.
     */
    private String mSuccess;
    private String mErrFunc;
    private String mSucFunc;
    private String mWindownName;
    private String BASE_URL;
    /**
     * "0" is the default when no id is stored; it is sent in the request body and then overwritten
     * by the id in the server reply.
     */
    private String mIncrementId = "0";
    /**
     * Taken from the last check reply and used by the dialog's confirm button.
     */
    private String mDownloadUrl;
    private SharedPreferences mSp;
    
    /**
     * Handles one broadcast per download call, because it unregisters itself at the end of
     * onReceive whichever action arrived.
     */
    public class DownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DOWNLOAD_FINISHED.equals(action)){
                Bundle bundle = intent.getExtras();
                // Only a non-apk file promotes the increment id and reloads the app; a null bundle
                // or an apk path gets no script callback, but the receiver is still removed.
                if(bundle != null && !bundle.getString("filePath").endsWith(".apk")){
                    String path = ResManagerFactory.getResManager().getPath(ResManager.APP_URI);
                    File mSplashFolder = new File(path, "splash");
                    if(mSp == null) {
                        mSp = App.getInstance().getSharedPreferences("IncrementUpdate", Context.MODE_PRIVATE);
                    }
                    // Records in preferences that a splash folder exists inside the app directory.
                    if(mSplashFolder.exists()) {
                        mSp.edit().putBoolean("splashIsExists", true).commit();
                    }
                    // promote the pending increment id now that the package is downloaded
                    if(mSp != null) {
                        mSp.edit().putString("mIncrementId", mSp.getString("mIncrementId_temp", "0")).commit();
                        // Resetting the pending id to "0" consumes it, so it is promoted only
                        // once.
                        mSp.edit().putString("mIncrementId_temp", "0").commit();
                    }
                    jsCallback(getTargetView(mWindownName), false, mSucFunc, I18n.getInstance().getString("update_finished"));
                    // Reload happens after the success callback has been queued for the current
                    // window.
                    App.getInstance().reload();
                }
            }else if(DOWNLOAD_ERROR.equals(action)){
                jsCallback(getTargetView(mWindownName), false, mErrFunc, I18n.getInstance().getString("download_error"));
            }
            unRegisterReceiver();
        }
        
    }
    
    /**
     * Throws when the manifest gives no update URL, so no instance is ever created without a base
     * URL.
     */
    public ModuleUpdate(){
        BASE_URL = getStatisticsUrl();
        if(TextUtils.isEmpty(BASE_URL)){
            throw new IllegalArgumentException("获取更新host错误");
        }
    }
    
    public static ModuleUpdate getInstance(){
        return mModuleUpdate;
    }
    
    @JavascriptFunction
    public void checkVersion(String windowName, String[] params) {
        final RDApplicationInfo appInfo = App.getInstance().getRDCloudAppInfo();
        String url = BASE_URL;
        
        // Re-reads the committed id on every check, so the request reflects the last promotion or
        // unzip.
        mSp = App.getInstance().getSharedPreferences("IncrementUpdate", Context.MODE_PRIVATE);
        if(mSp != null) {
            mIncrementId = mSp.getString("mIncrementId", "0");
        }
        // Built by string concatenation, with appId and incrementId unquoted and version quoted;
        // for example, appId 12, version 1.0 and id 0 give
        // "appid":12,"version":"1.0","incrementId":0.
        String json = "{\"reqHeader\":{\"reqCode\":\"INTER000016\"},\"data\":{\"appid\":"+appInfo.appId+",\"version\":\""+appInfo.version+"\",\"incrementId\":"+mIncrementId+",\"clientType\":1}}";
        // When params is null, the callback names from an earlier call stay in effect.
        if(params != null) {
            mSuccess = params[0];
            mErrFunc = params[1];
            if(params.length > 2)
            url = params[2];
        }
        try {
            HttpUtils http = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            Log.i("result request json", json);
            requestParams.addBodyParameter("json", json);
            // The form field "json" carries the request; the reply arrives asynchronously in
            // getRequestCallBack.
            http.send(HttpRequest.HttpMethod.POST, url,
                    requestParams,
                    getRequestCallBack());
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only by exceptions thrown while the request is being built or sent, not by
            // network failures, which go to onFailure.
            jsCallback(mErrFunc, "检查失败");
        }
        
    }
    
    /**
     * Reads the "rd_statistics_url" meta-data entry from this application's manifest and returns
     * "" if the package lookup fails.
     */
    private String getStatisticsUrl(){
        String baseUrl = "";
        try {  
            ApplicationInfo appInfo = RDCloudApplication.getApp().getPackageManager()
                    .getApplicationInfo(RDCloudApplication.getApp().getPackageName(), PackageManager.GET_META_DATA);  
            baseUrl = appInfo.metaData.getString("rd_statistics_url");  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();
        }
        return baseUrl;
    }
    
    private RequestCallBack getRequestCallBack() {
        @SuppressWarnings("rawtypes")
        RequestCallBack requestCallBack = new RequestCallBack<Object>() {


            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                
                String result = (String)responseInfo.result;
                Log.i("result", result);
                String title;
                boolean isExistsNewVersion = false;
                String check_version = I18n.getInstance().getString("check_version");
                String ok = I18n.getInstance().getString("download_update");
                String msg = "";
                try {
                    // The data block is read only when rspHeader.rspCode equals the expected
                    // literal; any other reply leaves isExistsNewVersion false and takes the
                    // no-new-version branch.
                    JSONObject json = new JSONObject(result);
                    if(json != null) {
                        JSONObject rspJson = json.optJSONObject("rspHeader");
                        if(rspJson != null) {
                            String rspCode = rspJson.optString("rspCode", "");
                            if(rspCode.equals("00000000")){
                                JSONObject dataJson = json.optJSONObject("data");
                                if(dataJson != null) {
                                    mIncrementId = dataJson.optString("incrementId", "0");
                                    mDownloadUrl = dataJson.optString("url", "");
                                    msg = dataJson.optString("desc", "");
                                    // For type 1 the update is flagged at once. For type 2 it is
                                    // flagged only when the server id is not "0" and differs from
                                    // the committed id: committed "5" with server "6" is flagged,
                                    // and server "5" is not. In both type-2 cases the server id is
                                    // stored as the pending id. Values other than 2 fall to the
                                    // logging branch.
                                    int updateType = dataJson.optInt("goUpOrUpdata", -1);
                                    if(updateType == 1) {
                                        isExistsNewVersion = true;
                                    }
                                    if(updateType == 2) {
                                        check_version = I18n.getInstance().getString("check_version2");
                                        ok = I18n.getInstance().getString("download_update2");
                                        if(mSp != null) {
                                            String incrementId = mSp.getString("mIncrementId", "0");
                                            if(!mIncrementId.equals("0") && !mIncrementId.equals(incrementId)){
                                                isExistsNewVersion = true;
                                            }
                                            mSp
                                            .edit()
                                            .putString("mIncrementId_temp", mIncrementId)
                                            .commit();
                                            
                                        }
                                    }else {
                                        Log.e(ModuleUpdate.class.getSimpleName(),
                                                "这是什么类型的更新包？");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON goes to the error function, and the method
                    // stops before any dialog or success callback.
                    jsCallback(mErrFunc, "检查失败");
                    return;
                }
                // With an update flagged, no success function and a URL present, the dialog is
                // shown. With a success function set, an empty URL reports no new version and
                // otherwise the raw reply is passed on. With no update flagged, the error function
                // is called only when a success function was given.
                if(isExistsNewVersion) {
                    if(TextUtils.isEmpty(mSuccess) && !TextUtils.isEmpty(mDownloadUrl)) {
                        title = check_version;  
                        String cancel = I18n.getInstance().getString("download_cancel");  
                        // JSONObject.quote escapes the title, message and button labels; the keys
                        // are left unquoted.
                        String dialogJson = "{                    title : "+JSONObject.quote(title)+",                    msg : "+JSONObject.quote(msg)+",                    buttons : ["+JSONObject.quote(ok)+","+JSONObject.quote(cancel)+"]                }";  
                        final String okBtn = ok;
                        new ShowDialog().createDialog(new String[]{dialogJson}, 1, new ShowDialog.IDialogListener(){  

                            @Override  
                            public void confirm(View v) {  
                                
                                Button btn = (Button) v;    
                                // The clicked button is identified by comparing its label with the
                                // download label, so cancel does nothing.
                                if(btn.getText().equals(okBtn)) {
                                    App.getInstance().increate();
                                    // Passes a one-element array, so download keeps the success
                                    // and error names already stored and uses a null window name.
                                    download(null, new String[]{mDownloadUrl});
                                }
                            }  
                        }).show();
                    } else if(!TextUtils.isEmpty(mSuccess)){
                        if(TextUtils.isEmpty(mDownloadUrl)){
                            jsCallback(mErrFunc, I18n.getInstance().getString("no_new_version")) ;
                        } else {
                            jsonCallBack(mSuccess, result);
                        }
                    }
                } else {
                    if(!TextUtils.isEmpty(mSuccess)){
                        jsCallback(mErrFunc, I18n.getInstance().getString("no_new_version")) ;
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
            

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures reach the script only when an error function was given.
                if(!TextUtils.isEmpty(mErrFunc)) {
                    jsCallback(mErrFunc, "检查失败");
                }
            }
        };
        return requestCallBack;
    }
    
    @JavascriptFunction
    public void download(String wName, String[] params){
        // With at least three elements, params[1] and params[2] replace the stored callback names;
        // with fewer, earlier names remain and only params[0], the URL, is read.
        if(params.length>2){
            mSucFunc = params[1];
            mErrFunc = params[2];
        }
        mWindownName = wName;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_FINISHED);
        filter.addAction(DOWNLOAD_ERROR);
        
        // The receiver is registered before the service starts, so a broadcast sent as soon as the
        // download ends is not missed.
        mDownloadReceiver = new DownloadReceiver();
        App.getInstance().registerReceiver(mDownloadReceiver, filter);
        Intent i = new Intent(App.getInstance(), DownloadServices.class);
        String url = params[0];
        Log.i("result", "文件下载url:" + url);
        i.putExtra("url", url);
        // The notification id is always 1.
        i.putExtra("notifyId", 1);
        i.putExtra("dest", mDest);
        i.putExtra("fileName", mFileName);
        App.getInstance().startService(i);
    }
    
    private void unRegisterReceiver(){
        // The null check and reset make a second call a no-op.
        if(mDownloadReceiver != null){
            App.getInstance().unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
    }
    
    @JavascriptFunction
    public void unZipUpdate(final String wName, final String[] params){
        // Expects params as path, success function and error function; all three are read without
        // a length check.
        String src = params[0];
        final String sucFunc = params[1];
        final String errFunc = params[2];
        // Existence and zip format are checked on the calling thread, so those errors are reported
        // before any thread starts.
        boolean isExits = ZipUtils.isExits(src);
        if(!isExits){
            jsCallback(errFunc, "file is not exits");
            return;
        }
        
        boolean isZip = ZipUtils.isZip(src);
        if(!isZip){
            jsCallback(errFunc, "file is not zip file");
            return;
        }
        new Thread("unZipFile--Thread"){

            @Override
            public void run() {
                try {
                    String appPath = ResManagerFactory.getResManager().getPath(ResManager.APP_URI);
                    File f = new File(appPath);
                    // When the app path exists, files are extracted into its parent, so for a path
                    // a/b the archive is expected to contain the b folder itself; otherwise the
                    // path string is used as it stands.
                    if(f.exists()){
                        appPath = f.getParent();
                    }
                    ZipUtils.upZipFile(src, appPath);
                    if(mSp != null) {
                        // Commits the id from the last check reply, not the pending id in
                        // preferences.
                        mSp.edit().putString("mIncrementId", mIncrementId).commit();
                    }
                    // Both callbacks are sent from the worker thread.
                    jsCallback(sucFunc, I18n.getInstance().getString("update_finished"));
                } catch (IOException e) {
                    e.printStackTrace();
                    jsCallback(errFunc, "unzip failed");
                }
                
            }
            
        }.start();
        
        
    }
    
    /**
     * Returns the name of the last window in the main component's window list, or "" when the
     * container, name, component or window is missing.
     */
    private String getWindowName() {
        String wName = "";
        RDCloudContainer container = App.getInstance().getContainer();
        if(container != null) {
            final String componentName = container.getMainComponentName();
            if(!TextUtils.isEmpty(componentName)) {
                RDCloudComponent component = container.findComponentByName(componentName);
                if(component != null) {
                    RDCloudWindow curWindow = component.getWindowList().getLast();
                    if(curWindow != null) {
                        wName = curWindow.getName();
                    }
                }
            }
        }
        return wName;
    }

    /**
     * Registers the three script-callable methods by name; each string must match its Java
     * method's name.
     */
    @Override
    protected void addMethodProp(PluginData pData) {
        pData.addMethod("unZipUpdate", null, false, false);
        pData.addMethod("checkVersion", null, false, false);
        pData.addMethod("download", null, false, false);
    }

}
