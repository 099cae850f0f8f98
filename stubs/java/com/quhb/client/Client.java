// Replacement for an outside library: posts a JsonRequest to the content server
// and reads back a JsonResponse. The system property "aop.server" (scheme://host:port)
// replaces the address in INTERFACE_URL, keeping its path.
package com.quhb.client;

import com.quhb.json.JsonRequest;
import com.quhb.json.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Client {
	public static String INTERFACE_URL;

	public static JsonResponse getResponse(JsonRequest req) throws Exception {
		JSONArray body = new JSONArray();
		for (HashMap<String, String> row : req.getBodylist()) {
			JSONObject o = new JSONObject();
			if (row != null) {
				for (Map.Entry<String, String> e : row.entrySet()) {
					o.put(e.getKey(), e.getValue());
				}
			}
			body.put(o);
		}
		JSONObject json = new JSONObject();
		json.put("clientid", req.getClientid());
		json.put("request", req.getRequest());
		json.put("bodylist", body);

		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl()).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
			}
			JSONObject answer = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			ArrayList<HashMap<String, String>> rows = new ArrayList<>();
			JSONArray list = answer.optJSONArray("bodylist");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				HashMap<String, String> row = new HashMap<>();
				Iterator<String> keys = o.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					row.put(k, o.getString(k));
				}
				rows.add(row);
			}
			return new JsonResponse(answer.getString("ret_code"), rows);
		} finally {
			conn.disconnect();
		}
	}

	private static String serverUrl() throws Exception {
		String server = System.getProperty("aop.server");
		if (server == null || server.isEmpty()) {
			return INTERFACE_URL;
		}
		URL url = new URL(INTERFACE_URL);
		String path = url.getFile();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + path;
	}
}
