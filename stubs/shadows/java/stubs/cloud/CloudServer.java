/*
 * Stand-in for the cloud server that Dvr163Api and UrlUtil call: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that keeps its own state and serves
 *   /message/nonce?method=get                       a request_id and its nonce
 *   /share/share?method=list|create|delete          a user's public shares (by access_token)
 *   /share/share?method=commentlist|comment         a share's comments, newest first; posting one
 *   /share/comment?method=get                       one comment
 *   /service/service?method=list|register           service businesses near a point; registering one
 * Calls made with request_id must carry verify = MD5((nonce + request_id).toUpperCase() + salt).
 * Failures answer a plain-text status line. Replies to comments carry "replytime" in GMT.
 * Accounts (access_token -> user name) come from stubs/cloud.properties, or the file named by the
 * system property "cloud.accounts": lines "token.ACCESS_TOKEN=USER".
 * start() listens on the port of the system property "cloud.host" if it is set, else on a free port,
 * and sets "cloud.host" to itself, which is the setting UrlUtil.HOST reads.
 */
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudServer {
	static final String SALT = "VERIFY_SALT_PLACEHOLDER";
	private static HttpServer server;

	private final Properties accounts = new Properties();
	private final Map<String, String> nonces = new HashMap<String, String>();
	/** shareid -> {user, eseeid, channelid} */
	private final Map<String, String[]> shares = new HashMap<String, String[]>();
	/** shareid -> its comments, newest first */
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> commentById = new HashMap<String, JSONObject>();
	private final List<JSONObject> businesses = new ArrayList<JSONObject>();
	private int nextId = 1;

	/** Thrown by a handler to answer a failure status. */
	private static final class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * Starts the server once and returns its address, e.g. http://127.0.0.1:40123. Call it before
	 * anything loads UrlUtil, whose HOST is read once.
	 */
	public static synchronized String start() {
		String host = System.getProperty("cloud.host");
		if (server == null) try {
			int port = host == null ? 0 : URI.create(host).getPort();
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException alreadyServing) {
				return host;
			}
			final CloudServer state = new CloudServer();
			String file = System.getProperty("cloud.accounts", "stubs/cloud.properties");
			try (InputStream in = new FileInputStream(file)) {
				state.accounts.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
			server.createContext("/", exchange -> state.handle(exchange));
			server.start();
			host = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("cloud.host", host);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return host;
	}

	/** Stops the server that start() began, if any. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
			q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			synchronized (this) {
				body = answer(exchange.getRequestURI().getPath() + "?" + q.get("method"), q).toString();
			}
		} catch (Failure f) {
			status = f.status;
			body = f.status + " " + f.getMessage();
		} catch (JSONException | RuntimeException e) {
			status = 400;
			body = "400 " + e;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				(status == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String call, Map<String, String> q) throws Failure, JSONException {
		JSONObject out = new JSONObject();
		switch (call) {
		case "/message/nonce?get":
			String requestId = UUID.randomUUID().toString().replace("-", "");
			String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
			nonces.put(requestId, nonce);
			return out.put("request_id", requestId).put("nonce", nonce);
		case "/share/share?list": {
			String user = user(q);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String[]> s : shares.entrySet()) {
				if (s.getValue()[0].equals(user)) {
					list.put(new JSONObject().put("shareid", s.getKey()).put("eseeid", s.getValue()[1])
							.put("channelid", Integer.parseInt(s.getValue()[2])));
				}
			}
			return out.put("count", list.length()).put("list", list);
		}
		case "/share/share?create": {
			String[] share = { user(q), need(q, "eseeid"), String.valueOf(Integer.parseInt(need(q, "channelid"))) };
			String shareid = "S" + nextId++;
			shares.put(shareid, share);
			comments.put(shareid, new ArrayList<JSONObject>());
			return out.put("shareid", shareid);
		}
		case "/share/share?delete": {
			String user = user(q);
			String[] share = shares.get(q.get("shareid"));
			if (share == null || !share[0].equals(user)) {
				throw new Failure(404, "no such share");
			}
			shares.remove(q.get("shareid"));
			return out.put("shareid", q.get("shareid"));
		}
		case "/share/share?commentlist": {
			verify(q);
			List<JSONObject> all = comments(q.get("shareid"));
			int start = Math.min(Integer.parseInt(need(q, "start")), all.size());
			int end = Math.min(start + Integer.parseInt(need(q, "count")), all.size());
			JSONArray list = new JSONArray();
			for (JSONObject c : all.subList(start, end)) {
				list.put(new JSONObject().put("commentid", c.get("commentid")).put("replytime", c.get("replytime"))
						.put("level", c.get("level")).put("parent", c.get("parent")).put("usr", c.get("user"))
						.put("content", c.get("content")).put("pusr", c.get("puser")));
			}
			return out.put("total_count", all.size()).put("count", list.length()).put("list", list);
		}
		case "/share/share?comment": {
			String user = user(q);
			List<JSONObject> all = comments(q.get("shareid"));
			JSONObject parent = q.get("reply") == null ? null : commentById.get(q.get("reply"));
			if (q.get("reply") != null && parent == null) {
				throw new Failure(404, "no such comment");
			}
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			JSONObject c = new JSONObject().put("commentid", "C" + nextId++).put("replytime", gmt.format(new Date()))
					.put("user", user).put("content", need(q, "content"))
					.put("level", parent == null ? 1 : parent.getInt("level") + 1)
					.put("parent", parent == null ? "" : parent.getString("commentid"))
					.put("puser", parent == null ? "" : parent.getString("user"));
			all.add(0, c);
			commentById.put(c.getString("commentid"), c);
			return out.put("commentid", c.get("commentid")).put("replytime", c.get("replytime"));
		}
		case "/share/comment?get": {
			verify(q);
			JSONObject c = commentById.get(q.get("commentid"));
			if (c == null) {
				throw new Failure(404, "no such comment");
			}
			return new JSONObject(c.toString());
		}
		case "/service/service?list": {
			verify(q);
			double lat = Double.parseDouble(need(q, "lat")), lng = Double.parseDouble(need(q, "lng"));
			double km = Double.parseDouble(need(q, "distance"));
			JSONArray list = new JSONArray();
			for (JSONObject b : businesses) {
				if (distanceKm(lat, lng, b.getDouble("lat"), b.getDouble("lng")) <= km) {
					list.put(b);
				}
			}
			return out.put("count", list.length()).put("list", list);
		}
		case "/service/service?register": {
			verify(q);
			JSONObject b = new JSONObject();
			for (String key : new String[] { "name", "contacts", "phone", "address" }) {
				b.put(key, need(q, key));
			}
			b.put("lat", Double.parseDouble(need(q, "lat"))).put("lng", Double.parseDouble(need(q, "lng")));
			businesses.add(b);
			return out.put("result", "ok").put("name", b.get("name")).put("count", businesses.size());
		}
		default:
			throw new Failure(404, "no such call " + call);
		}
	}

	private String user(Map<String, String> q) throws Failure {
		String user = accounts.getProperty("token." + q.get("access_token"));
		if (user == null) {
			throw new Failure(401, "bad access_token");
		}
		return user;
	}

	private List<JSONObject> comments(String shareid) throws Failure {
		if (!shares.containsKey(shareid)) {
			throw new Failure(404, "no such share");
		}
		return comments.get(shareid);
	}

	private void verify(Map<String, String> q) throws Failure {
		String nonce = nonces.get(q.get("request_id"));
		if (nonce == null || !md5((nonce + q.get("request_id")).toUpperCase(Locale.ROOT) + SALT).equals(q.get("verify"))) {
			throw new Failure(403, "verify mismatch");
		}
	}

	private static String need(Map<String, String> q, String key) throws Failure {
		if (q.get(key) == null) {
			throw new Failure(400, "missing " + key);
		}
		return q.get(key);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> out = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return out;
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
