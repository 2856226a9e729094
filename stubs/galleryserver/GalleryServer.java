/*
 * Stand-in for the gallery server behind the category URLs. It serves a folder whose paths mirror
 * the URLs (diy/ver2/<category>/<quality>/gallery/<n>.jpg) and answers for any host name, so the
 * app reaches it through the JVM proxy setting. Every answer is computed from the folder:
 *   <category>/<quality>/filecount.php      number of images in <category>/<quality>/gallery/
 *   <category>/category_timestamp.txt       last change of the category's files, in ms
 *   .../gallery/hash.php?name=<n>           MD5 of .../gallery/<n>.jpg, in hex
 *   POST .../upload.php?name=<file>         stores the body as uploads/<file>
 *   anything else                           the file at that path
 * Run: java stubs/galleryserver/GalleryServer.java <folder> <port>
 */
package galleryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

public class GalleryServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Gallery server on port " + server.getAddress().getPort() + " serving " + args[0]);
	}

	/** Starts serving root on port (0 takes a free one); stop the returned server when done. */
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(root, exchange);
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static void handle(File root, HttpExchange exchange) throws Exception {
		URI uri = exchange.getRequestURI();
		File file = new File(root, uri.getPath());
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		String name = query.startsWith("name=") ? new File(query.substring(5)).getName() : "";
		File dir = file.getParentFile();

		if (file.getName().equals("upload.php") && exchange.getRequestMethod().equals("POST")) {
			File uploads = new File(root, "uploads");
			uploads.mkdirs();
			File part = File.createTempFile("upload", ".part", root);
			try (InputStream in = exchange.getRequestBody()) {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Moved in whole, so uploads/ never shows a file that is still being written.
			Files.move(part.toPath(), new File(uploads, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
		} else if (file.getName().equals("filecount.php")) {
			String[] images = new File(dir, "gallery").list((d, n) -> n.endsWith(".jpg"));
			sendText(exchange, String.valueOf(images == null ? 0 : images.length));
		} else if (file.getName().equals("category_timestamp.txt")) {
			sendText(exchange, String.valueOf(lastChange(dir)));
		} else if (file.getName().equals("hash.php")) {
			File image = new File(dir, name + ".jpg");
			if (!image.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(image.toPath()))) {
				hex.append(String.format("%02x", b));
			}
			sendText(exchange, hex.toString());
		} else if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static long lastChange(File f) {
		long last = f.lastModified();
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				last = Math.max(last, lastChange(child));
			}
		}
		return last;
	}

	private static void sendText(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
