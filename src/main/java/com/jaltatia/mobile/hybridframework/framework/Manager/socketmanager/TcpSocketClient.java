/*
 * Connects a given Socket on a background thread, then reads on that same thread. Each chunk is
 * decoded with the configured charset and passed to the static callback as RECEIVEDMSG. sendData
 * writes on a new thread per call. The callback is static, so setSocketStateCallback must run
 * before either thread starts, and all instances report to one listener.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

import static com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager.SocketUtil.*;

import android.util.Log;

import com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager.SocketUtil.ISocketStateCallback;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

public class TcpSocketClient {
	   
	private final String TAG = "+++++++ddf+++TcpSocketClient++++++++++++";
	private static ISocketStateCallback mSocketStateCallback; 
	
	private Socket TcpScoket = null; 
	private SocketAddress remoteAddr;
	private int timeout;
	private String charset; 
	private int buffersize;
	/**
	 * Volatile so the reader thread sees setFlag(false) from another thread; checked once per loop
	 * pass.
	 */
	private volatile boolean flag;
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	public static void setSocketStateCallback(ISocketStateCallback socketStateCallback) {
		mSocketStateCallback = socketStateCallback;
	}
	
	public TcpSocketClient(Socket mSocket,SocketAddress socketAddr,int mTimeout,String mCharset, int mBufferSize) {   
		 TcpScoket = mSocket;
		 remoteAddr = socketAddr;
		 timeout = mTimeout;
		 charset = mCharset;
		 buffersize = mBufferSize;
		 flag = true;
	}
	
	
	public void createTcpScoketThread(){  
		//scoket.connet(remoteaddr,timeout)单线程可能造成阻塞，导致发送数据等待
		new Thread(new Runnable() {
			public void run() {
			    try {
			    	// A socket that is already connected skips connect and goes straight to
			    	// reading.
			    	if(!TcpScoket.isConnected()){
			    		// Timeout is in milliseconds; 0 waits without limit.
			    		TcpScoket.connect(remoteAddr,timeout);//若服务器连接不上，则抛IOException
			    		mSocketStateCallback.onSocketStateListener(CONNECTSUCCEED,"");
			    	}  					  
				    rcvData();		    
				} catch (IOException e) {
					mSocketStateCallback.onSocketStateListener(CONNECTFAILED,"");
					e.printStackTrace();
				}catch (Exception e) {
					mSocketStateCallback.onSocketStateListener(CONNECTFAILED,"");
				}  
			}
		}).start();
		
	}
	
	private void rcvData(){
		Log.d(TAG, "start rcvData");
		if(TcpScoket == null || !TcpScoket.isConnected()){
			mSocketStateCallback.onSocketStateListener(CONNECTFAILED,"");
		}

		// The default of 0 from parsing keeps the system receive buffer size.
		if(buffersize > 0){
			try {
				TcpScoket.setReceiveBufferSize(buffersize) ;
			} catch (SocketException e) {
				mSocketStateCallback.onSocketStateListener(DISSCONNECTWITHERROR, "");
				e.printStackTrace();
			}
		}
		
		while (flag) {
			try {
				InputStream in = TcpScoket.getInputStream();
				// Copies exactly the bytes read. If read returns 5, a 5-byte array is decoded.
				// Each read takes at most 1024 bytes, so longer data arrives as several
				// RECEIVEDMSG events.
				byte[] b = new byte[1024];
				int length = 0;
				length = in.read(b);
				byte[] reallyReceiv = new byte[length];
				for(int i=0;i<length;i++){
					reallyReceiv[i] = b[i];
				}
				String line = new String(reallyReceiv,charset);
				Log.i("SocketLine++++++++++", "line1111111111=" + line);
				mSocketStateCallback.onSocketStateListener(RECEIVEDMSG,line);
			} catch (IOException e) {
				// After closeSocket the socket is closed, so the resulting read failure is not
				// reported.
				if(!TcpScoket.isClosed()){
					mSocketStateCallback.onSocketStateListener(DISSCONNECTWITHERROR,"");
				}
				e.printStackTrace(); 
				// A failed read leaves the socket broken, so the loop ends.
				break;
		 
			}  
			Log.d(TAG, "wait 10 rcv server data");
		}	
	}
	
	
	 public void sendData(final String data) {//发送字符串或者json数据
		  
				if(TcpScoket == null || !TcpScoket.isConnected()){
					mSocketStateCallback.onSocketStateListener(CONNECTFAILED,"");
				}
				
		      //发送数据
			  new Thread(new Runnable() {
				public void run() {
					BufferedWriter out;
					try {  
						// The buffer size is at least 1 because BufferedWriter rejects a size of
						// 0, which empty data would give.
						out = new BufferedWriter(new OutputStreamWriter(TcpScoket.getOutputStream(), charset), Math.max(1, data.length()));
						out.write(data); // 发送出字符串
						out.flush();
					} catch (UnsupportedEncodingException e2) {
						mSocketStateCallback.onSocketStateListener(DISSCONNECTWITHERROR,"");
						e2.printStackTrace();
					} catch (IOException e2) { 
						mSocketStateCallback.onSocketStateListener(DISSCONNECTWITHERROR,""); 
						e2.printStackTrace();
					}
				}
			  }).start();
	}
	
}
