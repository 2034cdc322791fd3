/*
 * Stand-in server (not part of the app). It stands in for the servers the app talks to and that
 * can't be had here: the game centre (channel.json per channel key), the pool SDK server (login
 * check, order creation, order check, reports, position) and the channel's server and CDN (SDK
 * page version file and zip, /service/log). Plain JDK HttpServer on 127.0.0.1:8008; everything
 * is worked out from what it is sent and kept in memory. Orders stay unpaid until a test's own
 * markPaid(queryId) call pays them (billing stand-in; there is no HTTP way to pay).
 * Data: stubs/data under the project root (system property standin.dir, else the working dir).
 * Run alone: java -cp <classes + android-all> standin.StandInServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

	public static final int PORT = 8008;
	public static final String ADDRESS = "http://127.0.0.1:" + PORT;
	// Order states, as PoolPayOrderConfirmHandler reads them.
	static final int PAID = 0, DELIVERED = 1, CLOSED = 2, WAITING = 3;

	// Robolectric loads this class once per sandbox, so the running server's state is kept where
	// every copy in this JVM finds it: in the system properties, held only in JDK types.
	private static final String STATE_KEY = "standin.StandInServer.state";

	private final Map<String, Map<String, String>> orders;  // queryId -> fields and "state"
	private final Set<String> openIds;                      // openIds seen by the login check
	private final List<String> reports;                     // report JSON texts
	private final List<String> channelLogs;                 // /service/log queries, decoded
	private final Map<String, Object> state;

	@SuppressWarnings("unchecked")
	private StandInServer(Map<String, Object> state) {
		this.state = state;
		orders = (Map<String, Map<String, String>>) state.get("orders");
		openIds = (Set<String>) state.get("openIds");
		reports = (List<String>) state.get("reports");
		channelLogs = (List<String>) state.get("logs");
	}

	/** Starts the server once per JVM and returns it; later calls reuse the running one. */
	@SuppressWarnings("unchecked")
	public static StandInServer start() {
		Properties props = System.getProperties();
		synchronized (props) {
			Map<String, Object> st = (Map<String, Object>) props.get(STATE_KEY);
			if (st == null) {
				st = new ConcurrentHashMap<>();
				st.put("orders", new ConcurrentHashMap<String, Map<String, String>>());
				st.put("openIds", ConcurrentHashMap.<String>newKeySet());
				st.put("reports", new CopyOnWriteArrayList<String>());
				st.put("logs", new CopyOnWriteArrayList<String>());
				st.put("ids", new AtomicLong(System.currentTimeMillis() / 1000 * 1000));
				try {
					new StandInServer(st).listen();
				} catch (IOException e) {
					throw new IllegalStateException("stand-in server can't listen on " + ADDRESS, e);
				}
				props.put(STATE_KEY, st);
			}
			return new StandInServer(st);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("StandInServer listening on " + ADDRESS + " (data: " + root().getAbsoluteFile().toPath().normalize() + ")");
	}

	/** Billing stand-in: the order is paid (state 0) from now on. False if the id is unknown. */
	public boolean markPaid(String queryId) {
		Map<String, String> order = orders.get(queryId);
		if (order == null) return false;
		synchronized (order) {
			if (order.get("state").equals(String.valueOf(WAITING))) order.put("state", String.valueOf(PAID));
		}
		return true;
	}

	/** Reports received on POST /poolsdk/report, oldest first. */
	public List<JSONObject> reports() {
		List<JSONObject> list = new ArrayList<>();
		try {
			for (String r : reports) list.add(new JSONObject(r));
		} catch (Exception e) {
			throw new IllegalStateException(e);  // only JSON texts are recorded
		}
		return list;
	}

	/** Queries received on /channel/service/log, URL-decoded, oldest first. */
	public List<String> channelLogs() {
		return new ArrayList<>(channelLogs);
	}

	/** Forgets orders, seen openIds, reports and channel logs. */
	public void reset() {
		orders.clear();
		openIds.clear();
		reports.clear();
		channelLogs.clear();
	}

	// ---- HTTP ----

	private void listen() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String[] p = path.substring(1).split("/");
		try {
			if (p.length == 3 && p[0].equals("server") && p[2].equals("channel.json")) {
				File f = new File(root(), "stubs/data/channels/" + p[1] + ".json");
				if (f.isFile()) send(ex, 200, "application/json", Files.readAllBytes(f.toPath()));
				else send(ex, 404, "text/plain", ("no channel " + p[1]).getBytes(StandardCharsets.UTF_8));
			} else if (p.length == 5 && p[0].equals("poolsdk") && p[1].equals("login")) {
				json(ex, loginCheck(new JSONObject(form(body(ex)).get("data"))));
			} else if (p.length == 5 && p[0].equals("poolsdk") && p[1].equals("order")) {
				String check = ADDRESS + "/poolsdk/check/" + p[2] + "/" + p[3] + "/" + p[4];
				json(ex, createOrder(new JSONObject(form(ex.getRequestURI().getRawQuery()).get("data")), check));
			} else if (p.length == 5 && p[0].equals("poolsdk") && p[1].equals("check")) {
				json(ex, checkOrders(new JSONObject(body(ex))));
			} else if (path.equals("/poolsdk/report")) {
				if (ex.getRequestMethod().equals("GET")) {
					send(ex, 200, "application/json", ("[" + String.join(",", reports) + "]").getBytes(StandardCharsets.UTF_8));
				} else {
					reports.add(new JSONObject(form(body(ex)).get("data")).toString());
					json(ex, new JSONObject().put("code", 1));
				}
			} else if (path.equals("/poolsdk/position")) {
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				json(ex, new JSONObject().put("city", positions().getProperty(ip, "")));
			} else if (path.equals("/cdn/static/sdk/android_version.txt")) {
				String text = cdnVersion() + "|" + md5(sdkZip()) + "|" + ADDRESS + "/cdn/static/sdk/sdk.zip";
				send(ex, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/cdn/static/sdk/sdk.zip")) {
				send(ex, 200, "application/zip", sdkZip());
			} else if (path.equals("/channel/service/log")) {
				String q = ex.getRequestURI().getRawQuery();
				channelLogs.add(q == null ? "" : URLDecoder.decode(q, StandardCharsets.UTF_8));
				json(ex, new JSONObject().put("code", 1));
			} else {
				send(ex, 404, "text/plain", ("not here: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// A request the stand-in can't read (no data, not JSON): say so, like a server would.
			String message = JSONObject.quote("bad request: " + e);
			send(ex, 200, "application/json", ("{\"code\":0,\"message\":" + message + "}").getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- pool SDK server ----

	private JSONObject loginCheck(JSONObject data) throws Exception {
		String openId = data.optString("openId"), sign = data.optString("sign");
		if (openId.isEmpty() || sign.isEmpty()) {
			return new JSONObject().put("code", 0).put("message", "openId and sign are required");
		}
		String timestamp = data.optString("timestamp");
		if (timestamp.isEmpty()) timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String userType = data.optString("userType");
		boolean first = openIds.add(openId);
		return new JSONObject().put("code", 1).put("message", "login checked")
				.put("serverSign", md5((openId + "|" + timestamp + "|" + userType + "|" + sign).getBytes(StandardCharsets.UTF_8)))
				.put("other", first ? "true" : "false")
				.put("openId", openId).put("timestamp", timestamp).put("userType", userType);
	}

	private JSONObject createOrder(JSONObject data, String checkUrl) throws Exception {
		for (String key : new String[] {"serverId", "playerId", "postAmount", "productId"}) {
			if (data.optString(key).isEmpty()) {
				return new JSONObject().put("code", 0).put("message", key + " is missing");
			}
		}
		String queryId = String.valueOf(((AtomicLong) state.get("ids")).incrementAndGet());
		Map<String, String> order = new LinkedHashMap<>();
		order.put("queryId", queryId);
		for (String key : new String[] {"serverId", "playerId", "postAmount", "productId", "productName", "userId", "di"}) {
			order.put(key, data.optString(key));
		}
		order.put("state", String.valueOf(WAITING));
		orders.put(queryId, order);
		String danji = new JSONObject().put("cpServer", 1).put("url", checkUrl)
				.put("interCount", 10).put("interValTime", 3).toString();
		return new JSONObject().put("code", 1).put("data", new JSONObject().put("queryId", queryId)
				.put("productId", order.get("productId")).put("currency", "CNY").put("payUrl", "")
				.put("danjiConfig", danji));
	}

	/** queryIds: states of those orders; confirmIds: paid ones become delivered; replacement: a device's paid undelivered orders. */
	private JSONObject checkOrders(JSONObject req) throws Exception {
		JSONObject answer = new JSONObject();
		if (req.has("replacement")) {
			String di = req.getJSONObject("replacement").optString("di");
			for (Map<String, String> order : orders.values()) {
				if (!di.isEmpty() && di.equals(order.get("di")) && order.get("state").equals(String.valueOf(PAID))) {
					answer.put(order.get("queryId"), item(order));
				}
			}
			return answer;
		}
		boolean confirm = req.has("confirmIds");
		for (String id : req.optString(confirm ? "confirmIds" : "queryIds").split(",")) {
			Map<String, String> order = orders.get(id.trim());
			if (order == null) continue;
			synchronized (order) {
				if (confirm && order.get("state").equals(String.valueOf(PAID))) order.put("state", String.valueOf(DELIVERED));
				answer.put(order.get("queryId"), item(order));
			}
		}
		return answer;
	}

	private static JSONObject item(Map<String, String> order) throws Exception {
		int st = Integer.parseInt(order.get("state"));
		JSONObject item = new JSONObject().put("state", st);
		if (st == PAID) {
			item.put("queryId", order.get("queryId")).put("productId", order.get("productId"))
					.put("amount", order.get("postAmount"));
		}
		return item;
	}

	// ---- channel CDN ----

	private String cdnVersion() throws IOException {
		return new String(Files.readAllBytes(new File(root(), "stubs/data/cdn_version.txt").toPath()), StandardCharsets.UTF_8).trim();
	}

	/** Zip of src/main/assets/sdk/* (no folder prefix) with version.txt set to the CDN version; built once. */
	private byte[] sdkZip() throws IOException {
		byte[] zip = (byte[]) state.get("zip");
		if (zip != null) return zip;
		synchronized (state) {
			if (state.containsKey("zip")) return (byte[]) state.get("zip");
			Path dir = new File(root(), "src/main/assets/sdk").toPath();
			List<Path> files;
			try (Stream<Path> s = Files.walk(dir)) {
				files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(bytes)) {
				boolean hasVersion = false;
				for (Path f : files) {
					String name = dir.relativize(f).toString().replace(File.separatorChar, '/');
					hasVersion |= name.equals("version.txt");
					out.putNextEntry(new ZipEntry(name));
					out.write(name.equals("version.txt") ? cdnVersion().getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f));
					out.closeEntry();
				}
				if (!hasVersion) {
					out.putNextEntry(new ZipEntry("version.txt"));
					out.write(cdnVersion().getBytes(StandardCharsets.UTF_8));
					out.closeEntry();
				}
			}
			zip = bytes.toByteArray();
			state.put("zip", zip);
			return zip;
		}
	}

	// ---- small helpers ----

	static File root() {
		return new File(System.getProperty("standin.dir", "."));
	}

	private static Properties positions() throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(root(), "stubs/data/positions.properties"))) {
			p.load(in);
		}
		return p;
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Parses a=1&b=2 (form body or query) into decoded values. */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text == null) return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String md5(byte[] data) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
