/*
 * Exposes the JavaScript functions i, w and e under the "log" domain with app scope, each writing
 * its first argument to logcat and also sending it as a UDP datagram to a log server. sendLog
 * reads the server address and port from the app info the first time it is needed, opens one
 * socket shared by all sends, and queues the message bytes. Each queued message then gets its own
 * thread, which polls one entry and sends it. onDestroy closes the shared socket.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.log;

import android.util.Log;

import com.jaltatia.mobile.hybridframework.annotation.JavascriptFunction;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.hybridframework.framework.InternalPluginBase;
import com.jaltatia.mobile.hybridframework.framework.PluginData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogManager extends InternalPluginBase implements Runnable {
    public static final String TAG = "LogManager";
    private String mLogServerIp = null;
    /**
     * Default port, used only until sendLog copies the port from the app info.
     */
    private int mLogServerPort = 40050;
    private DatagramSocket mDatagramSocket = null;
    /** Lines waiting to be sent; each sending thread takes one. */
    private final Queue<byte[]> mData = new ConcurrentLinkedQueue<byte[]>();

    @JavascriptFunction
    public void i(String windowName, String[] param) {
        // Only param[0] is used; the prefix marks the level in the datagram, so "abc" is sent as
        // "[i]abc".
        String msg = param[0];
        sendLog("[i]" + msg);
        // Concatenating with "" turns a null message into the text "null" for logcat.
        Log.i(TAG, "" + msg);
    }

    @JavascriptFunction
    public void w(String windowName, String[] param) {
        String msg = param[0];
        sendLog("[w]" + msg);
        Log.w(TAG, "" + msg);
    }

    @JavascriptFunction
    public void e(String windowName, String[] param) {
        String msg = param[0];
        sendLog("[e]" + msg);
        Log.e(TAG, "" + msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
        }
    }

    /**
     * The address is re-read on every call while it is null or blank, and the socket is created
     * once and then reused. An empty message still triggers this setup but is not queued.
     */
    private void sendLog(String log) {
        // Lazily read the log server from the app info and open the UDP socket
        if (mDatagramSocket == null || mLogServerIp == null
                || "".equals(mLogServerIp.trim())) {
            try {
                mLogServerIp = App.getInstance().getRDCloudAppInfo().logServer
                        .trim();
                mLogServerPort = App.getInstance().getRDCloudAppInfo().logPort;
                if (mDatagramSocket == null) {
                    mDatagramSocket = new DatagramSocket();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if (log == null || log.length() == 0) {
            return;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        mData.add(log.getBytes());
        // One thread per message keeps the caller free of DNS lookup and network I/O.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        try {
            // Takes the head of the queue, which need not be the message that started this thread,
            // since threads can run in any order.
            byte[] data = mData.poll();
            DatagramPacket sendPacket = new DatagramPacket(data, data.length,
                    InetAddress.getByName(mLogServerIp), mLogServerPort);
            mDatagramSocket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    @Override
    public PluginData.Scope getScope() {
        return PluginData.Scope.app;
    }

    @Override
    public void addMethodProp(PluginData data) {
        // Registers the three names so scripts can call them.
        data.addMethod("i");
        data.addMethod("w");
        data.addMethod("e");
    }

    @Override
    public String getDefaultDomain() {
        return "log";
    }

}
