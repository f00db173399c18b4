/*
 * Exposes TCP and UDP sockets to JavaScript. createSocket parses a JSON option string into
 * mSocketSetData, maps its type and udpMode to a SocketUtil kind code, opens the matching Java
 * socket and hands it to a client object that connects, receives and sends. Every status and every
 * received message goes back through one JavaScript callback as a status code plus escaped text.
 * closeSocket and write act only on the kind chosen by the latest createSocket; before the first
 * one socketType is 0, which matches no kind.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

import static com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager.SocketUtil.*;

import android.util.Log;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager.SocketUtil.ISocketStateCallback;
import com.jaltatia.mobile.hybridframework.framework.PluginData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager extends InternalPluginBase implements ISocketStateCallback{

	
    private final String TAG = "SocketManagerPlugin";
	//支持的socket的种类
	private Socket mTCPSocket = null;
	private DatagramSocket mUdpDatagramSocket;
	private MulticastSocket mUdpMulticastSocket;
	private DatagramSocket mUdpBroadCastSocket;
	
	//支持的socket的操作
	private TcpSocketClient mTcpSocketClient;
	/**
	 * Serves both unicast and broadcast, so it wraps whichever of those two sockets was created
	 * last.
	 */
	private UdpDatagramSocketClient mUdpDatagramSocketClient;
	private UdpMultiCastSocketClient mUdpMultiCastSocketClient;
	
	private SocketSetData mSocketSetData;
	private int socketType;
	/**
	 * Taken from createSocket's second parameter and replaced on each call, so every later event
	 * from any client goes to the newest callback.
	 */
	private String stateUpdateCallback;
	
	@Override
	protected void addMethodProp(PluginData data) {
		data.addProperty("CREATESUCCEED", CREATESUCCEED);
		data.addProperty("CONNECTSUCCEED", CONNECTSUCCEED);
        data.addProperty("CREATEFAILED", CREATEFAILED);
        data.addProperty("CONNECTFAILED", CONNECTFAILED);
        data.addProperty("RECEIVEDMSG", RECEIVEDMSG);
        data.addProperty("DISCONNECTNORMAL", DISCONNECTNORMAL); 
        data.addProperty("DISSCONNECTWITHERROR", DISSCONNECTWITHERROR);  
		data.addMethod("createSocket");
        data.addMethod("closeSocket");
        data.addMethod("write");
        
	}

	@Override
	public String getDefaultDomain() {
		return "socketManager";
	}

	public SocketManager() {
		mSocketSetData = new SocketSetData();

	}

	/**
	 * TcpSocketClient calls this from its connect, read and send threads, so the JavaScript
	 * callback can fire off the thread that called createSocket or write.
	 */
	@Override
	public void onSocketStateListener(String socketstate, String info) {
		jsSocketCallback(socketstate, info);
	}
	
	
	private void jsSocketCallback(String jsstate,String jsinfo){
		Log.d("jsSocketCallback", "start="+stateUpdateCallback+"==="+jsstate+","+jsinfo);
		// Only the free-form info is escaped; the state is a fixed code. For example, state 103
		// with info it's gives 103','it\'s.
		jsCallback(stateUpdateCallback, jsstate+"','"+escapeJsString(jsinfo));
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '%' || c == '<' || c == '>') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	
	/**
	 * params[0] is the JSON option string and params[1] the callback name. The name is stored
	 * before parsing because selectSocketMode may report CREATESUCCEED or CREATEFAILED at once.
	 */
	@JavascriptFunction
	public void createSocket(String windowName, String[] params){
		Log.d(TAG, "createSocket start");
		String option = params[0]; 
		// The clients keep the callback in a static field: the manager that creates a socket gets
		// the events of all clients.
		TcpSocketClient.setSocketStateCallback(this);
		UdpMultiCastSocketClient.setSocketStateCallback(this);
		UdpDatagramSocketClient.setSocketStateCallback(this);
		stateUpdateCallback = params[1];
		parseJson(option);
		selectSocketMode();
	}


	
	/**
	 * 解析json数据
	 * @param osption
	 */
	private void parseJson(String osption){		
		// optString returns numbers as text, so both "port":8080 and "port":"8080" give 8080. A
		// non-numeric value makes parseInt throw NumberFormatException, which is not caught here.
		// Malformed JSON is only logged: every setter is skipped, previous values stay, and
		// getSocketType still runs on them.
		try {
			JSONObject optObj = new JSONObject(osption);
			mSocketSetData.setType(optObj.optString("type","tcp"));
			mSocketSetData.setudpMode(optObj.optString("udpMode", "unicast"));
			mSocketSetData.sethost(optObj.optString("host","127.0.0.1"));
			mSocketSetData.setport(Integer.parseInt(optObj.optString("port","80")));
			mSocketSetData.setlocalPort(Integer.parseInt(optObj.optString("localPort","8282")));
			mSocketSetData.setbufferSize(Integer.parseInt(optObj.optString("bufferSize","0")));
			mSocketSetData.settimeOut(Integer.parseInt(optObj.optString("timeout","30000")));
			mSocketSetData.setcharset(optObj.optString("charset","utf-8"));
			Log.d(TAG, "type="+mSocketSetData.getType()+";udpMode="+mSocketSetData.getudpMode()+";host="+mSocketSetData.gethost()+";port="
					+mSocketSetData.getport()+";localport="+mSocketSetData.getlocalPort()+";bufferSize="
					+mSocketSetData.getbufferSize()+";timeout="+mSocketSetData.gettimeOut()+";chartset="+mSocketSetData.getcharset());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		getSocketType();
	}

	
	
	
	/**
	 * Each branch opens the socket, reports CREATESUCCEED or CREATEFAILED, then builds and starts
	 * a client around it.
	 */
	private void selectSocketMode(){
		if(socketType == TCP){
			// A connected TCP Socket is reused across createSocket calls until closeSocket clears it;
			// one that is not connected (a failed connect leaves it unusable) is replaced.
			// CREATESUCCEED is sent only when a new one is made.
			if(mTCPSocket == null || !mTCPSocket.isConnected()){
				 mTCPSocket = new Socket();
				 jsSocketCallback(CREATESUCCEED,"sucess");
			}
			 // When the socket is already connected, TcpSocketClient skips connect, so this
			 // address is then not used.
			 SocketAddress mSocketAddr = new InetSocketAddress(mSocketSetData.gethost(), mSocketSetData.getport());//一个 IP 地址，一个端口号
			 mTcpSocketClient = new TcpSocketClient(mTCPSocket,mSocketAddr,mSocketSetData.gettimeOut(), mSocketSetData.getcharset(),mSocketSetData.getbufferSize());
			 mTcpSocketClient.createTcpScoketThread();
		}else if(socketType == UDP_UNICAST){
			 try {
				// The old socket is closed first so the new one can bind the same localPort; a
				// second bind on that port would throw a SocketException.
				if(mUdpDatagramSocket != null) mUdpDatagramSocket.close();
				mUdpDatagramSocket = new DatagramSocket(mSocketSetData.getlocalPort());
				jsSocketCallback(CREATESUCCEED,"");
			} catch (SocketException e) {
				jsSocketCallback(CREATEFAILED,"");
				e.printStackTrace();
			}
			 mUdpDatagramSocketClient = new UdpDatagramSocketClient(mUdpDatagramSocket,mSocketSetData.gethost(),mSocketSetData.getport(),
					 mSocketSetData.gettimeOut(), mSocketSetData.getcharset(),mSocketSetData.getbufferSize());
			 mUdpDatagramSocketClient.createUdpDatagramSocket();
		}else if(socketType == UDP_MULTICAST){
			 
			 try {
				 mUdpMulticastSocket = new MulticastSocket(mSocketSetData.getport());
				 jsSocketCallback(CREATESUCCEED,"");
			} catch (IOException e) {	
				jsSocketCallback(CREATEFAILED,"");
				e.printStackTrace();
			}	 
			 mUdpMultiCastSocketClient = new UdpMultiCastSocketClient(mUdpMulticastSocket,mSocketSetData.gethost(),
					 mSocketSetData.getport(), mSocketSetData.gettimeOut(), mSocketSetData.getcharset(),mSocketSetData.getbufferSize());
			 mUdpMultiCastSocketClient.createMultiCastSocket();
		}else if(socketType == UDP_BROADCAST) {
			 try {
				if(mUdpBroadCastSocket != null) mUdpBroadCastSocket.close();
				mUdpBroadCastSocket = new DatagramSocket(mSocketSetData.getlocalPort());
				mUdpBroadCastSocket.setBroadcast(true);
				mSocketSetData.sethost(BROADCAST_IP);
				jsSocketCallback(CREATESUCCEED,"");
			} catch (SocketException e) {
				jsSocketCallback(CREATEFAILED,"");
				e.printStackTrace();
			}
			 mUdpDatagramSocketClient = new UdpDatagramSocketClient(mUdpBroadCastSocket,mSocketSetData.gethost(),mSocketSetData.getport(),
					 mSocketSetData.gettimeOut(), mSocketSetData.getcharset(),mSocketSetData.getbufferSize());
			 mUdpDatagramSocketClient.createUdpDatagramSocket();
		}else{
			// Reached for ERROR, when type is neither tcp nor udp or udpMode is unknown.
			jsSocketCallback(CREATEFAILED,"");
		}
	}

	
	/**
	 * 关闭socket
	 */
	@JavascriptFunction
	public void closeSocket(String windowName, String[] params) {
		Log.d(TAG, "closeSocket");
		// For any other socketType, including 0 before a first createSocket, nothing is closed and
		// no callback fires.
		if(socketType == TCP){	
			//如果已经close过了，则直接return，不再close
			if(mTCPSocket == null || !mTCPSocket.isConnected() && mTCPSocket.isClosed() ){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
				return;
			}
			try {
				// The flag is cleared before close. Closing makes the receive thread's blocked
				// read fail, and because the flag is off and isClosed is true, that thread ends
				// without reporting DISSCONNECTWITHERROR.
				mTcpSocketClient.setFlag(false);
				mTCPSocket.close();
				mTCPSocket = null; //创建了连接对象，在close后不能再重新建立连接，必须重新创建一个连接对象
				jsSocketCallback(DISCONNECTNORMAL,"");
			} catch (IOException e) {
				jsSocketCallback(DISSCONNECTWITHERROR,"");
				e.printStackTrace();
			}	
		}else if(socketType == UDP_UNICAST){
			if(mUdpDatagramSocket == null || !mUdpDatagramSocket.isConnected() && mUdpDatagramSocket.isClosed() ){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}else{
				mUdpDatagramSocket.close();
				mUdpDatagramSocket = null;
				jsSocketCallback(DISCONNECTNORMAL,"");
			}	
		}else if(socketType == UDP_MULTICAST){
			if(mUdpMulticastSocket == null || mUdpMulticastSocket.isClosed()){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}else{
				mUdpMulticastSocket.close(); 
				mUdpMulticastSocket = null;
				jsSocketCallback(DISCONNECTNORMAL,"");
			}
		}else if(socketType == UDP_BROADCAST){
			if(mUdpBroadCastSocket == null || mUdpBroadCastSocket.isClosed()){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}else{
				mUdpBroadCastSocket.close();		
				mUdpBroadCastSocket = null;
				jsSocketCallback(DISCONNECTNORMAL,"");
			}
		}
	}

	
	/**
	 * 发送请求数据
	 */
	@JavascriptFunction
	public void write(String windowName, String[] params) {
		String data = params[0];
		String p1 = params[1];
		Log.d(TAG, "udp write=====================" + socketType);
		// With no kind chosen yet, or after an unknown type, the else branch reports CREATEFAILED.
		if(socketType == TCP){
			if(mTCPSocket == null || !mTCPSocket.isConnected() && mTCPSocket.isClosed() ){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}else{
				// The send runs on its own thread, so a failure comes back later through the
				// callback, not as an exception here.
				mTcpSocketClient.sendData(data);
			}
		}else if(socketType == UDP_UNICAST){
			if(mUdpDatagramSocket != null){
				try {
					mUdpDatagramSocketClient.sendData(data);
				} catch (UnsupportedEncodingException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				} catch (IOException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				}
			}else{
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}		
		}else if(socketType == UDP_MULTICAST){	 
			if(mUdpMulticastSocket == null || mUdpMulticastSocket.isClosed()){
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}else{
				try {
					mUdpMultiCastSocketClient.sendData(data);
				} catch (UnsupportedEncodingException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				} catch (IOException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				}
			}	
		}else if(socketType == UDP_BROADCAST){
			
			if(mUdpBroadCastSocket != null){
				try {
					mUdpDatagramSocketClient.sendData(data);
				} catch (UnsupportedEncodingException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				} catch (IOException e) {
					jsSocketCallback(DISSCONNECTWITHERROR,"");
					e.printStackTrace();
				}
			}else{
				jsSocketCallback(DISSCONNECTWITHERROR,"");
			}
		}else{
			jsSocketCallback(CREATEFAILED,"");
		}		
		
	}
	
	
	/**
	 * Compares after trimming and ignoring case, so type " UDP " with udpMode "Multicast" gives
	 * UDP_MULTICAST. udpMode counts only for udp, and anything unmatched gives ERROR.
	 */
	private void getSocketType(){
		if(mSocketSetData.getType().trim().equalsIgnoreCase("tcp")){
			socketType = TCP;
		}else if(mSocketSetData.getType().trim().equalsIgnoreCase("udp")){
			if(mSocketSetData.getudpMode().trim().equalsIgnoreCase("unicast")){
				socketType = UDP_UNICAST;
			}else if(mSocketSetData.getudpMode().trim().equalsIgnoreCase("multicast")){
				socketType = UDP_MULTICAST;
			}else if(mSocketSetData.getudpMode().trim().equalsIgnoreCase("broadcast")){
				socketType = UDP_BROADCAST;
			}else{
				socketType = ERROR;
			}
		}else{
			socketType = ERROR; 
		}
		
	}
}
