/*
 * The service stand-in (stubs/server): a small working replacement for the app's HTTP service,
 * which cannot be had. Plain Java on the JDK's com.sun.net.httpserver. It answers
 * /fw_sns_service/<action>/<method> (repeated slashes collapsed) with
 * {"status": "OK" | "FAIL" | "TIMEOUT", "resultdesc": text, "results": ...}, TIMEOUT when a call
 * that needs a user comes without a known sessionId, and serves /app/images/<name>.
 * Data lives in memory, seeded from stubs/server/seed.json and its images; what the app adds is
 * kept and read back. Tests start it in-process; `main` starts it on its own.
 */
package standin;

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
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceStandIn {
	public static final String OK = "OK", FAIL = "FAIL", TIMEOUT = "TIMEOUT";

	/** One call: its form fields, the user of its session (or null) and an uploaded file. */
	public static final class Request {
		final Map<String, String> params = new HashMap<>();
		Map<String, Object> user;
		byte[] file;
		String fileName;

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** What an endpoint answers. */
	public static final class Reply {
		final String status;
		final String desc;
		final Object results;

		Reply(String status, String desc, Object results) {
			this.status = status;
			this.desc = desc;
			this.results = results;
		}
	}

	interface Endpoint {
		Reply call(Request request);
	}

	private final File dir;
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, Boolean> needsUser = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	@SuppressWarnings("unchecked")
	public ServiceStandIn(File dir) throws IOException {
		this.dir = dir;
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
		for (Map.Entry<String, Object> entry : seed.entrySet()) {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object row : (List<Object>) entry.getValue()) {
				rows.add(new LinkedHashMap<>((Map<String, Object>) row));
			}
			tables.put(entry.getKey(), rows);
		}
		new AccountEndpoints(this).register();
		new SnsEndpoints(this).register();
		new NewsEndpoints(this).register();
		new UserEndpoints(this).register();
		new ReportEndpoints(this).register();
		new MessageEndpoints(this).register();
		new SearchEndpoints(this).register();
		new MineEndpoints(this).register();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ServiceStandIn standIn = new ServiceStandIn(new File(args.length > 1 ? args[1] : "stubs/server"));
		standIn.start(port);
		System.out.println("service stand-in on " + standIn.url() + "; run the app with -Dquanerio.server=" + standIn.url());
	}

	/** Starts on the port (0: a free one) of 127.0.0.1. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The rows of a table, as stored: for tests to read what the app has sent. */
	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	void on(String path, boolean userNeeded, Endpoint endpoint) {
		endpoints.put(path, endpoint);
		needsUser.put(path, userNeeded);
	}

	// ---- helpers for the endpoints ----

	static Reply ok(Object results) {
		return new Reply(OK, "", results);
	}

	/** A refusal; its text goes both to resultdesc and to results.result, which screens read. */
	static Reply fail(String text) {
		Map<String, Object> results = new LinkedHashMap<>();
		results.put("result", text);
		return new Reply(FAIL, text, results);
	}

	static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	Map<String, Object> find(String table, String field, String value) {
		for (Map<String, Object> row : table(table)) {
			if (value.equals(String.valueOf(row.get(field)))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a table whose field holds value. */
	List<Map<String, Object>> findAll(String table, String field, String value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (value.equals(String.valueOf(row.get(field)))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose two fields hold the two values, or null. */
	Map<String, Object> find(String table, String field, String value, String field2, String value2) {
		for (Map<String, Object> row : findAll(table, field, value)) {
			if (value2.equals(String.valueOf(row.get(field2)))) {
				return row;
			}
		}
		return null;
	}

	/** Adds an item of a kind ("1" news, "2" questions, "3" posts) to the user's favourites, once. */
	Reply addFavorite(Request request, String type, String itemId) {
		String userId = String.valueOf(request.user.get("user_id"));
		for (Map<String, Object> fav : findAll("favorites", "user_id", userId)) {
			if (type.equals(fav.get("fav_type")) && itemId.equals(fav.get("item_id"))) {
				return fail("您已经收藏过了");
			}
		}
		insert("favorites", "fav_id", row("user_id", userId, "fav_type", type, "item_id", itemId));
		return ok(row("result", "OK"));
	}

	/** Adds a row under the next free id in idField, as a String; returns the row. */
	Map<String, Object> insert(String table, String idField, Map<String, Object> row) {
		long max = 0;
		for (Map<String, Object> existing : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(String.valueOf(existing.get(idField))));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not count
			}
		}
		row.put(idField, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	String newSession(Map<String, Object> user) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, String.valueOf(user.get("user_id")));
		return id;
	}

	/** Sends tel a new code: the phone shows it, the reply does not carry it. */
	void newSmsCode(String tel) {
		smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
	}

	/** The code last sent to tel and not used yet: what the phone shows its owner. */
	public synchronized String smsCodeSentTo(String tel) {
		return smsCodes.get(tel);
	}

	/** Whether code is the one last sent to tel; a matching code is used up. */
	boolean takeSmsCode(String tel, String code) {
		if (code != null && code.equals(smsCodes.get(tel))) {
			smsCodes.remove(tel);
			return true;
		}
		return false;
	}

	/** Keeps the call's uploaded file under a new name, served under app/images; returns the name. */
	String storeUpload(Request request) {
		String name = UUID.randomUUID().toString().replace("-", "")
				+ (request.fileName != null && request.fileName.endsWith(".png") ? ".png" : ".jpg");
		uploads.put(name, request.file);
		return name;
	}

	/** The rows of page "page" (from 1) of "pageNum" rows each. */
	static <T> List<T> page(List<T> rows, Request request) {
		int size = Integer.parseInt(request.params.getOrDefault("pageNum", "20"));
		int from = (Integer.parseInt(request.params.getOrDefault("page", "1")) - 1) * size;
		return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** The time now as the service writes it. */
	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
		try {
			if (path.startsWith("/app/images/")) {
				serveImage(exchange, path.substring("/app/images/".length()));
			} else if (path.startsWith("/fw_sns_service/")) {
				serveCall(exchange, path.substring("/fw_sns_service/".length()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveImage(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = uploads.get(name);
		File file = new File(new File(dir, "images"), name);
		if (bytes == null && !name.contains("/") && !name.contains("..") && file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
		}
		if (bytes == null) {
			send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		}
	}

	private void serveCall(HttpExchange exchange, String call) throws IOException {
		Endpoint endpoint = endpoints.get(call);
		if (endpoint == null) {
			send(exchange, 404, "text/plain", ("no endpoint " + call).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Request request = new Request();
		readParams(exchange, request);
		String userId = sessions.get(request.params.get("sessionId"));
		request.user = userId == null ? null : find("users", "user_id", userId);
		Reply reply = request.user == null && needsUser.get(call)
				? new Reply(TIMEOUT, "session timeout", row())
				: endpoint.call(request);
		Map<String, Object> body = row("status", reply.status, "resultdesc", reply.desc, "results", reply.results);
		send(exchange, 200, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void readParams(HttpExchange exchange, Request request) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, request.params);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName.find()) {
				request.file = bytes;
				request.fileName = fileName.group(1);
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
