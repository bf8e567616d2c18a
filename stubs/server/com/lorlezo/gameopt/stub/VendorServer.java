/*
 * VendorServer: a stand-in for the vendor's server (api.vendor.example), for runs and tests.
 * The real server cannot be had; this one speaks the vendor protocol (signed register, report, games, dispatch and update calls) and
 * computes every answer from the request and its data folder, read afresh on each request:
 *   games.txt          the games whitelist, one "id package" a line (blank lines and # ignored)
 *   update.properties  the update held (UTF-8): versionCode, versionName, release,
 *                      description (lines separated by '|' or a \n escape), file (a file in the folder)
 * Run:   java stubs/server/com/lorlezo/gameopt/stub/VendorServer.java PORT DATA_DIR
 * Tests: VendorServer s = VendorServer.start(0, dir); ... s.getPort(); s.reports(); s.stop();
 * The app reaches it through the JVM proxy setting, so request lines come in absolute form
 * (GET http://api.vendor.example/register/... HTTP/1.1); routing is by the path alone.
 */
package com.lorlezo.gameopt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {
	/** The signing secret the app's Signer holds too. */
	public static final String SECRET = "gameopt-vendor-secret";
	public static final String REPORT_ACK = "ef73e08968ba27fcb36b4a09aec7970c48936952";
	static final String BASE = "http://api.vendor.example";

	private static final Pattern CALL = Pattern.compile("/(register|report|games|dispatch)/app/([^/]+)/([^/]+)");
	private static final Pattern GUID = Pattern.compile("[0-9a-f]{32}");
	private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern CLIENTVER = Pattern.compile("\"query\"\\s*:\\s*\\{[^}]*\"clientver\"\\s*:\\s*\"?(-?\\d+)\"?");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File dataDir;
	private final List<String> reports = new ArrayList<>();
	private final List<String> payloads = new ArrayList<>();
	private boolean log = false;
	/** Added to the clock the register call gives, so a run can tell the stub's clock from the app's. */
	public volatile long clockOffset = 0;

	private VendorServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) serving from dataDir. */
	public static VendorServer start(int port, File dataDir) throws IOException {
		VendorServer s = new VendorServer(port, dataDir);
		s.server.start();
		return s;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	/** Each accepted report body (a JSON array), in arrival order. */
	public synchronized List<String> reports() { return new ArrayList<>(reports); }

	/** Each payload object of the accepted reports, as its JSON text, in arrival order. */
	public synchronized List<String> payloads() { return new ArrayList<>(payloads); }

	/** What the app's Signer.signData(s) gives: lower-case hex SHA-1 of s + SECRET. */
	public static String sign(String s) { return sha1Hex((s + SECRET).getBytes(StandardCharsets.UTF_8)); }

	public static String sha1Hex(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = route(ex, method, path == null ? "" : path, body);
			if (log) System.out.println(method + " " + path + " -> " + status);
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private int route(HttpExchange ex, String method, String path, String body) throws IOException {
		if (path.equals("/update.xml") || path.equals("/update.apk")) {
			if (!method.equals("GET")) return text(ex, 405, "text/plain", "method not allowed");
			Update u = loadUpdate();
			if (u == null) return text(ex, 404, "text/plain", "no update");
			if (path.equals("/update.xml")) return text(ex, 200, "text/xml; charset=utf-8", u.xml());
			return send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(u.file.toPath()));
		}
		Matcher m = CALL.matcher(path);
		if (!m.matches()) return text(ex, 404, "text/plain", "not found");
		String call = m.group(1), guid = m.group(2), sig = m.group(3);
		if (!method.equals(call.equals("register") ? "GET" : "POST")) return text(ex, 405, "text/plain", "method not allowed");
		boolean guidOk = GUID.matcher(guid).matches();
		String json = "application/json; charset=utf-8";
		switch (call) {
			case "register":
				if (!guidOk || !sig.equals(sign(guid))) return text(ex, 200, json, "{\"errorcode\":403}");
				return text(ex, 200, json, "{\"errorcode\":200,\"srvtime\":" + (System.currentTimeMillis() + clockOffset) + "}");
			case "report": {
				List<String> objs = guidOk && sig.equals(sign(body)) ? splitArray(body) : null;
				if (objs == null) return text(ex, 200, "text/plain; charset=utf-8", "denied");
				synchronized (this) { reports.add(body); payloads.addAll(objs); }
				return text(ex, 200, "text/plain; charset=utf-8", REPORT_ACK);
			}
			case "games": {
				if (!guidOk || !sig.equals(sign(body))) return text(ex, 200, json, "{\"errorcode\":403}");
				Map<String, String> white = loadWhitelist();
				StringBuilder sb = new StringBuilder();
				List<String> seen = new ArrayList<>();
				Matcher s = STRING.matcher(body);
				while (s.find()) {
					String pkg = s.group(1);
					if (!white.containsKey(pkg) || seen.contains(pkg)) continue;
					seen.add(pkg);
					sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(white.get(pkg))
							.append(",\"pkg\":\"").append(pkg).append("\"}");
				}
				return text(ex, 200, json, "{\"errorcode\":200,\"games\":[" + sb + "]}");
			}
			default: { // dispatch
				if (!guidOk || !sig.equals(sign(body))) return text(ex, 200, json, "{\"errorcode\":403}");
				Matcher c = CLIENTVER.matcher(body);
				if (!c.find()) return text(ex, 200, json, "{\"errorcode\":400}");
				Update u = loadUpdate();
				if (u == null || u.versionCode <= Long.parseLong(c.group(1))) return text(ex, 200, json, "{\"errorcode\":304}");
				String hash = sha1Hex(u.xml().getBytes(StandardCharsets.UTF_8));
				return text(ex, 200, json, "{\"errorcode\":200,\"data\":\"" + BASE + "/update.xml\",\"hash\":\""
						+ hash + "\",\"hashtype\":\"SHA-1\"}");
			}
		}
	}

	/** The top-level objects of a JSON array, or null if body is not an array of objects. */
	static List<String> splitArray(String body) {
		String b = body.trim();
		if (!b.startsWith("[") || !b.endsWith("]")) return null;
		List<String> out = new ArrayList<>();
		int depth = 0, start = -1;
		boolean inStr = false;
		for (int i = 1; i < b.length() - 1; i++) {
			char ch = b.charAt(i);
			if (inStr) {
				if (ch == '\\') i++;
				else if (ch == '"') inStr = false;
			} else if (ch == '"') {
				inStr = true;
			} else if (ch == '{' || ch == '[') {
				if (depth++ == 0) { if (ch != '{') return null; start = i; }
			} else if (ch == '}' || ch == ']') {
				if (--depth < 0) return null;
				if (depth == 0) out.add(b.substring(start, i + 1));
			} else if (depth == 0 && ch != ',' && !Character.isWhitespace(ch)) {
				return null;
			}
		}
		return depth == 0 && !inStr ? out : null;
	}

	private Map<String, String> loadWhitelist() throws IOException {
		Map<String, String> white = new LinkedHashMap<>();
		File f = new File(dataDir, "games.txt");
		if (!f.isFile()) return white;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2 && parts[0].matches("\\d+")) white.put(parts[1], parts[0]);
		}
		return white;
	}

	private static class Update {
		long versionCode;
		String versionName, release, description;
		File file;

		String xml() throws IOException {
			StringBuilder sb = new StringBuilder("<update><version value=\"" + esc(versionName) + "\"/>");
			sb.append("<release value=\"").append(esc(release)).append("\"/><description>");
			for (String line : description.split("\\||\\r?\\n")) sb.append("<line>").append(esc(line)).append("</line>");
			sb.append("</description><url value=\"" + BASE + "/update.apk\"/>");
			sb.append("<size value=\"").append(file.length()).append("\"/><hashtype value=\"1\"/>");
			sb.append("<hash value=\"").append(sha1Hex(Files.readAllBytes(file.toPath()))).append("\"/>");
			return sb.append("<type value=\"0\"/></update>").toString();
		}
	}

	/** The update held, or null when update.properties or the file it names is missing. */
	private Update loadUpdate() throws IOException {
		File f = new File(dataDir, "update.properties");
		if (!f.isFile()) return null;
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) { p.load(r); }
		Update u = new Update();
		u.versionCode = Long.parseLong(p.getProperty("versionCode", "0").trim());
		u.versionName = p.getProperty("versionName", "" + u.versionCode).trim();
		u.release = p.getProperty("release", "").trim();
		u.description = p.getProperty("description", "");
		String name = p.getProperty("file", "").trim();
		u.file = new File(dataDir, name);
		return name.isEmpty() || !u.file.isFile() ? null : u;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private int text(HttpExchange ex, int status, String type, String s) throws IOException {
		return send(ex, status, type, s.getBytes(StandardCharsets.UTF_8));
	}

	private int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) ex.getResponseBody().write(bytes);
		return status;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java VendorServer.java PORT DATA_DIR");
			System.exit(2);
		}
		VendorServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		s.log = true;
		System.out.println("listening on " + s.getPort());
		Thread.currentThread().join();
	}
}
