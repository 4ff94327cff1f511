// Stand-in for the shop's backend server (Constant.url, and the image server of Constant.updateimage):
// a small in-memory HTTP server that tests, Launch and the README command run on this machine.
package com.calvobex.jmsht.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each request by its path to a handler registered by an area class (XxxEndpoints.register).
 * A handler returns a JsonObject (sent framed as [{...}], the form the app strips), a String (sent as it is)
 * or a ShopServer.Raw (bytes with a content type); null means 404.
 */
public final class ShopServer {
	public interface Handler {
		Object handle(Req q) throws Exception;
	}

	/** Thrown by Req.sigen() when the sigen is missing or unknown; answered with status 10007. */
	static final class Refused extends Exception {
	}

	/** A reply sent as bytes. */
	public static final class Raw {
		final String type;
		final byte[] bytes;

		public Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	final ShopState state = new ShopState();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> prefixes = new HashMap<>();
	private HttpServer http;

	public static ShopServer start(int port) throws Exception {
		ShopServer s = new ShopServer();
		UserEndpoints.register(s);
		FileEndpoints.register(s);
		HomeEndpoints.register(s);
		BrowseEndpoints.register(s);
		CbdEndpoints.register(s);
		AccountEndpoints.register(s);
		OrderEndpoints.register(s);
		CardPayEndpoints.register(s);
		AddressEndpoints.register(s);
		CardEndpoints.register(s);
		MyOrderEndpoints.register(s);
		PointsEndpoints.register(s);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("shop stand-in on http://127.0.0.1:" + s.port());
	}

	/** Registers a handler for one path, e.g. "/Login_mob.shtml". */
	public void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** Registers a handler for every path under a prefix, e.g. "/files/". */
	public void under(String prefix, Handler h) {
		prefixes.put(prefix, h);
	}

	public ShopState state() {
		return state;
	}

	/** {"status":"10000","message":message} */
	public static JsonObject ok(String message) {
		return status("10000", message);
	}

	public static JsonObject status(String status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	/** The framing every caller strips: one character each side of the object. */
	public static String frame(JsonObject o) {
		return "[" + o + "]";
	}

	private void serve(HttpExchange ex) {
		try {
			Req q = new Req(ex);
			Handler h = routes.get(q.path);
			for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
				if (h == null && q.path.startsWith(e.getKey())) {
					h = e.getValue();
				}
			}
			Object reply;
			try {
				synchronized (state) {
					reply = h == null ? null : h.handle(q);
				}
			} catch (Refused r) {
				reply = status("10007", "验签值不匹配");
			}
			if (reply == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("no such path: " + q.path).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof Raw) {
				send(ex, 200, ((Raw) reply).type, ((Raw) reply).bytes);
			} else {
				String text = reply instanceof JsonObject ? frame((JsonObject) reply) : reply.toString();
				send(ex, 200, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 200, "text/html;charset=UTF-8", frame(status("10005", "系统异常")).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One request: its path, form/query/multipart fields, uploaded files and the server's own address. */
	public final class Req {
		public final String path;
		public final String method;
		/** http://host:port as the client reached this server */
		public final String base;
		/** the client's IP address (WebViewPay reads it back as "ip") */
		public final String ip;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();

		Req(HttpExchange ex) throws Exception {
			path = ex.getRequestURI().getPath();
			method = ex.getRequestMethod();
			base = "http://" + ex.getRequestHeaders().getFirst("Host");
			ip = ex.getRemoteAddress().getAddress().getHostAddress();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** A field's value, "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** The user id of the request's sigen, or null when it is missing or unknown. */
		public String user() {
			return state.sessions.get(p("sigen"));
		}

		/** The user id of the request's sigen; a missing or unknown sigen is answered with status 10007. */
		public String sigen() throws Refused {
			String uid = user();
			if (uid == null) {
				throw new Refused();
			}
			return uid;
		}

		/** A deep copy in which every string starting with "/files/" becomes an address on this server. */
		public JsonElement abs(JsonElement e) {
			if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
				return new JsonPrimitive(base + e.getAsString());
			} else if (e.isJsonArray()) {
				JsonArray a = new JsonArray();
				for (JsonElement x : e.getAsJsonArray()) {
					a.add(abs(x));
				}
				return a;
			} else if (e.isJsonObject()) {
				JsonObject o = new JsonObject();
				for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
					o.add(x.getKey(), abs(x.getValue()));
				}
				return o;
			}
			return e;
		}

		private void form(String s) throws Exception {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
			String sep = "--" + boundary;
			for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				String name = attr(headers, "name");
				String file = attr(headers, "filename");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (file != null) {
					files.put(name, bytes);
					fileNames.put(name, file);
				} else if (name != null) {
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private String attr(String headers, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
