/*
 * These tests launch the App through Start and check the statistics requests recorded in
 * StubServer.REQUESTS, each matched by its reqHeader.reqCode. They cover the first start, page,
 * start, crash, increase and quit requests, their order, a crash kept with its page until a later
 * start, the tokenId built from app key and device serial, and a call to a port with no listener.
 * The helpers requests, indexOf and await scan that shared list; await polls until enough requests
 * of one code have arrived.
 */
package com.jaltatia.mobile.statistics.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jaltatia.mobile.hybridframework.Start;
import com.jaltatia.mobile.hybridframework.framework.App;
import com.jaltatia.mobile.statistics.library.exception.CrashHandler;
import com.jaltatia.mobile.statistics.library.model.res.BaseRes;
import com.jaltatia.mobile.statistics.library.service.DevDetailService;
import com.jaltatia.mobile.statistics.library.service.StoreService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The statistics requests of a running App, as the statistics server receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	/**
	 * The reqCode values the client writes, one per kind of event.
	 */
	private static final String FIRST_START = "INTER240000", START = "INTER240001", INCREASE = "INTER240002",
			QUIT = "INTER240003", PAGE = "INTER240004", CRASH = "INTER240005";

	/** A server that has received nothing; Start gives each test a new process. */
	@Before
	public void newServerLog() {
		// REQUESTS is static, so it is emptied before each test to make the counts start at zero.
		StubServer.REQUESTS.clear();
	}

	@Test
	public void startsPagesIncreaseCrashAndQuitReachServer() throws Exception {
		App app = Start.launch();
		// Launching sends a first start carrying devDetail and a PAGE request for the root page.
		JSONObject first = await(FIRST_START, 1);
		assertEquals("root", await(PAGE, 1).getJSONObject("data").getJSONArray("accessInfo").getJSONObject(0)
				.getString("appAccessUrl"));
		assertNotNull(first.getJSONObject("data").getJSONObject("devDetail"));
		// Passing true as the default means a missing value would fail; the first start must have
		// stored false.
		assertFalse(StoreService.getInstance(app).getBoolean(Api.KEY_IS_FIRST_START, true));

		// The crash is handed straight to the handler. The next start then sends START before
		// CRASH, as their positions in REQUESTS show.
		CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		app.startStatistics("root");
		assertTrue(indexOf(await(START, 1)) < indexOf(await(CRASH, 1)));
		app.increate();
		await(INCREASE, 1);
		// Destroying the activity sends QUIT.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(app);
		await(QUIT, 1);
		// Only one first start is sent even though the app has started again.
		assertEquals(1, requests(FIRST_START).size());
	}

	@Test
	public void crashIsKeptWithItsPageAndSentOnlyByALaterStart() throws Exception {
		App app = Start.launch();
		await(FIRST_START, 1);
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// This handler is set before CrashHandler.init so that init finds it as the handler to
		// pass crashes on to. assertSame then shows the very same exception object arrived there.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			CrashHandler.getInstance().init(app);
			// The crash is recorded after startPage("detail"), so it is kept with the detail page.
			app.startPage("detail");
			IllegalStateException boom = new IllegalStateException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, handedOn.get(0));
		} finally {
			// as a new process has it: no handler before the CrashHandler
			Thread.setDefaultUncaughtExceptionHandler(null);
			// Running init again with no default handler leaves CrashHandler with nothing to pass
			// crashes on to.
			CrashHandler.getInstance().init(app);
		}

		// a first start sends details only; the crash stays kept
		Api.getInstance(app).setFirstStart(true);
		app.startStatistics("root");
		await(FIRST_START, 2);
		// Only this ordinary start sends the kept crash, tagged with appAccessUrl detail and an
		// errorDec containing "boom".
		app.startStatistics("root");
		JSONObject error = await(CRASH, 1).getJSONObject("data").getJSONArray("errorInfo").getJSONObject(0);
		assertEquals("detail", error.getString("appAccessUrl"));
		assertTrue(error.getString("errorDec").contains("boom"));

		// nothing kept, nothing sent: the increase queued after the start arrives after any crash
		app.startStatistics("root");
		app.increate();
		await(INCREASE, 1);
		assertEquals(2, requests(START).size());
		assertEquals(1, requests(CRASH).size());
	}

	@Test
	public void tokenComesFromAppKeyAndSerialAndFollowsTheKey() throws Exception {
		App app = Start.launch();
		JSONObject page = await(PAGE, 1);
		// These are the key from the string resource, the version name from package info and the
		// serial from DevDetailService.
		String key = app.getString(com.jaltatia.mobile.hybridframework.R.string.rd_staistics_app_key);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		String serial = DevDetailService.getInstance(app).getDevice().getDeviceSn();
		// tokenId is the name-based UUID of "key-serial", and appVerDev joins key, version and
		// serial with dashes.
		assertEquals(token(key + "-" + serial), page.getJSONObject("reqHeader").getString("tokenId"));
		assertEquals(key + "-" + version + "-" + serial, page.getJSONObject("data").getString("appVerDev"));

		// After setAppKey, the next request's token comes from "other-serial", and the same value
		// is stored under KEY_TOKEN_ID.
		Api.getInstance(app).setAppKey("other");
		app.increate();
		assertEquals(token("other-" + serial), await(INCREASE, 1).getJSONObject("reqHeader").getString("tokenId"));
		assertEquals(token("other-" + serial), StoreService.getInstance(app).getString(Api.KEY_TOKEN_ID));
	}

	@Test
	public void unreachableServerGivesCallbackAnEmptyAnswer() throws Exception {
		App app = Start.launch();
		List<Object> answers = new ArrayList<Object>();
		Api api = Api.getInstance(app);
		api.setCallback(answers::add);
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		api.increate("http://127.0.0.1:" + closedPort + "/rd");
		api.increate(Constants.BASE_URL);
		// The two answers are expected in call order: the failed one first, then the one from
		// BASE_URL.
		Start.waitFor(() -> answers.size() == 2);

		BaseRes lost = (BaseRes) answers.get(0);
		// A failed call still gives a BaseRes with data but no rspHeader, and the activity keeps
		// running.
		assertNotNull(lost.getData());
		assertNull(lost.getRspHeader());
		// A reply from BASE_URL carries rspCode "00000000".
		assertEquals("00000000", ((BaseRes) answers.get(1)).getRspHeader().getRspCode());
		assertFalse(app.isFinishing());
	}

	private static String token(String keyAndSerial) {
		// This is UUID.nameUUIDFromBytes, a type 3 UUID from the MD5 of the UTF-8 bytes, so the
		// same key and serial always give the same token.
		return UUID.nameUUIDFromBytes(keyAndSerial.getBytes(StandardCharsets.UTF_8)).toString();
	}

	private static List<JSONObject> requests(String reqCode) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// The list is locked while it is scanned, and matches are copied out in arrival order.
		synchronized (StubServer.REQUESTS) {
			for (JSONObject request : StubServer.REQUESTS) {
				if (reqCode.equals(request.getJSONObject("reqHeader").getString("reqCode"))) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private static int indexOf(JSONObject request) {
		// Returns the position in arrival order, or -1 if the request is not in the list.
		return StubServer.REQUESTS.indexOf(request);
	}

	/** Waits until the server has received count requests of the code and returns the last. */
	private static JSONObject await(String reqCode, int count) throws Exception {
		// This polls until at least count requests of the code have arrived and returns the
		// count-th. For example, await(FIRST_START, 2) returns the second such request even if a
		// third has come.
		Start.waitFor(() -> requests(reqCode).size() >= count);
		List<JSONObject> found = requests(reqCode);
		return found.get(count - 1);
	}
}
