/*
 * Replacement for the union SDK's own log, order and version server, which can't be had here: a
 * small working server on loopback, on the JDK's HTTP server. It checks the signature of what the
 * library sends, keeps what it accepts for a test to read, answers the version record that a test
 * gives it, and serves the update package with byte ranges. The tests point the library at it
 * through the union.*.url system properties.
 */
package com.lanvelor.union.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UnionServer {
	/** The key that the library signs its log requests with. */
	public static final String LIBRARY_SIGN_KEY = "YOUR_LOG_SIGN_KEY";
	static final List<String> LOG_ENDPOINTS = Arrays.asList("activity_open", "activity_before_login",
			"user_login", "user_server_login", "user_create_role", "role_level", "user_online",
			"download_activity", "download_activity_small");

	/** One request that the server took: its endpoint, its parameters, and whether it was accepted. */
	public static class Event {
		public final String endpoint;
		public final Map<String, String> params;
		public final boolean accepted;

		Event(String endpoint, Map<String, String> params, boolean accepted) {
			this.endpoint = endpoint;
			this.params = params;
			this.accepted = accepted;
		}

		public JSONObject data() throws Exception {
			return new JSONObject(params.get("data"));
		}
	}

	private final HttpServer server;
	private final long clockOffsetSeconds;
	private final int sendIntervalForOnlineLog = 5;
	private final int sendOnlyWifiForOnlineLog = 0;
	private volatile String signKey = LIBRARY_SIGN_KEY;
	private volatile boolean logDown;
	private final List<Event> events = new CopyOnWriteArrayList<Event>();
	private final Map<String, JSONObject> versions = new ConcurrentHashMap<String, JSONObject>();
	private final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();
	private final List<String> rangesAsked = new CopyOnWriteArrayList<String>();

	/** Starts on a free loopback port; the server's clock runs clockOffsetSeconds from this machine's. */
	public UnionServer(long clockOffsetSeconds) throws IOException {
		this.clockOffsetSeconds = clockOffsetSeconds;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/log/", this::log);
		server.createContext("/order/", exchange -> keep(exchange, "order"));
		server.createContext("/demo/pay.php", exchange -> keep(exchange, "pay"));
		server.createContext("/service/version/union", this::version);
		server.createContext("/packages/", this::packageFile);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The server's clock, in seconds. */
	public long now() {
		return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
	}

	/** The key the server checks flags with; another key makes it refuse the library's requests. */
	public void setSignKey(String key) {
		signKey = key;
	}

	/** While down, the log server takes requests but answers each with 503, as one out of service. */
	public void setLogDown(boolean down) {
		logDown = down;
	}

	public List<Event> events() {
		return events;
	}

	/** The version record for this client id and platform tag. */
	public void putVersion(String clientId, String platformTag, String versionName, String downloadUrl,
			String forceUpdate, String updateDesc) throws Exception {
		versions.put(clientId + "|" + platformTag, new JSONObject().put("versionName", versionName)
				.put("downloadUrl", downloadUrl).put("forceUpdate", forceUpdate).put("updateDesc", updateDesc));
	}

	/** Serves the bytes at /packages/name; returns their address. */
	public String putPackage(String name, byte[] content) {
		packages.put(name, content);
		return url("/packages/" + name);
	}

	/** The Range header of each package request, "" where it had none. */
	public List<String> rangesAsked() {
		return rangesAsked;
	}

	private void log(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/log/".length()).replace(".php", "");
		Map<String, String> params = query(exchange);
		String time = params.get("time");
		String flag = params.get("flag");
		if (logDown) {
			events.add(new Event(name, params, false));
			reply(exchange, 503, new byte[0]);
			return;
		}
		if ("init_info".equals(name)) {
			String answer;
			if (time == null || flag == null) {
				answer = "-1";
			} else if (!flag.equals(md5(time + signKey))) {
				answer = "-2";
			} else {
				answer = "{\"serverTime\":" + now() + ",\"sendIntervalForOnlineLog\":" + sendIntervalForOnlineLog
						+ ",\"sendOnlyWifiForOnlineLog\":" + sendOnlyWifiForOnlineLog + "}";
			}
			events.add(new Event(name, params, answer.startsWith("{")));
			reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!LOG_ENDPOINTS.contains(name)) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		String data = params.get("data");
		String answer;
		if (time == null || flag == null || data == null) {
			answer = "-1";
		} else if (!flag.equals(md5(data + time + signKey))) {
			answer = "-2";
		} else {
			answer = "1";
		}
		events.add(new Event(name, params, "1".equals(answer)));
		reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private void keep(HttpExchange exchange, String endpoint) throws IOException {
		events.add(new Event(endpoint, query(exchange), true));
		reply(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
	}

	private void version(HttpExchange exchange) throws IOException {
		Map<String, String> params = query(exchange);
		JSONObject record = versions.get(params.get("client_id") + "|" + params.get("platform_tag"));
		if (record == null) {
			reply(exchange, 404, new byte[0]);
		} else {
			reply(exchange, 200, record.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void packageFile(HttpExchange exchange) throws IOException {
		byte[] content = packages.get(exchange.getRequestURI().getPath().substring("/packages/".length()));
		String range = exchange.getRequestHeaders().getFirst("Range");
		rangesAsked.add(range == null ? "" : range);
		if (content == null) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		if (range == null || !range.startsWith("bytes=")) {
			reply(exchange, 200, content);
			return;
		}
		String[] bounds = range.substring("bytes=".length()).split("-", -1);
		int start = Integer.parseInt(bounds[0].trim());
		int end = bounds[1].trim().isEmpty() ? content.length - 1
				: Math.min(Integer.parseInt(bounds[1].trim()), content.length - 1);
		if (start >= content.length || start > end) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
			reply(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
		reply(exchange, 206, Arrays.copyOfRange(content, start, end + 1));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
