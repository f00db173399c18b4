/*
 * Exchanges text datagrams with one fixed host and port over a DatagramSocket supplied by the
 * caller. createUdpDatagramSocket starts a background thread that loops on receive, decodes each
 * datagram with the configured charset and passes the text to the static callback as RECEIVEDMSG.
 * sendData encodes a string and sends it from its own short-lived thread. The callback is static
 * and shared by every instance, so setSocketStateCallback must run before either method.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpDatagramSocketClient {
	private final String TAG = "++++++++++UdpDatagramSocketClient++++++++++++";
	private DatagramSocket UdpDatagramScoket = null;
	private String hostip;
	private int port; 
	private int timeout;
	private int buffersize;
	private String charset;
	/**
	 * Every receive, send failure and receive error calls this directly, so it has to be set
	 * before any thread starts.
	 */
	private static SocketUtil.ISocketStateCallback mSocketStateCallback;
	public UdpDatagramSocketClient(DatagramSocket  mSocket,String ip,int mPort,int mtimeout,String mCharset,int mBufferSize){
		UdpDatagramScoket = mSocket;
		hostip = ip;
		port = mPort;
		timeout = mtimeout;
		buffersize = mBufferSize;
		charset = mCharset;
	}

	public static void setSocketStateCallback(
            SocketUtil.ISocketStateCallback callback) {
        mSocketStateCallback = callback;
    }
	public void createUdpDatagramSocket() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					recvData();
				} catch (IOException e) {
					// An IOException on a socket that was closed on purpose is not reported; only
					// failures on a still-open socket reach the callback as a disconnect.
					if(!UdpDatagramScoket.isClosed()) {
						mSocketStateCallback.onSocketStateListener(SocketUtil.DISSCONNECTWITHERROR, "");
					}
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void recvData() throws IOException {
		Log.d(TAG, "+++++++++++++recvData++++++++++++++");
		// A zero or negative size leaves the socket's default receive buffer in place.
		if(buffersize>0){
			UdpDatagramScoket.setReceiveBufferSize(buffersize);
		}
		// The loop has no exit of its own; it ends only when receive throws, for example after the
		// socket is closed.
		while(true){
			// The array is a fixed 1024 bytes whatever buffersize is, so a longer datagram keeps
			// only its first 1024 bytes.
			byte[] recvBuf = new byte[1024];
			DatagramPacket recvDatagramPacket = new DatagramPacket(recvBuf,
					recvBuf.length);
			UdpDatagramScoket.receive(recvDatagramPacket);
			Log.d(TAG, "+++++++++++++recvData++++++++++++++"+recvDatagramPacket.getAddress().getHostAddress());
			// Only getLength() bytes are decoded, so the unused tail of the array never enters the
			// string.
			String recvMes = new String(recvBuf, 0,
					recvDatagramPacket.getLength(), charset);
			mSocketStateCallback.onSocketStateListener(SocketUtil.RECEIVEDMSG, recvMes);
		}
	}
	public void sendData(final String sendStr) throws UnsupportedEncodingException,IOException{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The host name is resolved and the bytes are encoded on the worker thread,
					// not the caller's. Any failure, including an unknown charset, goes to the
					// callback as a disconnect and is not thrown to the caller.
					byte[] sendBuf = sendStr.getBytes(charset);
					Log.d(TAG, "hostip="+hostip+"==="+"port="+port+"sendBuf.length="+sendBuf.length);
					DatagramPacket sendDatagramPacket = new DatagramPacket(
							sendBuf, 
							sendBuf.length,
							 InetAddress.getByName(hostip),
							port);
					UdpDatagramScoket.send(sendDatagramPacket);
				} catch (Exception e) {
					mSocketStateCallback.onSocketStateListener(SocketUtil.DISSCONNECTWITHERROR, "");
					e.printStackTrace();
				}
			}
		}).start();
	}

}
