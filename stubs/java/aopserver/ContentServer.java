// Content server replacement: answers the app's JSON requests from a local data file
// and serves the files (pictures) next to it. Runs on 127.0.0.1 only.
package aopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
	private final JSONObject data;
	private final File dir;
	private HttpServer server;
	private ExecutorService executor;
	private String baseUrl;

	public ContentServer(JSONObject data, File dir) {
		this.data = data;
		this.dir = dir;
	}

	public static ContentServer fromFile(File dataFile) throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		try {
			return new ContentServer(new JSONObject(text), dataFile.getAbsoluteFile().getParentFile());
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile, e);
		}
	}

	public synchronized JSONArray rows(String name) {
		JSONArray rows = data.optJSONArray(name);
		if (rows == null) {
			rows = new JSONArray();
			try {
				data.put(name, rows);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return rows;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
		int bound = server.getAddress().getPort();
		baseUrl = "http://127.0.0.1:" + bound;
		return bound;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ContentServer cs = fromFile(new File(args[0]));
		int port = cs.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] out = answer(new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "application/json; charset=UTF-8", out);
			} else {
				File f = new File(dir, ex.getRequestURI().getPath());
				if (!f.toPath().normalize().startsWith(dir.toPath().normalize()) || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String name = f.getName();
				String type = name.endsWith(".png") ? "image/png"
						: name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
				send(ex, 200, type, Files.readAllBytes(f.toPath()));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private synchronized JSONObject answer(JSONObject req) throws JSONException {
		String name = req.optString("request");
		JSONArray bodylist = req.optJSONArray("bodylist");
		JSONObject body = bodylist != null && bodylist.length() > 0 ? bodylist.getJSONObject(0) : new JSONObject();
		JSONArray rows = rows(name);
		JSONArray result = new JSONArray();
		String code;

		if (name.equals("CLIENT_LOG") || name.equals("USER_FEEDBACK")) {
			rows.put(body);
			System.out.println(name + " " + body);
			code = "0";
		} else if (name.equals("UPDATE_VERSION")) {
			if (rows.length() == 0) {
				code = "3";
			} else {
				JSONObject newest = rows.getJSONObject(rows.length() - 1);
				if (newest.optString("VERSION").equals(body.optString("VERSION"))) {
					code = "4";
				} else {
					result.put(withServer(newest));
					code = "0";
				}
			}
		} else {
			JSONArray matched = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (matches(row, body)) {
					matched.put(row);
				}
			}
			int from = 0;
			int to = matched.length();
			if (body.has("PAGE") && body.has("PAGESIZE")) {
				int page = Integer.parseInt(body.getString("PAGE"));
				int size = Integer.parseInt(body.getString("PAGESIZE"));
				from = (page - 1) * size;
				to = Math.min(to, page * size);
			}
			for (int i = Math.max(from, 0); i < to; i++) {
				result.put(withServer(matched.getJSONObject(i)));
			}
			code = result.length() > 0 ? "0" : "3";
		}

		JSONObject answer = new JSONObject();
		answer.put("ret_code", code);
		answer.put("bodylist", result);
		return answer;
	}

	private static boolean matches(JSONObject row, JSONObject body) {
		Iterator<String> keys = body.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			if (row.has(k) && !row.optString(k).equals(body.optString(k))) {
				return false;
			}
		}
		return true;
	}

	private JSONObject withServer(JSONObject row) throws JSONException {
		JSONObject copy = new JSONObject();
		Iterator<String> keys = row.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			copy.put(k, row.optString(k).replace("{server}", baseUrl));
		}
		return copy;
	}
}
