/*
 * Tests SocketManager's TCP and UDP sockets from a page, and TcpSocketClient directly, against
 * servers the tests open on loopback. The page tests give createSocket a JSON config and a
 * callback name, then follow the state codes the page receives as onState(code, info): 101 on
 * create, 102 on connect, 103 with received data, 202 when the connect fails and 204 on close. The
 * last test shows the client reporting 203 when the connection is reset. Port 0 gives each server
 * a free port, so runs do not clash.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.socketmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every server here is opened by the test itself on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** TCP: create, connect, receive (escaped into the callback), write, close. */
	@Test
	public void tcpCreateReceiveWriteClose() throws Exception {
		PageBridge page = new PageBridge();
		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		// Bounds accept and reads, so a client that misbehaves fails the test after ten seconds
		// instead of hanging it.
		server.setSoTimeout(10000);
		try {
			page.exec(SocketManager.class, "createSocket",
					"{\"type\":\"tcp\",\"host\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort() + "\"}", "onState");
			// read before the looper runs, where CONNECTSUCCEED may already wait
			assertEquals("onState('101','sucess');", shadowOf(page.view).getLastEvaluatedJavascript());
			// The server's backlog of one holds the client's connect attempt until it is accepted
			// here, after 101 has been read.
			Socket peer = server.accept();
			peer.setSoTimeout(10000);
			page.awaitJs("onState('102','');");

			OutputStream out = peer.getOutputStream();
			out.write("it's <ok>".getBytes(StandardCharsets.UTF_8));
			out.flush();
			page.awaitJs("onState('103','it\\'s \\u003cok\\u003e');");

			page.exec(SocketManager.class, "write", "hello", "");
			byte[] buf = new byte[5];
			InputStream in = peer.getInputStream();
			// read may return fewer bytes than asked for, so the loop runs until all five bytes of
			// "hello" have arrived.
			for (int n = 0; n < buf.length;) {
				n += in.read(buf, n, buf.length - n);
			}
			assertEquals("hello", new String(buf, StandardCharsets.UTF_8));

			page.exec(SocketManager.class, "closeSocket");
			assertEquals("onState('204','');", page.js());
			peer.close();
		} finally {
			server.close();
		}
	}

	/** UDP unicast: create on a local port, write to the server, receive its answer, close. */
	@Test
	public void udpUnicastWriteReceiveClose() throws Exception {
		PageBridge page = new PageBridge();
		DatagramSocket server = new DatagramSocket(0, LOOPBACK);
		server.setSoTimeout(10000);
		// Binds and closes a probe socket to learn a free local port for the client;
		// packet.getPort later shows that the client used it.
		DatagramSocket probe = new DatagramSocket(0, LOOPBACK);
		int localPort = probe.getLocalPort();
		probe.close();
		try {
			page.exec(SocketManager.class, "createSocket", "{\"type\":\"udp\",\"udpMode\":\"unicast\",\"host\":\"127.0.0.1\",\"port\":\""
					+ server.getLocalPort() + "\",\"localPort\":\"" + localPort + "\"}", "onState");
			// For UDP, the 101 state carries empty info.
			assertEquals("onState('101','');", page.js());

			page.exec(SocketManager.class, "write", "ping", "");
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			server.receive(packet);
			assertEquals("ping", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			assertEquals(localPort, packet.getPort());

			byte[] pong = "pong".getBytes(StandardCharsets.UTF_8);
			// The answer goes to the sender's address, which is the client's bound local port.
			server.send(new DatagramPacket(pong, pong.length, packet.getSocketAddress()));
			page.awaitJs("onState('103','pong');");

			page.exec(SocketManager.class, "closeSocket");
			assertEquals("onState('204','');", page.js());
		} finally {
			server.close();
		}
	}

	/** A TCP server that refuses the connection gives CONNECTFAILED; the next createSocket makes a new socket. */
	@Test
	public void refusedConnectionFails() throws Exception {
		PageBridge page = new PageBridge();
		// Closing the server right after binding leaves a port where a connect is refused.
		ServerSocket closed = new ServerSocket(0, 1, LOOPBACK);
		int port = closed.getLocalPort();
		closed.close();
		page.exec(SocketManager.class, "createSocket",
				"{\"type\":\"tcp\",\"host\":\"127.0.0.1\",\"port\":\"" + port + "\"}", "onState");
		page.awaitJs("onState('202','');");

		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		try {
			page.exec(SocketManager.class, "createSocket",
					"{\"type\":\"tcp\",\"host\":\"127.0.0.1\",\"port\":\"" + server.getLocalPort() + "\"}", "onState");
			// The second create again reports 101 and then connects, so the failed socket was not
			// reused.
			assertEquals("onState('101','sucess');", shadowOf(page.view).getLastEvaluatedJavascript());
			page.awaitJs("onState('102','');");
			page.exec(SocketManager.class, "closeSocket");
			assertEquals("onState('204','');", page.js());
		} finally {
			server.close();
		}
	}

	/** TCP client: text is read in the set charset; a reset connection gives one 203 and ends the receive thread. */
	@Test
	public void tcpCharsetAndReset() throws Exception {
		// The callback runs on the receive thread while the test thread reads the list, so a
		// thread-safe list is used.
		final List<String> states = new CopyOnWriteArrayList<String>();
		// One-slot array, so the lambda can record which thread delivered the callback.
		final Thread[] receiver = new Thread[1];
		ServerSocket server = new ServerSocket(0, 1, LOOPBACK);
		server.setSoTimeout(10000);
		// A static callback hook, set here to record state plus info without a page.
		TcpSocketClient.setSocketStateCallback((state, info) -> {
			receiver[0] = Thread.currentThread();
			states.add(state + info);
		});
		try {
			// ISO-8859-1 decodes each byte as one char, so the byte 0xE9 sent below arrives as é
			// (U+00E9).
			new TcpSocketClient(new Socket(), server.getLocalSocketAddress(), 10000, "ISO-8859-1", 0).createTcpScoketThread();
			Socket peer = server.accept();
			peer.getOutputStream().write(new byte[] { (byte) 0xE9 });
			// Waits for 102 (connected) and for 103 with the byte.
			Start.waitFor(() -> states.size() == 2);
			// Linger on with a zero timeout makes close send a TCP reset instead of a normal
			// close, which the client must report as 203.
			peer.setSoLinger(true, 0);
			peer.close();
			Start.waitFor(() -> states.size() > 2);
			// The join gives the receive thread time to end; it must exit after the single 203
			// instead of reading on.
			receiver[0].join(10000);
			assertFalse("receive thread still runs", receiver[0].isAlive());
			assertEquals(Arrays.asList("102", "103\u00e9", "203"), states);
		} finally {
			server.close();
		}
	}
}
