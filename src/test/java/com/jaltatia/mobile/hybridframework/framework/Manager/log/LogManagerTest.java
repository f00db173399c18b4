/*
 * Drives LogManager through a PageBridge and checks both where its lines go and how it holds its
 * datagram socket. The first test logs one unique id at three levels, polls the stub server's
 * shared list of received lines until all three have arrived, and then reads the logcat entries
 * Robolectric captured. The second test blanks the log server and compares the socket field before
 * and after a later call.
 */
package com.jaltatia.mobile.hybridframework.framework.Manager.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.Manager.PageBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	/** log.i/w/e: each line reaches logcat and, as one datagram, the log server of application.xml. */
	@Test
	public void linesReachLogcatAndLogServer() throws Exception {
		PageBridge page = new PageBridge();
		// The nanoTime suffix keeps this test's lines apart from lines that earlier tests left in
		// the shared StubServer list, because sent matches on the id that ends each line.
		final String id = "line-" + System.nanoTime();
		page.exec(LogManager.class, "i", id);
		page.exec(LogManager.class, "w", id);
		page.exec(LogManager.class, "e", id);

		Start.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Lines reach the stub server some time after exec returns, so the test polls
				// until all three are there instead of reading once.
				return sent(id).size() == 3;
			}
		});
		List<String> lines = sent(id);
		// Datagrams may arrive in any order, so the lines are sorted; the prefixes "[e]", "[i]"
		// and "[w]" then sort into one fixed order.
		Collections.sort(lines);
		assertEquals(Arrays.asList("[e]" + id, "[i]" + id, "[w]" + id), lines);
		List<Integer> levels = new ArrayList<Integer>();
		// Unlike the datagrams, logcat entries are checked in call order: INFO, WARN, ERROR.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogManager.TAG)) {
			if (item.msg.equals(id)) {
				levels.add(item.type);
			}
		}
		assertEquals(Arrays.asList(Log.INFO, Log.WARN, Log.ERROR), levels);
	}

	/** With no log server set, the one socket serves every line; none is opened and left per call. */
	@Test
	public void emptyServerKeepsOneSocket() throws Exception {
		PageBridge page = new PageBridge();
		page.app.getRDCloudAppInfo().logServer = "";
		LogManager log = page.plugin(LogManager.class);
		page.exec(LogManager.class, "i", "a");
		// The socket is read by reflection from a private field; assertSame then shows the second
		// call reused the same object.
		Object socket = ReflectionHelpers.getField(log, "mDatagramSocket");
		page.exec(LogManager.class, "i", "b");
		assertSame(socket, ReflectionHelpers.getField(log, "mDatagramSocket"));
	}

	private static List<String> sent(String id) {
		List<String> lines = new ArrayList<String>();
		// The stub server adds to this list while the test reads it, so iteration holds the list's
		// own monitor.
		synchronized (StubServer.LOG_LINES) {
			for (String line : StubServer.LOG_LINES) {
				if (line.endsWith(id)) {
					lines.add(line);
				}
			}
		}
		return lines;
	}
}
