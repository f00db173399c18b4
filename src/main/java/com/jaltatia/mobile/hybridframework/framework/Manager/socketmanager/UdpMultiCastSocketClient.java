/*
 * Joins one multicast group through a MulticastSocket supplied by the caller and exchanges text
 * messages with it. createMultiCastSocket starts a thread that, on its first run, resolves hostip,
 * joins that group and stores the address in bAddress. It then loops forever and passes each
 * decoded datagram to the shared static callback as RECEIVEDMSG. sendData sends to bAddress, so it
 * needs that thread to have joined the group first. Receive failures are reported as
 * DISSCONNECTWITHERROR, but send failures are only printed.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UdpMultiCastSocketClient {
	private final String TAG = "+++++++++UdpMultiCastSocketClient++++++++++";
	private MulticastSocket mMulticastSocket;
	private String hostip;
	private int port;
	private int timeout;
	private int buffersize;
	private String charset;
	/**
	 * Stays null until the receive thread joins the group, and acts as the joined flag for both
	 * recvData and sendData.
	 */
	private InetAddress bAddress = null;
	private static SocketUtil.ISocketStateCallback mSocketStateCallback;
	public UdpMultiCastSocketClient(MulticastSocket mSocket,String ip,int mPort,int mtimeout,String mCharset,int mBufferSize){
		mMulticastSocket = mSocket;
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
	public void createMultiCastSocket() {
		Log.d(TAG, "createMultiCastSocket");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					recvData();
				} catch (IOException e) {
					// Every receive failure is reported here, including one caused by closing the
					// socket.
					mSocketStateCallback.onSocketStateListener(SocketUtil.DISSCONNECTWITHERROR, "");
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void recvData() throws IOException {
		if(buffersize>0){
			mMulticastSocket.setReceiveBufferSize(buffersize);
		}
		// Resolves and joins only once, so another receive thread on the same instance does not
		// join the group again.
		if(bAddress==null) {
			bAddress = InetAddress.getByName(hostip);
			mMulticastSocket.joinGroup(bAddress);
		}
		// Passing false leaves loopback enabled, so this host's own sends to the group may come
		// back through receive.
		mMulticastSocket.setLoopbackMode(false);
		// One 1024-byte array is reused for every packet. This works because each message becomes
		// a String before the next receive overwrites the array. Longer datagrams are cut to 1024
		// bytes.
		byte[] inBuff = new byte[1024];
		while (true) {
			DatagramPacket inPacket = new DatagramPacket(inBuff,
					inBuff.length);
			mMulticastSocket.receive(inPacket);
			Log.d(TAG, "+++++++++++++recvData++++++++++++++"+ inPacket.getAddress().getHostAddress());
			String recvMes = new String(inBuff, 0,
					inPacket.getLength(), charset);
			Log.d(TAG, "udpmulticastsocket recvMes="+recvMes);
			mSocketStateCallback.onSocketStateListener(SocketUtil.RECEIVEDMSG, recvMes);
		}

	}

	public void sendData(final String sendStr) throws UnsupportedEncodingException,IOException{
		Log.d(TAG, "sendData");
		// The check runs on the caller's thread, so a call made before the group is joined fails
		// at once with an IOException.
		if(bAddress==null) {
			throw new IOException();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] sendBuf = sendStr.getBytes(charset);
					DatagramPacket sendDatagramPacket = new DatagramPacket(
							sendBuf,
							sendBuf.length,
							bAddress,
							port);
					mMulticastSocket.send(sendDatagramPacket);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
