/*
 * Drives the Downloader plugin as a page would: createDownload returns a script object whose id is
 * parsed out, and each action on it is sent as downloadCall with that id. Downloads run against
 * the stub server or a local HttpServer that sends half a body and then blocks on a latch, so a
 * task can be held mid-transfer. Listener callbacks reach the page as scripts posted to the main
 * looper; pump runs it task by task and records every new script, since the last one alone would
 * hide earlier states. Each test with a held server releases the latch and stops the server in
 * finally.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;
import com.jaltatia.mobile.hybridframework.framework.Manager.ResManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FileStub;
import stubs.StubServer;

/**
 * Plays the page of the downloader: the download object is the text createDownload returns; its
 * functions send downloadCall(action, id, ...). Listener calls are read as the page gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * Ten bytes served by slowServer; the first five go out before the hold, so a temp file of
	 * length 5 marks the midpoint.
	 */
	private static final byte[] BYTES = "0123456789".getBytes();
	private PageBridge page;
	/**
	 * Scripts seen by the page since the last clear, in order.
	 */
	private final List<String> scripts = new ArrayList<String>();
	private String lastScript;

	/** createDownload, listeners, start to finish over HTTP, enumerate, clear, remove, startAll. */
	@Test
	public void downloadsWithListenersAndLists() throws Exception {
		page = new PageBridge();
		byte[] data = new byte[50000];
		// A fixed seed gives the same 50000 bytes on every run.
		new java.util.Random(1).nextBytes(data);
		File served = new File(FileStub.root(), "a.bin");
		Files.write(served.toPath(), data);
		String a = id(create(StubServer.BASE_URL + "/files/a.bin", "res://cache/dl/a.bin"));
		// Never started; it stays in state 0 for the enumerate and clear checks.
		String b = id(create(StubServer.BASE_URL + "/files/none.bin", "res://cache/dl/b.bin"));
		call("addEventListener", a, "onState");
		call("addCompletedListener", a, "onDone");
		call("start", a);
		await("onDone(");
		File file = new File(ResManager.getInstance().getPath("res://cache/dl/a.bin"));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// Running is 1 and complete is 4; onDone receives state 4 as well.
		assertEquals(Arrays.asList("onState", "1", "onState", "4", "onDone", "4"), states());

		assertEquals(1, count(page.exec(Downloader.class, "enumerate", "4")));
		assertEquals(1, count(page.exec(Downloader.class, "enumerate", "0")));
		// A state filters the list and -1 takes all: a is complete, b is still created, so 1, 1
		// and 2.
		assertEquals(2, count(page.exec(Downloader.class, "enumerate", "-1")));
		// Clearing state 0 drops b, leaving only a.
		assertEquals("清除成功", page.exec(Downloader.class, "clear", "0"));
		assertEquals(1, count(page.exec(Downloader.class, "enumerate", "-1")));
		// An unknown id is sent without checking; startAll then finds nothing to start, since a is
		// complete.
		call("start", "999");
		assertEquals("没有可以开始的任务", page.exec(Downloader.class, "startAll"));
		// b was cleared, so remove reports it does not exist.
		assertEquals("移除对象不存在", page.exec(Downloader.class, "remove", b));
		assertEquals(1, count(page.exec(Downloader.class, "enumerate", "-1")));
		assertEquals("移除成功", page.exec(Downloader.class, "remove", a));
		// With no task left enumerate returns null.
		assertEquals(null, page.exec(Downloader.class, "enumerate", "-1"));
		served.delete();
	}

	/** Three run at a time and the rest wait; the 101st task fails; a failed one frees its place. */
	@Test
	public void queueRunsThreeAndHoldsAHundred() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = slowServer(release);
		try {
			page = new PageBridge();
			final Downloader downloader = page.plugin(Downloader.class);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow?";
			// Each started task blocks in slowServer, so three keep downloading and the rest
			// queue.
			for (int i = 0; i < 100; i++) {
				call("start", id(create(url + i, "res://cache/q/" + i)));
			}
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Starting is asynchronous, so the counts are polled until they settle at 3
					// and 97.
					return downloader.getDownloadingHandlerCount() == 3 && downloader.getQueueHandlerCount() == 97;
				}
			});
			String last = id(create(url + 100, "res://cache/q/100"));
			call("addEventListener", last, "onState");
			call("start", last);
			await("onState(");
			// The 101st task is refused, and its first listener call carries state 5.
			assertEquals(Arrays.asList("onState", "5"), states().subList(0, 2));

			String missing = id(create(StubServer.BASE_URL + "/files/missing.bin", "res://cache/q/m"));
			call("addEventListener", missing, "onState");
			page.exec(Downloader.class, "clear", "1");
			// After clearing state 1 no handler is left, so the next task has free places.
			assertEquals(0, downloader.getTotalHandlerCount());
			call("start", missing);
			// Start's callbacks only run inside pump, so clearing here loses none of them.
			scripts.clear();
			await("onState(");
			// The missing file fails with state 5, and the total then drops back to 0: a failed
			// task frees its place.
			await("state : 5");
			Start.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return downloader.getTotalHandlerCount() == 0;
				}
			});
		} finally {
			// Released before stop so handler threads blocked on the latch return.
			release.countDown();
			server.stop(0);
		}
	}

	/** pause keeps the bytes, resume asks for the rest (Range) and ends complete; abort deletes. */
	@Test
	public void pauseResumeAndAbort() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = slowServer(release);
		try {
			page = new PageBridge();
			Downloader downloader = page.plugin(Downloader.class);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow?";
			final File file = new File(ResManager.getInstance().getPath("res://cache/p.bin"));
			String d = id(create(url + "p", "res://cache/p.bin"));
			call("addEventListener", d, "onState");
			call("start", d);
			// Pausing only once five bytes are in the temp file puts it mid-transfer.
			awaitHalf(new File(file.getPath() + ".tmp"));
			call("pause", d);
			await("state : 2");
			assertEquals(1, downloader.getPausingHandlerCount());
			call("resume", d);
			// Resume sends Range bytes=5-, the server answers 206 with the last five bytes, and
			// the file equals BYTES only if the kept five were appended to.
			await("state : 4");
			assertArrayEquals(BYTES, Files.readAllBytes(file.toPath()));
			// Pause reports 2, resume goes back to 1, completion 4.
			assertEquals(Arrays.asList("onState", "1", "onState", "2", "onState", "1", "onState", "4"), states());

			final File aborted = new File(ResManager.getInstance().getPath("res://cache/x.bin"));
			String x = id(create(url + "x", "res://cache/x.bin"));
			call("addEventListener", x, "onState");
			call("start", x);
			awaitHalf(new File(aborted.getPath() + ".tmp"));
			scripts.clear();
			call("abort", x);
			await("onState(");
			// Abort reports 3, deletes the temp file and leaves no handler.
			assertEquals(Arrays.asList("onState", "3"), states());
			assertFalse(new File(aborted.getPath() + ".tmp").exists());
			assertEquals(0, downloader.getTotalHandlerCount());
		} finally {
			release.countDown();
			server.stop(0);
		}
	}

	/**
	 * Sends the first half of BYTES, then holds the connection until release; a Range request for
	 * the rest gets it with 206.
	 */
	private static HttpServer slowServer(final CountDownLatch release) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					String range = exchange.getRequestHeaders().getFirst("Range");
					OutputStream out = exchange.getResponseBody();
					// Only this exact header gets the partial answer; any other request declares
					// the full length but sends five bytes, then blocks.
					if ("bytes=5-".equals(range)) {
						exchange.sendResponseHeaders(206, 5);
						out.write(BYTES, 5, 5);
					} else {
						exchange.sendResponseHeaders(200, BYTES.length);
						out.write(BYTES, 0, 5);
						out.flush();
						release.await();
					}
					out.close();
				} catch (Exception e) {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	private String create(String url, String path) {
		String download = page.exec(Downloader.class, "createDownload", url, "{\"filePath\":\"" + path + "\"}");
		// Every new download object starts in state 0.
		assertTrue(download, download.contains("state : 0"));
		return download;
	}

	private static String id(String download) {
		Matcher m = Pattern.compile(" id : (\\d+)").matcher(download);
		assertTrue(m.find());
		return m.group(1);
	}

	private static int count(String list) {
		// The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// objects: two objects give three pieces, so 2.
		return list.split(" id : ", -1).length - 1;
	}

	/** What a download object's function sends: downloadCall(action, id[, listener]). */
	private void call(String action, String id, String... rest) {
		List<String> args = new ArrayList<String>(Arrays.asList(action, id));
		args.addAll(Arrays.asList(rest));
		page.exec(Downloader.class, "downloadCall", args.toArray(new String[0]));
	}

	private void awaitHalf(final File temp) throws Exception {
		pump(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return temp.length() == 5;
			}
		});
	}

	private void await(final String text) throws Exception {
		pump(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !scripts.isEmpty() && scripts.get(scripts.size() - 1).contains(text);
			}
		});
	}

	/** Runs the main looper task by task, keeping each script evaluated in the page, until done holds. */
	private void pump(Callable<Boolean> done) throws Exception {
		// Ten-second bound on the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out; page got " + scripts, System.currentTimeMillis() < end);
			// When idle, sleep briefly so download threads can post more work.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			String js = shadowOf(page.view).getLastEvaluatedJavascript();
			// A script is recorded only when the last evaluated one changes after a task, compared
			// by reference.
			if (js != lastScript) {
				scripts.add(lastScript = js);
			}
		}
	}

	/** Function and state of each listener call kept so far. */
	private List<String> states() {
		List<String> list = new ArrayList<String>();
		for (String js : scripts) {
			// Takes the listener name at the start and the one-digit state, so "onState({... state
			// : 4" gives onState and 4.
			Matcher m = Pattern.compile("^(on\\w+)\\(\\{.* state : (\\d)").matcher(js);
			if (m.find()) {
				list.add(m.group(1));
				list.add(m.group(2));
			}
		}
		return list;
	}
}
