/*
 * Exposes a JavaScript-callable plugin under the domain "wechat" that registers an app id with
 * IWXAPI, reports whether the client app is installed, and shares text, image, web page, music or
 * video content. shareContent parses the page's option string into a WechatInfo, and setContent
 * picks a builder by media type. Each builder fills a WXMediaMessage and a request and hands them
 * to sendWechatMsg. A background beginThread loads the optional thumbnail or image from a local
 * path or the network, then posts everything to handler, which finishes the request and calls
 * api.sendReq. init must run first, because api is set only there.
 */
package com.jaltatia.mobile.hybridframework.plugin.plugin_wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.engine.RDCloudView;
import com.jaltatia.mobile.hybridframework.framework.PluginBase;
import com.jaltatia.mobile.hybridframework.framework.RDCloudApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class wechat extends PluginBase {
	/**
	 * 图片下载缓存目录
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download_test/";
	/**
	 * Media type codes compared with WechatInfo.getMediaType in setContent and reused as
	 * Message.what, so the handler's switch sees the same value setContent chose.
	 */
	private static final int TEXT = 0, IMG = 1, WEB = 2, MUSIC = 3, VIDEO = 4;
	
	/**
	 * Static, so every plugin instance shares the view of whichever window shared last.
	 */
	public static RDCloudView rdCloudView;
	public static String APP_ID = "";
	/**
	 * Static callback name from the latest shareContent call, shared by all instances.
	 */
	public static String callback;
	/**
	 * Null until init runs; every share path and isWeixinInstalled dereference it.
	 */
	private IWXAPI api;
	
	@Override
	protected View genUI(RDCloudView rdCloudView) {
		return null;
	}

	@JavascriptFunction
	public boolean init(String windowName, String[] paramVals) {
		// paramVals[0] is the app id; an empty array throws ArrayIndexOutOfBoundsException here.
		String id = paramVals[0];
		APP_ID = id;
		api = WXAPIFactory.createWXAPI(RDCloudApplication.getApp(), APP_ID, false);
		return api.registerApp(APP_ID);
	}
	@JavascriptFunction
	public boolean isWeixinInstalled(String windowName, String[] paramVals) {
		// Relies on init having run first, since api is null before that.
		return api.isWXAppInstalled();
	}
	@JavascriptFunction
	public void shareContent(String windowName, String[] paramVals) {
		String option = paramVals[0];
		callback = paramVals[1];
		// paramVals[0] is the option string and paramVals[1] the callback, which is also handed to
		// the parser; setContent ignores a null result.
		WechatInfo wechatInfo = new JsonWechat().getWechatInfo(option, callback);
		setContent(wechatInfo);
		// Assigned only after setContent returns, by which time the send has only been started on
		// its own thread.
		rdCloudView = getTargetView(windowName);
	}

	@Override
	public String getDefaultDomain() {
		return "wechat";
	}
	
	private void setContent(WechatInfo wechatInfo) {
		// A null info or an unknown media type sends nothing and reports nothing back.
		if (wechatInfo != null) {
			int mediaType = wechatInfo.getMediaType();
			switch (mediaType) {
			case TEXT:
				sendText(wechatInfo);	
				break;
			case IMG:
				sendImage(wechatInfo);
				break;
			case WEB:
				sendWeb(wechatInfo);
				break;
			case MUSIC:
				sendMusic(wechatInfo);
				break;
			case VIDEO:
				sendVideo(wechatInfo);
				break;
			default:
				break;
			}
		}
	}

	private void sendText(WechatInfo wechatInfo) {
		WXTextObject textObj = new WXTextObject();  
	    textObj.text = wechatInfo.getContent();  
		WXMediaMessage msg = new WXMediaMessage();  
	    msg.mediaObject = textObj;  
	    msg.title = wechatInfo.getTitle();
	    // Falls back to the default content when content is null or empty, so the description is
	    // never left blank by an empty field.
	    msg.description = !TextUtils.isEmpty(wechatInfo.getContent()) ? wechatInfo.getContent() : wechatInfo.getDefaultContent();
	    SendMessageToWX.Req req = new SendMessageToWX.Req();  
	    
	    WechatHandlerInfo wechatHandlerInfo = new WechatHandlerInfo();
	    wechatHandlerInfo.setMsg(msg);
	    wechatHandlerInfo.setReq(req);
	    wechatHandlerInfo.setSence(wechatInfo.getScene());
	    wechatHandlerInfo.setType(TEXT);
	    // The image URL travels with every media type and is later loaded as the thumbnail source
	    // when it is not empty.
	    wechatHandlerInfo.setUrl(wechatInfo.getImageUrl());
	    sendWechatMsg(wechatHandlerInfo, wechatInfo);
	}
	private void sendImage(WechatInfo wechatInfo){
		try {
			WXImageObject imgObj = new WXImageObject();  
		    File file = new File(wechatInfo.getImageUrl());  
		    
		    // A path that exists on the device is attached as a file; anything else is passed on
		    // as a remote image address.
		    if(file.exists()){  
		    	imgObj.setImagePath(wechatInfo.getImageUrl());  
		    }else{  
		    	imgObj.imageUrl = wechatInfo.getImageUrl();  
		    }  
		  
		    WXMediaMessage msg = new WXMediaMessage();  
		    msg.mediaObject = imgObj;
		    msg.title = wechatInfo.getTitle();
		    msg.description = !TextUtils.isEmpty(wechatInfo.getContent()) ? wechatInfo.getContent() : wechatInfo.getDefaultContent();
		  
		    SendMessageToWX.Req req = new SendMessageToWX.Req();  
		    
		    WechatHandlerInfo wechatHandlerInfo = new WechatHandlerInfo();
		    wechatHandlerInfo.setMsg(msg);
		    wechatHandlerInfo.setReq(req);
		    wechatHandlerInfo.setSence(wechatInfo.getScene());
		    wechatHandlerInfo.setType(IMG);
		    wechatHandlerInfo.setUrl(wechatInfo.getImageUrl());
		    
		    sendWechatMsg(wechatHandlerInfo, wechatInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void sendWeb(WechatInfo wechatInfo) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wechatInfo.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = wechatInfo.getTitle();
		msg.description = !TextUtils.isEmpty(wechatInfo.getContent()) ? wechatInfo.getContent() : wechatInfo.getDefaultContent();
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		WechatHandlerInfo wechatHandlerInfo = new WechatHandlerInfo();
	    wechatHandlerInfo.setMsg(msg);
	    wechatHandlerInfo.setReq(req);
	    wechatHandlerInfo.setSence(wechatInfo.getScene());
	    wechatHandlerInfo.setType(WEB);
	    // For a web page the image URL only feeds the thumbnail, while getUrl supplies the page
	    // link.
	    wechatHandlerInfo.setUrl(wechatInfo.getImageUrl());
	    
	    sendWechatMsg(wechatHandlerInfo, wechatInfo);
	}
	private void sendMusic(WechatInfo wechatInfo) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = wechatInfo.getUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = wechatInfo.getTitle();
		msg.description = !TextUtils.isEmpty(wechatInfo.getContent()) ? wechatInfo.getContent() : wechatInfo.getDefaultContent();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WechatHandlerInfo wechatHandlerInfo = new WechatHandlerInfo();
	    wechatHandlerInfo.setMsg(msg);
	    wechatHandlerInfo.setReq(req);
	    wechatHandlerInfo.setSence(wechatInfo.getScene());
	    wechatHandlerInfo.setType(MUSIC);
	    wechatHandlerInfo.setUrl(wechatInfo.getImageUrl());
	    
	    sendWechatMsg(wechatHandlerInfo, wechatInfo);
	}
	private void sendVideo(WechatInfo wechatInfo) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = wechatInfo.getUrl();
		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = wechatInfo.getTitle();
		msg.description = !TextUtils.isEmpty(wechatInfo.getContent()) ? wechatInfo.getContent() : wechatInfo.getDefaultContent();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WechatHandlerInfo wechatHandlerInfo = new WechatHandlerInfo();
	    wechatHandlerInfo.setMsg(msg);
	    wechatHandlerInfo.setReq(req);
	    wechatHandlerInfo.setSence(wechatInfo.getScene());
	    wechatHandlerInfo.setType(VIDEO);
	    wechatHandlerInfo.setUrl(wechatInfo.getImageUrl());
	    
	    sendWechatMsg(wechatHandlerInfo, wechatInfo);
	}
	
	private String buildTransaction(final String type) {  
		 // Makes a request id from the prefix and the current millis; for example, "img" at millis
		 // 12345 gives "img12345", and a null prefix gives just "12345".
		 return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	/**
	 * 调用网络图片或者本地图片
	 */
	public Bitmap returnBitMap(String url, int type){
		// For IMG, a path missing on the device is downloaded and saved as SDCARD_ROOT + "a", so
		// the later decode reads that saved file. A failed download returns null. Other types
		// decode a local file or fetch the URL directly.
		File file1 = new File(url);
		if(type == IMG){
	    	if(!file1.exists()){
				try {
					Bitmap webBitmap = fromweb(url);
					if (webBitmap != null) {
						saveFile(webBitmap, "a");
						// Repointing url makes the block below decode the saved copy rather than
						// download a second time.
						url = SDCARD_ROOT + "a";
					} else {
						return null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
	    	}
	    }
    	// Rebuilt because url may have been changed above.
    	File file = new File(url);
    	if(file.exists()){
    		Bitmap bitmap = BitmapFactory.decodeFile(url);
    		return bitmap;
    	}else{
    		Bitmap bitmap = fromweb(url);
    		return bitmap;
    	}
	}
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(SDCARD_ROOT);
		// mkdir creates only the last directory level and its result is not checked, so a failure
		// surfaces as an exception from FileOutputStream.
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		// Every image share writes to this same file name, so each download overwrites the
		// previous one.
		File myCaptureFile = new File(SDCARD_ROOT + fileName);
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
			// JPEG at quality 100, whatever format the source image had.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		}
	}
	/**
	 * Returns null for a malformed URL, for any IOException, or when the stream is not a decodable
	 * image.
	 */
	public Bitmap fromweb(String url){
		URL myFileUrl = null;
		 Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
		e.printStackTrace();
		return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the connection is released even when decoding
			// throws.
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	} 
	public void sendWechatMsg(WechatHandlerInfo info, WechatInfo wechatInfo){
		// Each share gets its own thread, which keeps the network download off the caller's
		// thread.
		beginThread thread = new beginThread(info, wechatInfo);
		thread.start();
	}
	/**
	 * Carries one share's prepared request plus its WechatInfo to run(), which does the slow
	 * bitmap loading before handing off to handler.
	 */
	class beginThread extends Thread{
		WechatHandlerInfo wechatHandlerInfo;
		WechatInfo wechatInfo1;
		public beginThread(WechatHandlerInfo info, WechatInfo wechatInfo) {
			wechatHandlerInfo = info;
			wechatInfo1 = wechatInfo;
		}
		@Override
		public void run() {
			Bitmap bitmap = null;
			// The bitmap stays null when no image URL was given; the handler treats null as "no
			// thumbnail".
			if (!TextUtils.isEmpty(wechatHandlerInfo.getUrl())) {
    			bitmap = returnBitMap(wechatHandlerInfo.getUrl(), wechatHandlerInfo.getType());
    		}
			try {
				Message message=new Message();  
			    Bundle data=new Bundle(); 
			    data.putParcelable("bitmap", bitmap);
			    data.putSerializable("wechatHandlerInfo", wechatHandlerInfo);
			    data.putSerializable("wechatinfo", wechatInfo1);
			    // The media type selects the case in handleMessage.
			    message.what = wechatHandlerInfo.getType();
			    message.setData(data);
			    handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the plugin, so
	 * handleMessage runs there rather than on beginThread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if(data != null){
				Bitmap bitmap = (Bitmap) data.getParcelable("bitmap");
				WechatHandlerInfo wechatHandlerInfo = (WechatHandlerInfo) data.getSerializable("wechatHandlerInfo");
				WechatInfo wechatinfo = (WechatInfo) data.getSerializable("wechatinfo");

				// These objects were built by the sendX methods and only need a thumbnail,
				// transaction and scene before sending.
				WXMediaMessage msg1 = wechatHandlerInfo.getMsg();
				SendMessageToWX.Req req = wechatHandlerInfo.getReq();
				int sence = wechatHandlerInfo.getSence();
				
				switch (msg.what) {
				case TEXT:
					if (bitmap != null) {
						// Scales to a fixed 150 by 150 thumbnail, ignoring the source aspect
						// ratio.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
						// createScaledBitmap can return the same object when no scaling is needed;
						// recycling it then would destroy the thumbnail, hence the identity check.
						if (thumbBmp != bitmap) bitmap.recycle();
						// The thumbnail is stored as bytes from Util.bmpToByteArray rather than as
						// a Bitmap.
						msg1.thumbData = Util.bmpToByteArray(thumbBmp, true);
					}
					req.transaction = buildTransaction("text");
					req.message = msg1;
					req.scene = sence;
					api.sendReq(req);
					break;
				case IMG:
					WXImageObject imgObjs = new WXImageObject();  
				    File file = new File(wechatinfo.getImageUrl());
				    String path = wechatinfo.getImageUrl();
				    if(!file.exists()){  
				    	// When the image was downloaded, returnBitMap saved it under this fixed
				    	// path.
				    	path = SDCARD_ROOT + "a";  
				    }
				    imgObjs.setImagePath(path);  
				    // without a picture of this share saved on the device, the address sendImage gave stays
				    if (bitmap != null) msg1.mediaObject = imgObjs;  
				    req.transaction = buildTransaction("img");
					req.message = msg1;
					// Reads the scene from the WechatInfo directly; it holds the same getScene
					// value the other cases read through sence.
					req.scene = wechatinfo.getScene();
					api.sendReq(req);
					break;
				case WEB:
					if (bitmap != null) {
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
						if (thumbBmp != bitmap) bitmap.recycle();
						// Web pages attach the thumbnail through setThumbImage, unlike the text,
						// music and video cases, which use Util.bmpToByteArray.
						msg1.setThumbImage(thumbBmp);
					}
					req.transaction = buildTransaction("webpage");
					req.message = msg1;
					req.scene = sence;
					api.sendReq(req);
					break;
				case MUSIC:
					if (bitmap != null) {
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
						if (thumbBmp != bitmap) bitmap.recycle();
						msg1.thumbData = Util.bmpToByteArray(thumbBmp, true);
					}
					req.transaction = buildTransaction("music");
					req.message = msg1;
					req.scene = sence;
					api.sendReq(req);
					break;
				case VIDEO:
					if (bitmap != null) {
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
						if (thumbBmp != bitmap) bitmap.recycle();
						msg1.thumbData = Util.bmpToByteArray(thumbBmp, true);
					}
					req.transaction = buildTransaction("video");
					req.message = msg1;
					req.scene = sence;
					api.sendReq(req);
					break;
				default:
					break;
				}
				// Runs only when a Bundle was present, after the switch has sent any request.
				super.handleMessage(msg);
			}
		}
	};
}
