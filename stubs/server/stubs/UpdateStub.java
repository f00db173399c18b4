// Stand-in for the update check of the update server (see the class comment).
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the update check of the update server (reqCode INTER000016 at rd_statistics_url).
 * The incremental packages it holds are the files "&lt;appid&gt;_&lt;incrementId&gt;.zip" of the
 * folder packages() (the folder "updates" that FileStub serves). For a request with data.appid and
 * data.incrementId it offers the package of that app with the highest incrementId above the
 * request's, or answers that there is no update (no data). A package's description is its zip
 * comment, when it has one.
 */
public class UpdateStub {
	public static final String FOLDER = "updates";
	private static final Pattern PACKAGE = Pattern.compile("(.+)_(\\d+)\\.zip");

	/** The folder of the update packages. */
	public static File packages() throws IOException {
		return new File(FileStub.root(), FOLDER);
	}

	static String answer(JSONObject request) throws JSONException {
		JSONObject data = request.getJSONObject("data");
		String appid = data.getString("appid");
		long current = data.optLong("incrementId", 0);
		String best = null;
		long bestId = current;
		File[] files;
		try {
			files = packages().listFiles();
		} catch (IOException e) {
			files = null;
		}
		for (int i = 0; files != null && i < files.length; i++) {
			Matcher m = PACKAGE.matcher(files[i].getName());
			if (m.matches() && m.group(1).equals(appid) && Long.parseLong(m.group(2)) > bestId) {
				bestId = Long.parseLong(m.group(2));
				best = files[i].getName();
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("rspHeader", new JSONObject().put("rspCode", StatisticsStub.SUCCESS).put("rspDesc", best == null ? "no update" : "update"));
		if (best != null) {
			String desc = "Package " + bestId + " of app " + appid + ", version " + data.optString("version");
			try (ZipFile zip = new ZipFile(new File(packages(), best))) {
				desc = zip.getComment() == null ? desc : zip.getComment();
			} catch (IOException e) {
				// a package that is no zip keeps the plain description
			}
			answer.put("data", new JSONObject()
					.put("incrementId", String.valueOf(bestId))
					.put("url", StubServer.BASE_URL + FileStub.PATH + FOLDER + "/" + best)
					.put("desc", desc)
					.put("goUpOrUpdata", 2));
		}
		return answer.toString();
	}
}
