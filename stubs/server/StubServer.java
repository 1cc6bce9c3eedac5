// A stand-in for the app's server (the real one can't be had): a small HTTP server on 127.0.0.1,
// built on the JDK's com.sun.net.httpserver. It routes by path only, so the app may send each URL
// with any host: ".svc"/".au" calls go to Services by their last two path segments
// (Module/Action) and answer JSON (the memory aids XML), everything else is a file that Services makes or finds under the data folder.
// Start: java -cp target/stubs server.StubServer <port, 0 = any free port> [data folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	private final HttpServer http;
	private final Services services;

	private StubServer(HttpServer http, Services services) {
		this.http = http;
		this.services = services;
	}

	/** Starts the server on 127.0.0.1 at the given port (0 = any free port), serving dataDir. */
	public static StubServer start(int port, File dataDir) throws IOException {
		Services services = new Services(dataDir);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer server = new StubServer(http, services);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL of the server, e.g. http://127.0.0.1:8080 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			Map<String, String> params = new HashMap<>();
			parseForm(query, params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded")))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			if (path.endsWith(".svc") || path.endsWith(".au")) {
				String[] parts = path.split("/");
				String action = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : path;
				action = action.substring(0, action.lastIndexOf('.'));
				Object reply = services.call(action, params, base);
				if (reply == null)
					send(exchange, 404, "application/json", Json.write(Services.fail("unknown service " + action)).getBytes(StandardCharsets.UTF_8));
				else if (reply instanceof String)
					send(exchange, 200, "text/xml; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file = services.file(path, params, base);
			if (file == null)
				send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 200, contentType(path), file);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", Json.write(Services.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String contentType(String path) {
		if (path.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (path.endsWith(".json"))
			return "application/json; charset=utf-8";
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		if (path.endsWith(".mp3"))
			return "audio/mpeg";
		if (path.endsWith(".zip"))
			return "application/zip";
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		StubServer server = start(port, data);
		System.out.println("Stand-in server on " + server.getUrl() + " (data " + data + ")");
	}
}
