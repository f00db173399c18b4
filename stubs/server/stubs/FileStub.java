// Stand-in for the file server of downloads and module updates (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the file server that the app's downloads and module updates fetch from: serves
 * the files of one folder (root()) under /files/ of StubServer, honouring a Range header
 * "bytes=first-[last]" with 206 so that a download can resume.
 */
public class FileStub implements HttpHandler {
	public static final String PATH = "/files/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static File sRoot;

	/** The folder served, a new temporary folder. */
	public static synchronized File root() throws IOException {
		if (sRoot == null) {
			sRoot = Files.createTempDirectory("stub-files").toFile();
		}
		return sRoot;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		File file = new File(root(), name);
		if (!file.isFile()) {
			StubServer.reply(exchange, 404, "not found");
			return;
		}
		long length = file.length();
		long first = 0;
		long last = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		boolean partial = m != null && m.matches();
		if (partial) {
			first = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				last = Math.min(last, Long.parseLong(m.group(2)));
			}
			if (first >= length || first > last) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = last - first + 1;
		exchange.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
		OutputStream out = exchange.getResponseBody();
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(first);
			byte[] buffer = new byte[8192];
			while (count > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				count -= n;
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
