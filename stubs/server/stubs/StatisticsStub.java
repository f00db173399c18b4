package stubs;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the statistics server behind rd_statistics_url (the requests INTER240000 to
 * INTER240005 of com.jaltatia.mobile.statistics.library.api.Api). StubServer keeps every request
 * it received, with its reqCode, in StubServer.REQUESTS; this class checks that a request carries
 * what the server needs and answers a response header: 00000000 when it does, 10000001 with the
 * reason when it does not.
 */
public class StatisticsStub {
	static final String SUCCESS = "00000000";
	static final String ERROR = "10000001";

	/** The statistics request codes, by their last digit, and the list each one must carry. */
	private static final String CODE_PREFIX = "INTER24000";
	private static final String[] LISTS = { null, "startList", "incrPakageList", "quitList", "accessInfo", "errorInfo" };

	static String answer(JSONObject request) throws JSONException {
		String error = check(request);
		JSONObject header = new JSONObject();
		header.put("rspCode", error == null ? SUCCESS : ERROR);
		header.put("rspDesc", error == null ? "ok" : error);
		return new JSONObject().put("rspHeader", header).put("data", new JSONObject()).toString();
	}

	/** Null when the request is well formed, else what is wrong with it. */
	private static String check(JSONObject request) {
		JSONObject reqHeader = request.optJSONObject("reqHeader");
		JSONObject data = request.optJSONObject("data");
		String reqCode = reqHeader == null ? "" : reqHeader.optString("reqCode");
		int kind = reqCode.startsWith(CODE_PREFIX) && reqCode.length() == CODE_PREFIX.length() + 1
				? reqCode.charAt(CODE_PREFIX.length()) - '0' : -1;
		if (kind < 0 || kind >= LISTS.length) {
			return "unknown reqCode " + reqCode;
		}
		String tokenId = reqHeader.optString("tokenId");
		if (tokenId.isEmpty() || data == null) {
			return "no tokenId or no data";
		}
		if (kind == 0) {
			// first start: the token is made from the app key and the device serial
			JSONObject app = data.optJSONObject("appDetail");
			JSONObject dev = data.optJSONObject("devDetail");
			if (app == null || dev == null || app.optString("appKey").isEmpty() || app.optString("appVersion").isEmpty()) {
				return "no app or device details";
			}
			return token(app.optString("appKey"), dev.optString("deviceSn", "null")).equals(tokenId)
					? null : "tokenId does not match appKey and deviceSn";
		}
		JSONArray list = data.optJSONArray(LISTS[kind]);
		if (list == null || list.length() == 0) {
			return "no " + LISTS[kind];
		}
		return tokenMatches(tokenId, data.optString("appVerDev")) ? null : "tokenId does not match appVerDev";
	}

	/**
	 * Whether appVerDev ("appKey-version-serial", where the key and the serial may hold '-' too)
	 * splits into a key and a serial that make the token.
	 */
	private static boolean tokenMatches(String tokenId, String appVerDev) {
		for (int i = appVerDev.indexOf('-'); i > 0; i = appVerDev.indexOf('-', i + 1)) {
			for (int j = appVerDev.indexOf('-', i + 1); j > 0; j = appVerDev.indexOf('-', j + 1)) {
				if (token(appVerDev.substring(0, i), appVerDev.substring(j + 1)).equals(tokenId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String token(String appKey, String deviceSn) {
		return UUID.nameUUIDFromBytes((appKey + "-" + deviceSn).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
