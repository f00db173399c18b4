package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

/**
 * The options of createSocket: type (tcp or udp), udpMode (unicast, multicast or broadcast), the
 * remote host and port, the local port, buffer size, timeout and charset.
 */
public class SocketSetData {
	private String type;
	private String udpMode;
	private String host;
	private int port;
	private int localPort;
	private int bufferSize;
	private int timeOut;
	private String charset;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getudpMode() {
		return udpMode;
	}

	public void setudpMode(String udpMode) {
		this.udpMode = udpMode;
	}

	public String gethost() {
		return host;
	}

	public void sethost(String host) {
		this.host = host;
	}

	public int getport() {
		return port;
	}

	public void setport(int port) {
		this.port = port;
	}

	public int getlocalPort() {
		return localPort;
	}

	public void setlocalPort(int localPort) {
		this.localPort = localPort;
	}

	public int getbufferSize() {
		return bufferSize;
	}

	public void setbufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int gettimeOut() {
		return timeOut;
	}

	public void settimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getcharset() {
		return charset;
	}

	public void setcharset(String charset) {
		this.charset = charset;
	}
}
