package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's backend HTTP API, not the real backend: a com.sun.net.httpserver server
 * on 127.0.0.1 over the shared {@link Store}. Every request (POST form-urlencoded or
 * multipart/form-data, or GET with a query) is parsed into a {@link Req} and given to the route
 * named by its path: "/api/Login_login" → "Login_login", any other path without the leading "/"
 * (e.g. "YmUpload_image", "mobile/Bbs_postHtml"). A route returns the envelope map built with
 * {@link #ok}, {@link #list} or {@link #none}, or a {@link Raw} body (HTML); throwing {@link Fail}
 * answers {"code":0,"msg":...}. GET /files/... serves uploaded files.
 */
public class HttpApi {

	public interface Route {
		Object handle(Req r) throws Fail;
	}

	/** A failure reply: {"code":0,"msg":message}. */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** A non-JSON reply body. */
	public static class Raw {
		public final String contentType;
		public final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** An uploaded multipart file part. */
	public static class Upload {
		public String fileName;
		public String contentType;
		public byte[] bytes;
	}

	/** One request: its text fields and uploaded files. */
	public static class Req {
		public final Map<String, String> params;
		public final Map<String, Upload> files;
		private final Store store;

		Req(Map<String, String> params, Map<String, Upload> files, Store store) {
			this.params = params;
			this.files = files;
			this.store = store;
		}

		/** The field, "" when missing. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** True when the field is given and not empty. */
		public boolean has(String name) {
			return p(name).length() > 0;
		}

		/** The field as a long; failure when missing or not a number. */
		public long l(String name) throws Fail {
			try {
				return Long.parseLong(p(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数错误: " + name);
			}
		}

		/** The field as an int, def when missing or not a number. */
		public int i(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The field as an id to search for: its number when it is 1 to 18 digits, else null. */
		public Long searchId(String name) {
			String key = p(name).trim();
			return key.matches("\\d{1,18}") ? Long.valueOf(key) : null;
		}

		/** 1-based page number from "pageNo" or "pageNumber" (default 1). */
		public int page() {
			return Math.max(1, has("pageNo") ? i("pageNo", 1) : i("pageNumber", 1));
		}

		/** The caller's user id from userId + sessionId; failure when the session is not theirs. */
		public long auth() throws Fail {
			Long u = store.userOf(p("userId"), p("sessionId"));
			if (u == null) throw new Fail("登录已失效，请重新登录");
			return u;
		}
	}

	// ---- envelope helpers ----

	/** {"code":1,"msg":"","result":result} */
	public static Map<String, Object> ok(Object result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("msg", "");
		m.put("result", result);
		return m;
	}

	/** {"code":1,"msg":"ok"} (no payload) */
	public static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("msg", "ok");
		return m;
	}

	/** {"code":-1,"msg":"无数据","result":[]} */
	public static Map<String, Object> none() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", -1);
		m.put("msg", "无数据");
		m.put("result", new ArrayList<Object>());
		return m;
	}

	/** A list reply: code 1 with the rows, or -1 when there are none (never 1 with []). */
	public static Map<String, Object> list(List<?> rows) {
		return rows.isEmpty() ? none() : ok(rows);
	}

	/** A list reply of page pageNo (1-based) of size items out of all, each item as row makes it. */
	public static <T> Map<String, Object> listPage(List<T> all, int pageNo, int size, Function<T, Object> row) {
		List<Object> rows = new ArrayList<Object>();
		for (T t : page(all, pageNo, size)) rows.add(row.apply(t));
		return list(rows);
	}

	/** Page pageNo (1-based) of size rows out of all. */
	public static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = (pageNo - 1) * size;
		if (from >= all.size() || from < 0) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** An ordered JSON object from key, value, key, value... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- tiny JSON writer (Map, List, String, Number, Boolean; null map values are omitted) ----

	public static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("\"\"");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (e.getValue() == null) continue;
				if (!first) sb.append(',');
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			writeString(sb, v.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	// ---- server ----

	private final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;
	private ExecutorService executor;
	private String base;
	/** The XMPP port Conf_hostInfo announces. */
	public volatile int xmppPort;

	public HttpApi(Store store) {
		this.store = store;
	}

	public Store store() {
		return store;
	}

	/** Adds a route, keyed by the path after "/api/" (e.g. "Login_login") or after "/". */
	public synchronized void register(String name, Route r) {
		routes.put(name, r);
	}

	/** "http://127.0.0.1:PORT", no trailing slash. */
	public String base() {
		return base;
	}

	/** Absolute URL of an uploaded file's name. */
	public String fileUrl(String name) {
		return base + "/files/" + name;
	}

	/** Starts on 127.0.0.1:port (0 = any free port); returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		int bound = server.getAddress().getPort();
		base = "http://127.0.0.1:" + bound;
		return bound;
	}

	public void stop() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
			Route route;
			Map<String, String> params = new HashMap<String, String>();
			synchronized (this) {
				route = routes.get(name);
				// a page such as mobile/topics/<id>.html: the route of its folder, with the id
				Matcher page = Pattern.compile("(.+)/(\\d+)\\.html").matcher(name);
				if (route == null && page.matches()) {
					route = routes.get(page.group(1));
					params.put("id", page.group(2));
				}
			}
			if (route == null) {
				reply(ex, 404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Upload> files = new HashMap<String, Upload>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) parseForm(query, params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, ct, params, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Object out;
			try {
				out = route.handle(new Req(params, files, store));
			} catch (Fail f) {
				out = obj("code", 0, "msg", f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = obj("code", 0, "msg", "服务器错误");
			}
			if (out instanceof Raw) {
				reply(ex, 200, ((Raw) out).contentType, ((Raw) out).body);
			} else {
				reply(ex, 200, "application/json;charset=UTF-8", json(out).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** GET of an uploaded file; any size token (100X100, 240X240, 430X430) gives the original bytes. */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		name = name.replace("100X100", "YM0000").replace("240X240", "YM0000").replace("430X430", "YM0000");
		Store.StoredFile f = store.file(name);
		if (f == null) {
			reply(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(ex, 200, f.contentType, f.bytes);
		}
	}

	private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> params) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts into params (UTF-8), parts with a filename into files. */
	private static void parseMultipart(byte[] body, String ct, Map<String, String> params, Map<String, Upload> files) {
		String boundary = null;
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
			}
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;	// closing delimiter
			start += 2;	// CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next - 2;	// CRLF before the next delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			byte[] data = new byte[Math.max(0, end - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = null, fileName = null, partType = null;
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(h, "name");
					fileName = headerParam(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					partType = h.substring(h.indexOf(':') + 1).trim();
				}
			}
			if (name != null) {
				if (fileName != null) {
					Upload u = new Upload();
					u.fileName = fileName;
					u.contentType = partType == null ? "application/octet-stream" : partType;
					u.bytes = data;
					files.put(name, u);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String header, String key) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
