// Stand-in for the app's web hosts: serves a folder over HTTP, reached as the JVM's HTTP proxy.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves files under a root folder on loopback, honouring only open-ended byte ranges (206, or 416
 * past the end) and logging each Range header; useAsProxy makes any host's path map into the
 * folder.
 */
public class FileServer {
	/** Every Range header received, in order. */
	public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	private final File root;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "file-server");
		t.setDaemon(true);
		return t;
	});

	private FileServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Port 0 picks a free port. */
	public static FileServer start(File root, int port) throws IOException {
		return new FileServer(root, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Routes every non-loopback http host through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
	}

	private void handle(HttpExchange ex) throws IOException {
		try (InputStream body = ex.getRequestBody()) {
			body.readAllBytes();
		}
		File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
		// The canonical path must lie strictly inside root, so ".." escapes and the root itself
		// get 404.
		if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long length = file.length();
		long start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			ranges.add(range);
			if (range.startsWith("bytes=") && range.endsWith("-")) {
				start = Long.parseLong(range.substring(6, range.length() - 1).trim());
			}
		}
		ex.getResponseHeaders().set("Content-Disposition",
				"attachment; filename=\"" + file.getName() + "\"");
		if (start >= length && start > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		if (start > 0) {
			ex.getResponseHeaders().set("Content-Range",
					"bytes " + start + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		ex.close();
	}

	/** Args: folder [port]. Serves until killed. */
	public static void main(String[] args) throws IOException {
		FileServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.port());
	}
}
