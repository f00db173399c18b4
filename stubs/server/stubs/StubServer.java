package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the remote servers of the app, listening on this machine only:
 * <ul>
 * <li>HTTP 127.0.0.1:38017/rd, the manifest's rd_statistics_url: the statistics and update
 * server. Each request is a form post whose json field holds reqHeader.reqCode; INTER000016 is the
 * update check (UpdateStub), the others are statistics (StatisticsStub).</li>
 * <li>HTTP 127.0.0.1:38017/files/: the files that downloads and updates fetch (FileStub).</li>
 * <li>UDP 127.0.0.1:40050, logServer:logPort of application.xml: the log server.</li>
 * </ul>
 */
public class StubServer {
	public static final int HTTP_PORT = 38017;
	public static final int LOG_PORT = 40050;
	public static final String BASE_URL = "http://127.0.0.1:" + HTTP_PORT;

	/** every json request that /rd received, oldest first */
	public static final List<JSONObject> REQUESTS = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** every datagram that the log server received, as text */
	public static final List<String> LOG_LINES = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer sHttp;

	public static synchronized void start() throws IOException {
		if (sHttp != null) {
			return;
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		final DatagramSocket log = new DatagramSocket(LOG_PORT, local);
		sHttp = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
		sHttp.createContext("/rd", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					JSONObject request = new JSONObject(formField(readBody(exchange.getRequestBody()), "json"));
					REQUESTS.add(request);
					String reqCode = request.getJSONObject("reqHeader").getString("reqCode");
					answer = "INTER000016".equals(reqCode) ? UpdateStub.answer(request) : StatisticsStub.answer(request);
				} catch (JSONException | NullPointerException e) {
					answer = null;
				}
				reply(exchange, answer == null ? 400 : 200, answer == null ? "bad request" : answer);
			}
		});
		sHttp.createContext("/files/", new FileStub());
		sHttp.start();

		Thread listener = new Thread("stub-log-server") {
			@Override
			public void run() {
				byte[] buffer = new byte[65536];
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						log.receive(packet);
					} catch (IOException e) {
						return;
					}
					LOG_LINES.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** The decoded value of the field of an application/x-www-form-urlencoded body, or null. */
	static String formField(String body, String name) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
