/*
 * Server replacement: a small working stand-in for the app's web service on this machine
 * (http://localhost:18080/). It answers the methods the app posts to (R.string.ws_*) from real,
 * in-memory state seeded from seed.json, serves the image and file URLs, and queues push
 * messages per device token for the start to deliver to GCMIntentService.
 * Run on its own: java -cp target/test-classes:<gson jar> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

	public static final int PORT = 18080;

	/** One posted request: its service prefix, method, form fields and uploaded files. */
	public static class Req {
		public String service;
		public String method;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int i(String name) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** A server method; the answer is a String sent as is, or an object sent as JSON. */
	public interface Method {
		Object handle(Req r) throws Exception;
	}

	public final Gson gson = new Gson();
	public final JsonObject seed;
	public Accounts accounts;
	public Offers offers;
	public Files downloads;
	public Social social;
	public Emergency emergency;
	final Map<String, Method> methods = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Deque<String>> pushes = new HashMap<>();
	final List<String> log = new ArrayList<>();
	private HttpServer http;

	public StubServer() {
		seed = gson.fromJson(resource("seed.json"), JsonObject.class);
		Accounts.register(this);
		Offers.register(this);
		Files.register(this);
		Social.register(this);
		Emergency.register(this);
	}

	public void on(String method, Method m) {
		methods.put(method, m);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newFixedThreadPool(4));
		s.http.start();
		return s;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Server replacement on http://localhost:" + port + "/");
	}

	// ---- pushes ----

	/** Queues a push message (the JSON string GCMIntentService reads from "message") for a user's devices. */
	public synchronized void push(int userId, Object message) {
		String json = message instanceof String ? (String) message : gson.toJson(message);
		for (String token : accounts.tokensOf(userId)) {
			pushes.computeIfAbsent(token, k -> new ArrayDeque<>()).add(json);
		}
	}

	/** Takes the pushes queued for a device token. */
	public synchronized List<String> takePushes(String token) {
		Deque<String> q = pushes.remove(token);
		return q == null ? new ArrayList<>() : new ArrayList<>(q);
	}

	public synchronized List<String> requestLog() {
		return new ArrayList<>(log);
	}

	// ---- HTTP ----

	void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.substring(1).split("/", 2);
			if (parts[0].equals("images") || parts[0].equals("files")) {
				byte[] body = parts[0].equals("images") ? image(parts.length > 1 ? parts[1] : "") : files.get(parts.length > 1 ? parts[1] : "");
				send(ex, body == null ? 404 : 200, parts[0].equals("images") ? "image/png" : "application/octet-stream",
						body == null ? new byte[0] : body);
				return;
			}
			if (parts[0].equals("links") && parts.length == 2 && parts[1].startsWith("promolink/")) {
				// a promo's link: the page the promo names (links/promolink/ID/USER)
				String link = social.promoLinks.get(Integer.valueOf(parts[1].split("/")[1]));
				if (link != null) {
					ex.getResponseHeaders().set("Location", link.contains("://") ? link : "http://" + link);
				}
				send(ex, link == null ? 404 : 302, "text/plain", new byte[0]);
				return;
			}
			if (parts.length == 2 && parts[0].equals("panels")) {
				String html = "<html><body><h1>Zoom Cyprus</h1><p>" + parts[1].replace('/', ' ') + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.service = parts[0];
			r.method = parts.length > 1 ? parts[1] : "";
			parseQuery(ex.getRequestURI().getRawQuery(), r.params);
			readBody(ex, r);
			Method m = methods.get(r.method);
			synchronized (this) {
				log.add(r.method);
			}
			if (m == null) {
				send(ex, 404, "text/plain", ("no method " + r.method).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (r.params.containsKey("hash1") && !Crypto.hash2(r.p("hash1")).equals(r.p("hash2"))) {
				send(ex, 403, "text/plain", "bad hash".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer;
			synchronized (methods) {
				answer = m.handle(r);
			}
			String out = answer instanceof String ? (String) answer : gson.toJson(answer);
			send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static void readBody(HttpExchange ex, Req r) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
			parseMultipart(body, boundary, r);
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			String name = attr(head, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(head, "filename") != null) {
				r.files.put(name, bytes);
				r.params.put(name, attr(head, "filename"));
			} else {
				r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	// ---- images: uploaded ones, else a plain placeholder of one colour per name ----

	public void putImage(String path, byte[] png) {
		images.put(path, png);
	}

	public void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	byte[] image(String path) {
		byte[] b = images.get(path);
		return b != null ? b : placeholderPng(path.hashCode());
	}

	static byte[] placeholderPng(int seed) {
		int size = 64;
		byte[] raw = new byte[size * (1 + size * 3)];
		byte r = (byte) (80 + (seed & 0x7f)), g = (byte) (80 + ((seed >> 8) & 0x7f)), b = (byte) (80 + ((seed >> 16) & 0x7f));
		for (int y = 0, o = 0; y < size; y++) {
			raw[o++] = 0;
			for (int x = 0; x < size; x++) {
				raw[o++] = r;
				raw[o++] = g;
				raw[o++] = b;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else if (v instanceof com.google.gson.JsonElement) {
				o.add((String) kv[i], (com.google.gson.JsonElement) v);
			} else {
				o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
			}
		}
		return o;
	}

	static java.io.Reader resource(String name) {
		return new InputStreamReader(StubServer.class.getResourceAsStream(name), StandardCharsets.UTF_8);
	}
}
