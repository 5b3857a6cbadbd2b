/*
 * Stand-in for the cloud service the app talks to over HTTP: the account service (uib/uac), the
 * push service (psb), the firmware service (ota), the cloud-recording service, the help PDFs and
 * the privacy / terms pages. A small working server on 127.0.0.1 (JDK HTTP server) whose state is
 * built from the requests it receives (see State). Run it as its own process
 * (java com.selnevik.cloudstub.CloudServer <port>) or in-process with start(port).
 */
package com.selnevik.cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

	private final HttpServer server;
	private final ExecutorService pool;
	final State state = new State();
	private final Uac uac = new Uac(this);
	private final Push psb = new Push(this);
	private final Recording rec = new Recording(this);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		CloudServer s = start(port);
		log("cloud stand-in listening on http://127.0.0.1:" + s.port());
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static CloudServer start(int port) throws IOException {
		return new CloudServer(port);
	}

	private CloudServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last code "e-mailed" to this address (sign-up, reset or push e-mail), or null. */
	public String lastCode(String email) {
		synchronized (state) {
			String key = email == null ? "" : email.trim().toLowerCase();
			State.Code c = state.signCodes.get(key);
			State.Code latest = c;
			for (Map.Entry<String, State.Code> e : state.pushCodes.entrySet()) {
				if (e.getKey().endsWith("|" + key) && (latest == null || e.getValue().issued >= latest.issued)) {
					latest = e.getValue();
				}
			}
			return latest == null ? null : latest.code;
		}
	}

	/** The code of the last lost-phone image (/uac/lostcode), or "" once used. */
	public String lostCode() {
		synchronized (state) {
			return state.lostCode;
		}
	}

	static void log(String line) {
		System.out.println("[cloud] " + line);
		System.out.flush();
	}

	// ---- one request -------------------------------------------------------------------------

	/** A request as the handlers see it: decoded path segments, headers, body. */
	static class Req {
		String method;
		String path;
		String[] seg; // path split on '/', each decoded; seg[0] is ""
		Map<String, String> query = new HashMap<String, String>();
		String dcsn; // the password header, decoded
		String body = "";
		String base; // this server's base URL as the client reached it

		String seg(int i) {
			return i < seg.length ? seg[i] : "";
		}

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(body);
				return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				return new JsonObject();
			}
		}
	}

	static class Reply {
		int code = 200;
		String type = "application/json;charset=utf-8";
		byte[] bytes;

		Reply(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}
	}

	static Reply json(JsonObject o) {
		return new Reply(200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(int httpCode, JsonObject o) {
		return new Reply(httpCode, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(JsonArray a) {
		return new Reply(200, "application/json;charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** {"status": status} plus the given key/value pairs. */
	static Reply status(Object status, Object... kv) {
		JsonObject o = o("status", status);
		JsonObject more = o(kv);
		for (Map.Entry<String, JsonElement> e : more.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		return json(o);
	}

	/** Builds a JSON object from key/value pairs (String, Number, Boolean or JsonElement values). */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			String k = String.valueOf(kv[i]);
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else {
				o.addProperty(k, v == null ? "" : String.valueOf(v));
			}
		}
		return o;
	}

	/** A string member of a request body ("" when absent); numbers come back as their text. */
	static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
		JsonElement e = o.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonObject parse(String s) {
		Req q = new Req();
		q.body = s;
		return q.json();
	}

	static JsonObject obj(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	static JsonArray arr(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static int num(JsonObject o, String key, int dflt) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply r;
		Req q = new Req();
		try {
			q.method = ex.getRequestMethod();
			String raw = ex.getRequestURI().getRawPath();
			String[] parts = raw.split("/", -1);
			q.seg = new String[parts.length];
			for (int i = 0; i < parts.length; i++) {
				q.seg[i] = decode(parts[i], false);
			}
			q.path = ex.getRequestURI().getPath();
			String rq = ex.getRequestURI().getRawQuery();
			if (rq != null) {
				for (String p : rq.split("&")) {
					int eq = p.indexOf('=');
					if (eq > 0) q.query.put(decode(p.substring(0, eq), true), decode(p.substring(eq + 1), true));
				}
			}
			String d = ex.getRequestHeaders().getFirst("dcsn");
			q.dcsn = d == null ? null : decode(d, true);
			String host = ex.getRequestHeaders().getFirst("Host");
			q.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			q.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			r = route(q);
		} catch (RuntimeException e) {
			log("error on " + q.path + ": " + e);
			r = json(500, o("status", "500", "msg", String.valueOf(e.getMessage())));
		}
		if (r == null) {
			r = json(404, o("status", "404", "msg", "no such service"));
		}
		log(q.method + " " + q.path + " -> " + r.code + (r.type.startsWith("application/json") && r.bytes.length < 300
				? " " + new String(r.bytes, StandardCharsets.UTF_8) : " (" + r.bytes.length + " bytes)"));
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.bytes.length == 0 ? -1 : r.bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(r.bytes);
		os.close();
	}

	private Reply route(Req q) {
		String p = q.path;
		if (p.startsWith("/uib/") || p.startsWith("/uac/")) {
			return uac.handle(q);
		}
		if (p.startsWith("/psb/") || p.startsWith("/ota/")) {
			return psb.handle(q);
		}
		if (p.startsWith("/download/") && p.endsWith(".pdf")) {
			return Media.pdf(p.substring(p.lastIndexOf('/') + 1));
		}
		if (p.startsWith("/privacypolicy/") && p.endsWith(".html")) {
			return Media.html(p.substring(p.lastIndexOf('/') + 1));
		}
		if (p.startsWith("/zoneinfo/")) {
			return zoneInfo(p.substring("/zoneinfo/".length()));
		}
		return rec.handle(q);
	}

	/** /zoneinfo/<zone id>: the zone's current offset; 404 for an unknown zone. */
	private static Reply zoneInfo(String id) {
		if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) return null;
		TimeZone tz = TimeZone.getTimeZone(id);
		int off = tz.getOffset(System.currentTimeMillis()) / 60000;
		return json(o("status", "200", "timezone", id, "offset", (off < 0 ? "-" : "+")
				+ String.format("%02d:%02d", Math.abs(off) / 60, Math.abs(off) % 60), "dst", tz.inDaylightTime(new Date()) ? "1" : "0"));
	}

	static String decode(String s, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static List<String> strings(JsonArray a) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : a) {
			l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
		}
		return l;
	}
}
