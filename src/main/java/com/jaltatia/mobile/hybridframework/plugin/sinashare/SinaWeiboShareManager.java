/*
 * A JavaScript-callable plugin that shares content to Sina Weibo. share reads the share type, a
 * JSON description and a callback name from the page, and stores the callback under the window
 * name. It then starts a worker thread (MyRunnable) that loads bitmaps and builds a
 * WeiboMultiMessage. The worker posts the message to mHandler on the main looper, which stores it
 * in mWeiboMessage and calls sendMsg. sendMsg sends through the installed Weibo app, or else
 * through an authorization flow whose listener reports a result code to the stored callbacks.
 * mWeiboShareAPI is set in share and must exist before sendMsg runs.
 */
package com.jaltatia.mobile.hybridframework.plugin.sinashare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.Manager.I18n;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.jaltatia.mobile.hybridframework.framework.PluginBase;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;
import com.jaltatia.mobile.hybridframework.util.AppKeyXmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin state is shared by all calls: each share replaces mWeiboShareAPI, and callbacks build up
 * in mListener until they are reported or cleared.
 */
public class SinaWeiboShareManager extends PluginBase implements IWeiboHandler.Response {
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * Written only by mHandler on the main thread, just before sendMsg reads it.
	 */
	private WeiboMultiMessage mWeiboMessage =null;
	
	/**
	 * Result codes passed as the single argument to the page's callbacks.
	 */
	public static final int SHARE_CANCEL 	= -1;
	public static final int SHARE_FAIL 	= -2;
	public static final int SHARE_SUCCESS		= 0;
	/**
	 * Values of params[0] in share, used to choose the switch case in MyRunnable.run.
	 */
	public static final int TEXT = 0;
	public static final int IMAGE = 1;
	public static final int WEBPAGE = 2;
	public static final int VIDEO = 3;
	public static final int AUDIO = 4;
	
	private String mFunc;
	/**
	 * Bound to the application's main looper, so handleMessage and sendMsg run on the main thread
	 * whatever thread posts to it.
	 */
	private Handler mHandler = new Handler(RDCloudApplication.getApp().getMainLooper()){  
        public void handleMessage(Message msg) {  
            // 消息已由 MyRunnable 构建完成，回到主线程发送
            mWeiboMessage = (WeiboMultiMessage) msg.obj;
            sendMsg();  
        };  
    };  
	@JavascriptFunction
	public void share(String windowName, String[] params){
		Context context = RDCloudApplication.getApp();
		String strAppKey = getMetaValue(Constants.APP_KEY);
		// getMetaValue returns the key itself when no app-key map exists, and null when the map
		// lacks the key; either case means the app key is not configured.
		if(strAppKey == null || Constants.APP_KEY.equals(strAppKey)){
			Toast.makeText(context, I18n.getInstance().getString("sina_appkey_error"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The API is created and registered again on every share with the key that is configured
		// at that moment.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, strAppKey);
        mWeiboShareAPI.registerApp();
		int shareType = Integer.parseInt(params[0]);
		String jsonInfo = params[1];
		// Keyed by window name, so a second share from the same window replaces that window's
		// earlier callback name.
		mListener.put(windowName, params[2]);
		String title,desc,thumPath,shareUrl,text, imagUrl = null;
		text = title = desc = thumPath = shareUrl = null;
		Log.d("ktian", "json-->"+jsonInfo);
		try {
			JSONObject jsonObj = new JSONObject(jsonInfo);
			// optString yields "" for absent fields, so after a good parse nothing here is null;
			// a parse error fails the share.
			text = jsonObj.optString("content");
			title = jsonObj.optString("mediaTitle");
			desc = jsonObj.optString("mediaDescription");
			thumPath = jsonObj.optString("mediaThumbnail");
			shareUrl = jsonObj.optString("mediaUrl");
			imagUrl = jsonObj.optString("imageUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			callBackAllListener(SHARE_FAIL);
			return;
		}
		// Returns at once; the result reaches the page later through callBackAllListener.
		sendMultiMessage(text, shareType, imagUrl, title, desc, thumPath, shareUrl);
	}
	private void sendMsg(){
		// 初始化微博的分享消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds, as a string, identifies this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = mWeiboMessage;
		
		// Chooses the path: the installed Weibo app, or the authorized send with a redirect URL
		// and token.
		boolean flag = mWeiboShareAPI.isWeiboAppInstalled();
		mWeiboShareAPI.getWeiboAppSupportAPI();
		// This instance is cast to Activity for sendRequest, so it must be an Activity or
		// Class.cast throws ClassCastException.
		final Context context = App.getInstance();
		if(flag){
			// On this path no result code goes to the page's callbacks; onResponse only logs, and
			// the callbacks stay in mListener.
			App.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mWeiboShareAPI.sendRequest(Activity.class.cast(context), request);
				}
			});
		}else{
			String strRedirectUrl = getMetaValue(Constants.REDIRECT_URL);
			// Same check as for the app key: a null value or the key itself means no redirect URL
			// is configured.
			if (strRedirectUrl == null || Constants.REDIRECT_URL.equals(strRedirectUrl)) {
				Toast.makeText(context,I18n.getInstance().getString("sina_redirect_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			AuthInfo auth = new AuthInfo(context,getMetaValue(Constants.APP_KEY),strRedirectUrl,Constants.SCOPE);
			// With no stored token, an empty token string is passed to sendRequest.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
			String token = "";
	        if (accessToken != null) {
	            token = accessToken.getToken();
	        }
	        mWeiboShareAPI.sendRequest(Activity.class.cast(context), request, auth, token, new WeiboAuthListener() {				
				@Override
				public void onWeiboException(WeiboException e) {					
					callBackAllListener(SHARE_FAIL);
				}	
				@Override
				public void onComplete(Bundle bundle) {	
					// The new token is saved before success is reported, so later shares can reuse
					// it.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);					
					AccessTokenKeeper.writeAccessToken(context, newToken);
					callBackAllListener(SHARE_SUCCESS);
				}
				@Override
				public void onCancel() {
					callBackAllListener(SHARE_CANCEL);
				}
			});
		}
	}
	/**
	 * Calls every stored window/callback pair once with pState, then clears them. For example,
	 * mListener {"main" to "onShare"} with SHARE_CANCEL calls onShare(-1) in the view for "main"
	 * and leaves mListener empty.
	 */
	public void callBackAllListener(int pState) {
		Iterator iter = mListener.entrySet().iterator();
		while (iter.hasNext()) {
			Entry entry = (Entry) iter.next();
			RDCloudView rdCloudView = getTargetView((String) entry.getKey());
			jsCallback(rdCloudView, false, (String) entry.getValue(), new Object[]{pState});
		}
		if (mListener != null)
			mListener.clear();
	}
	/**
	 * Looks up key in the plugin's app-key map for this plugin's domain. With no map the key is
	 * returned unchanged, e.g. "sinaWeibo_AppKey"; with a map that lacks the key the result is
	 * null.
	 */
	public String getMetaValue(String key){
		String value = key;
		Map<String,String> maps = AppKeyXmlUtil.getPluginAppKeyMap(getPluginData().mDomain);
		if (null != maps){
			value = maps.get(key);		
		} 
		return value;
	}
	@JavascriptFunction
	public void clean(String windowName, String[] params){
		// Removes the stored access token, so the next share without the Weibo app passes an empty
		// token.
		AccessTokenKeeper.clear(RDCloudApplication.getApp());
	}
	/**
	 * Window name to the name of the JavaScript callback that receives the share result.
	 */
	private Map<String,String> mListener = new HashMap<String,String>();
	@Override
	protected View genUI(RDCloudView parent) {
		// The plugin has no view of its own.
		return null;
	}
	private void sendMultiMessage(String text, int shareType, String imgPath, String title, String desc, String thumPath, String shareUrl) { 
		// Runs MyRunnable.run on a new thread so that network and file reads stay off the main
		// thread.
		new Thread(new MyRunnable(text, shareType, imgPath, title, desc, thumPath, shareUrl)).start();	           
	}
	/**
	 * Holds one share's parsed fields. run builds the message and posts it to mHandler.
	 */
	protected class MyRunnable extends Thread{ 
		 String text;
		 int  shareType;
		 String imgPath;
		 String title;
		 String desc;
		 String thumPath;
		 String shareUrl;
	    public MyRunnable(String text, int shareType, String imgPath, String title, String desc, String thumPath, String shareUrl){
	    	this.text = text;
	    	this.shareType = shareType;
	    	this.imgPath = imgPath;
	    	this.title = title;
	    	this.thumPath = thumPath;
	    	this.desc = desc;
	    	this.shareUrl = shareUrl;
	    }
	    @Override
	    public void run(){
	    	int type = shareType;
	    	// Each share builds its own message, which the handler gives to sendMsg.
	    	WeiboMultiMessage mWeiboMessage = new WeiboMultiMessage();
	    	Bitmap bitmap = null;
	    	// The thumbnail is optional; if it fails to load, bitmap stays null and the message
	    	// carries no thumbnail.
	    	if(thumPath != null && !"".equals(thumPath)){
	    		try {
    				bitmap = getImage(thumPath);	    			
    			} catch (Exception e) {
    				bitmap = null;
    				e.printStackTrace();
    			}
	    	}
	    	TextObject textObj = null;
	    	// Blank or whitespace-only content gives no text object. When there is one, the
	    	// thumbnail is attached to it.
	    	if(text != null && !"".equals(text.trim())){
	    		textObj = getTextObj(text,bitmap);
	    	}
	    	// Share types other than 0 to 4 match no case and keep only the text object.
	    	switch(type){
	    	case TEXT:
	    		break;
	    	// If the image fails to load or decode, the message has no image object.
	    	case IMAGE:
	    		Bitmap bmp = null;
	    		try {
    				bmp = getImage(imgPath);	    			
    			} catch (Exception e) {
    				bmp = null;
    				e.printStackTrace();
    			}
	    		if(bmp != null){
	    			ImageObject imageObj = getImageObj(bmp,bitmap);
	    			mWeiboMessage.imageObject = imageObj;
	    		}
	    		break;
	    	case WEBPAGE:
	    		// Built even when title, description or URL are empty strings.
	    		WebpageObject webPageObj = getWebpageObj(title, desc, bitmap, shareUrl);
	    		mWeiboMessage.mediaObject = webPageObj;
	    		break;
	    	// Video and audio append the media URL to the text, e.g. content "Watch " and mediaUrl
	    	// "abc" give "Watch abc". With blank content there is no text object, so nothing is
	    	// added.
	    	case VIDEO:
	    		if(textObj != null){
	    			textObj.text = textObj.text+shareUrl;
	    		}
	    		break;
	    	case AUDIO:
	    		if(textObj != null){
	    			textObj.text = textObj.text+shareUrl;
	    		}
	    		break;
	    	}
	    	if(textObj != null){
	    		mWeiboMessage.textObject = textObj;
	    	}
	    	// Hands this share's message to the main thread; the message code is ignored.
	    	mHandler.obtainMessage(0, mWeiboMessage).sendToTarget();
	    }
	    /**
	     * A URI starting with "http" is fetched by GET with a 5-second connect timeout and decoded
	     * only on status 200. Any other URI is resolved through ResManager as a local file. The
	     * result is null when the file is missing, the status is not 200 or the bytes do not
	     * decode.
	     */
	    private Bitmap getImage(String uri) throws Exception{
	    	InputStream inStream;
	    	Bitmap bitmap = null;
	    	if(uri.startsWith("http")){
	    		URL url = new URL(uri);
	    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    		conn.setConnectTimeout(5*1000);
	    		conn.setRequestMethod("GET");
	    		inStream = conn.getInputStream();
		    	if(conn.getResponseCode()==200){
		    		// readStream closes inStream itself, so this return path needs no close here.
		    		byte[] data = readStream(inStream);
			    	if(data!=null){
			    		return BitmapFactory.decodeByteArray(data, 0, data.length);
			    	}
		    	}
		    	inStream.close();
		    	conn.disconnect();
	    	} else {
	    		File imgF = new File(ResManager.getInstance().getPath(uri));
	    		if(imgF.exists()){
	    			try (FileInputStream fis = new FileInputStream(imgF)) {
	    				return BitmapFactory.decodeStream(fis);
	    			}
	    		}
	    	}
	    	return bitmap;
	    }
	    /**
	     * Copies the stream in 1024-byte reads until read returns -1, so 2500 bytes take reads of
	     * 1024, 1024 and 452, then closes both streams.
	     */
	    private byte[] readStream(InputStream inStream) throws Exception{  
	    	  ByteArrayOutputStream outStream = new ByteArrayOutputStream();     
	    	  byte[] buffer = new byte[1024];  
	    	  int len = 0;  
	    	  while( (len=inStream.read(buffer)) !=-1){  
	    	  outStream.write(buffer, 0, len);   
	    	 }  			 
	    	 outStream.close();     
	    	 inStream.close();    	  
	    	  return outStream.toByteArray();     
	    }
	}
	private TextObject getTextObj(String text, Bitmap bitmap){
		TextObject textObject = new TextObject();
		textObject.text = text;
		if(bitmap != null){
			textObject.setThumbImage(bitmap);
		}
		return textObject;
	}
	/**
	 * The full image is always set; the thumbnail is set only when one was loaded.
	 */
	protected ImageObject getImageObj(Bitmap bit, Bitmap thumbBit){
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bit);
		if(thumbBit != null){
			imageObject.setThumbImage(thumbBit);
		}
		return imageObject;
	}
	private WebpageObject getWebpageObj(String title, String desc, Bitmap thumbBitmap, String shareUrl){
		WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated on every call, so each web page object gets its own
        // identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        
        if(thumbBitmap != null){
        	mediaObject.setThumbImage(thumbBitmap);
        }
        mediaObject.actionUrl = shareUrl;
		return mediaObject;
		
	}
	private VideoObject getVideoObj(String title, String desc, Bitmap thumbBitmap, String shareUrl){
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Utility.generateGUID();
		videoObject.title = title;
		videoObject.description = desc;
		if(thumbBitmap != null){
			videoObject.setThumbImage(thumbBitmap);
		}
		videoObject.actionUrl = shareUrl;
		videoObject.dataUrl = shareUrl;
		return videoObject;
	}
	private MusicObject getVoiceObj(String title, String desc, Bitmap thumbBitmap, String shareUrl){
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Utility.generateGUID();
		musicObject.title = title;
		musicObject.description = desc;
	    
		musicObject.actionUrl = shareUrl;
		// 设置音乐数据url
		musicObject.dataUrl = shareUrl;
		return musicObject;
	}
	@Override
	public void onResponse(BaseResponse baseResponse) {
		Log.e("resp error:",""+baseResponse.errCode);
		Log.e("resp msg:",baseResponse.errMsg);
	}
	@Override
	public void onDeregistered(RDCloudView rdCloudWebView)
	{
		super.onDeregistered(rdCloudWebView);
		if (mListener != null)
			mListener.clear();
	}
}
