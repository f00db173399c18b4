/*
 * Shared constants: integer socket-kind codes, string status codes sent to the JavaScript
 * callback, the broadcast address and the callback interface.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

public class SocketUtil {
	
	//构建socket的类型
	public final static int TCP = 1000;
	public final static int UDP_UNICAST = 1001;
	public final static int UDP_MULTICAST = 1002;
	public final static int UDP_BROADCAST = 1003;
	public final static int ERROR = 1004;
	
	public final static String CREATESUCCEED = "101";
	public final static String CONNECTSUCCEED = "102";
	public final static String CREATEFAILED = "201";
	public final static String CONNECTFAILED = "202";
	public final static String DISSCONNECTWITHERROR = "203";
	public final static String DISCONNECTNORMAL = "204";
	
	public final static String RECEIVEDMSG = "103";
	
	/**
	 * Limited broadcast address, used as the send target in UDP_BROADCAST mode.
	 */
	public final static String BROADCAST_IP = "255.255.255.255";

    public interface ISocketStateCallback{
    	void onSocketStateListener(String socketState,String info);
    } 
    
   
}
