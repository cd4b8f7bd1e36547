package dgs.sdk.dgman;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the management server (the kiosks' sync and device-init API), on 127.0.0.1.
 * <p>
 * Sync ({@code /device/getSyncStatus}, {@code /device/sync}): keeps per device id the highest row id
 * it received of each table and answers the status with these cursors and with the data file's
 * {@code operators} as operator changes. Device-init ({@code /api/devinit/...}, header
 * {@code Device-Access-Token: identity:token}): lists the data file's {@code targets}, assigns one,
 * gives each identity its own port from {@code portBase}, starts an installation of one of the
 * {@code builds} and serves the files of the build's {@code dir} (relative to the data file).
 * Everything that arrives is printed.
 * <p>
 * Start: {@code java dgs.sdk.dgman.ManagementServerStub <port> <data file>}.
 */
public class ManagementServerStub {
	/**
	 * Sync table lists and the cursor each one moves: list name, cursor name, id field of a row.
	 */
	private static final String[][] STREAMS = {
			{"transactions", "lastTransaction", "transactionId"}, {"transactionChanges", "lastTransactionChange", "transactionChangeId"},
			{"cashFlow", "lastCashFlow", "cashFlowId"}, {"transactionCash", "lastTransactionCash", "transactionCashId"},
			{"serviceCash", "lastServiceCash", "serviceCashId"}, {"transactionEvents", "lastTransactionEvent", "transactionEventId"},
			{"cashSnapshots", "lastCashSnapshot", "cashSnapshotId"}, {"services", "lastService", "serviceId"},
			{"serviceOps", "lastServiceOp", "serviceOpId"}, {"stateChanges", "lastStateChange", "stateChangeId"},
			{"alerts", "lastAlert", "alertId"}, {"reports", "lastReport", "reportId"}, {"productMenus", "lastProductMenu", "productMenuId"},
			{"propertyChanges", "lastPropertyChange", "propertyChangeId"}, {"operatorChanges", "lastOperatorChange", "operatorChangeId"}};

	private final JsonObject data;
	private final File dataDir;
	private final HttpServer server;
	/**
	 * Cursors per device id.
	 */
	public final Map<String, JsonObject> cursors = new ConcurrentHashMap<>();
	/**
	 * The last body received on each path.
	 */
	public final Map<String, JsonObject> lastBody = new ConcurrentHashMap<>();
	private final Map<String, String> assignments = new ConcurrentHashMap<>();
	private final Map<String, Integer> ports = new ConcurrentHashMap<>();
	private int installations;

	public ManagementServerStub(int port, File dataFile) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ManagementServerStub(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Management server stand-in on 127.0.0.1:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text);
		try {
			JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			lastBody.put(path, body);
			if (path.startsWith("/device/")) sync(exchange, path, body);
			else if (path.startsWith("/api/devinit/")) deviceInit(exchange, path.substring(13).split("/"));
			else reply(exchange, 404, "Unknown path");
		}
		catch (RuntimeException ex) {
			reply(exchange, 400, ex.toString());
		}
	}

	private void sync(HttpExchange exchange, String path, JsonObject body) throws IOException {
		String device = body.getAsJsonObject("deviceIdentity").get("deviceId").getAsString();
		JsonObject deviceCursors = cursors.computeIfAbsent(device, k -> new JsonObject());
		if (path.equals("/device/getSyncStatus")) {
			JsonObject status = deviceCursors.deepCopy();
			status.add("operatorChanges", data.has("operators") ? data.get("operators") : new JsonArray());
			reply(exchange, 200, status.toString());
			return;
		}
		if (!path.equals("/device/sync")) {
			reply(exchange, 404, "Unknown path");
			return;
		}
		for (String[] stream : STREAMS) {
			if (!body.has(stream[0]) || body.get(stream[0]).isJsonNull()) continue;
			JsonArray rows = body.getAsJsonArray(stream[0]);
			int last = deviceCursors.has(stream[1]) ? deviceCursors.get(stream[1]).getAsInt() : 0;
			for (JsonElement row : rows) last = Math.max(last, row.getAsJsonObject().get(stream[2]).getAsInt());
			deviceCursors.addProperty(stream[1], last);
			if (rows.size() > 0) System.out.println("  " + device + ": " + rows.size() + " " + stream[0] + ", " + stream[1] + " now " + last);
		}
		reply(exchange, 200, "");
	}

	private void deviceInit(HttpExchange exchange, String[] parts) throws IOException {
		String token = exchange.getRequestHeaders().getFirst("Device-Access-Token");
		if (token == null || token.indexOf(':') < 1) {
			reply(exchange, 401, "Missing Device-Access-Token identity:token");
			return;
		}
		String identity = token.substring(0, token.indexOf(':'));
		JsonObject target = parts.length == 3 ? find("targets", parts[1]) : null;
		JsonObject build = parts.length == 3 ? find("builds", parts[1]) : null;
		if (parts.length == 2 && parts[0].equals("target") && parts[1].equals("list"))
			reply(exchange, 200, data.getAsJsonArray("targets").toString());
		else if (parts.length == 1 && parts[0].equals("port"))
			reply(exchange, 200, "" + ports.computeIfAbsent(identity, k -> data.get("portBase").getAsInt() + ports.size()));
		else if (target != null && parts[0].equals("target") && parts[2].equals("assign")) {
			assignments.put(identity, parts[1]);
			System.out.println("  " + identity + " assigned to " + parts[1]);
			reply(exchange, 200, "");
		}
		else if (build != null && parts[0].equals("build") && parts[2].equals("install")) {
			JsonObject start = build.deepCopy();
			start.remove("dir");
			start.addProperty("installationId", ++installations);
			start.addProperty("target", assignments.get(identity));
			reply(exchange, 200, start.toString());
		}
		else if (build != null && parts[0].equals("build") && parts[2].equals("file")) {
			String query = exchange.getRequestURI().getRawQuery();
			String name = URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
			File file = new File(new File(dataDir, build.get("dir").getAsString()), new File(name).getName());
			if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
			else reply(exchange, 404, "No file " + file.getName());
		}
		else reply(exchange, 404, "Unknown target, build or call");
	}

	private JsonObject find(String list, String id) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		reply(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
