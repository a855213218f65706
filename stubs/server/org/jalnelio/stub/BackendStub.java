/*
 * Stand-in for the backend that commands the children's watches (not rebuilt): a small HTTP server
 * on a loopback port that keeps its state in memory, seeded from stubs/server/backend.json, and
 * answers each endpoint the app calls from that state and from what the request sends. It also
 * serves each watch's photo from stubs/server/photos. Start it alone with
 *   mvn -q test-compile exec:java -Dexec.mainClass=org.jalnelio.stub.BackendStub -Dexec.classpathScope=test -Dexec.args=8088
 * and point the app at it with -Djalnelio.server=http://127.0.0.1:8088.
 */
package org.jalnelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {
	private static final Path DIR = Paths.get("stubs", "server");
	private final JSONObject data;
	private final HttpServer server;

	private BackendStub(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("backend.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a stand-in with fresh state; port 0 takes a free port. */
	public static BackendStub start(int port) throws IOException, JSONException {
		return new BackendStub(port);
	}

	/** The value for the app's jalnelio.server setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The state the stand-in answers from, for a test to set up a case. */
	public JSONObject state() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("backend stand-in at " + stub.url());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/photo/")) {
				Path photo = DIR.resolve("photos").resolve(Paths.get(path).getFileName().toString());
				send(exchange, 200, "image/png", Files.readAllBytes(photo));
				return;
			}
			JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			JSONObject reply = answer(path.substring(path.lastIndexOf('/') + 1), request, exchange);
			if (reply == null) {
				send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | IOException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String endpoint, JSONObject request, HttpExchange exchange) throws JSONException {
		JSONObject reply = new JSONObject().put("resultCode", 0);
		JSONObject watch = data.getJSONObject("watches").optJSONObject(request.optString("serie_no"));
		switch (endpoint) {
		case "doDownLoadDeviceData.do": {
			JSONObject account = account("user_id", request.optString("user_id"));
			if (account != null) {
				JSONArray devices = new JSONArray();
				JSONArray ids = account.getJSONArray("watches");
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
				for (int i = 0; i < ids.length(); i++) {
					String id = ids.getString(i);
					devices.put(new JSONObject().put("serie_no", id)
							.put("name", data.getJSONObject("watches").getJSONObject(id).getString("name"))
							.put("photo", host + "/photo/" + id + ".png"));
				}
				reply.put("resultCode", 1).put("device_message", devices);
			}
			return reply;
		}
		case "doUpdateApp.do": {
			JSONObject newest = data.getJSONObject("newest_version");
			if (newest.getInt("apk_version_code") > request.optInt("version_code")) {
				reply.put("resultCode", 1).put("apk_version_code", newest.getString("apk_version_code"))
						.put("download_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
								+ newest.getString("download_url"));
			}
			return reply;
		}
		case "doGetMsg.do": {
			JSONObject account = account("user_id", request.optString("user_id"));
			if (account != null) {
				JSONArray messages = new JSONArray();
				JSONArray ids = account.getJSONArray("watches");
				for (int i = 0; i < ids.length(); i++) {
					JSONArray own = data.getJSONObject("watches").getJSONObject(ids.getString(i)).getJSONArray("messages");
					for (int j = 0; j < own.length(); j++) {
						messages.put(new JSONObject(own.getJSONObject(j).toString()).put("serie_no", ids.getString(i)));
					}
				}
				reply.put("resultCode", 1).put("msg_count", messages.length()).put("msg_array", messages);
			}
			return reply;
		}
		case "doGetClockInfo.do":
			if (owns(request, watch)) {
				reply.put("resultCode", 1).put("clock", watch.getJSONArray("clocks"));
			}
			return reply;
		case "doClockInfo.do":
			if (owns(request, watch)) {
				changeClock(watch.getJSONArray("clocks"), request, reply);
			}
			return reply;
		case "doGetLocationStatus.do":
			if (owns(request, watch)) {
				reply.put("resultCode", 1).put("status", watch.getString("location_status"));
			}
			return reply;
		case "doLocationStatus.do":
			if (owns(request, watch)) {
				watch.put("location_status", request.getString("status"));
				reply.put("resultCode", 1);
			}
			return reply;
		case "doFindBaby.do":
			if (data.getJSONObject("watches").has(request.optString("serial_number"))) {
				reply.put("resultCode", 1);
			}
			return reply;
		case "doFindPassword.do": {
			JSONObject account = account("phone", request.optString("user_phone"));
			if (account != null && !request.optString("new_password").isEmpty()) {
				account.put("password", request.getString("new_password"));
				reply.put("resultCode", 1);
			}
			return reply;
		}
		case "doGetMedia.do":
		case "doMediaModifyStatus.do":
			if (owns(request, watch)) {
				reply.put("resultCode", 1).put("content", mediaContent(watch.getJSONObject("media")));
			}
			return reply;
		case "doMedia.do":
			if (owns(request, watch)) {
				watch.put("playing", request.getString("name"));
				reply.put("resultCode", 1);
			}
			return reply;
		default:
			return null;
		}
	}

	/** The account whose field key holds value, or null. */
	private JSONObject account(String key, String value) throws JSONException {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString(key).equals(value)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whether the request's user has the watch. */
	private boolean owns(JSONObject request, JSONObject watch) throws JSONException {
		JSONObject account = account("user_id", request.optString("user_id"));
		if (watch == null || account == null) {
			return false;
		}
		JSONArray ids = account.getJSONArray("watches");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(request.getString("serie_no"))) {
				return true;
			}
		}
		return false;
	}

	/** type 0 adds a clock (the reply carries its clockId), 1 edits one, 2 deletes one. */
	private void changeClock(JSONArray clocks, JSONObject request, JSONObject reply) throws JSONException {
		String type = request.getString("type");
		String clockId = request.optString("clockId");
		if ("0".equals(type)) {
			int next = 1;
			for (int i = 0; i < clocks.length(); i++) {
				next = Math.max(next, Integer.parseInt(clocks.getJSONObject(i).getString("clockId")) + 1);
			}
			clockId = String.valueOf(next);
			clocks.put(new JSONObject());
			copyClock(request, clockId, clocks.getJSONObject(clocks.length() - 1));
			reply.put("resultCode", 1).put("clockId", clockId);
			return;
		}
		for (int i = 0; i < clocks.length(); i++) {
			if (clocks.getJSONObject(i).getString("clockId").equals(clockId)) {
				if ("1".equals(type)) {
					copyClock(request, clockId, clocks.getJSONObject(i));
				} else if ("2".equals(type)) {
					clocks.remove(i);
				} else {
					return;
				}
				reply.put("resultCode", 1);
				return;
			}
		}
	}

	private static void copyClock(JSONObject request, String clockId, JSONObject clock) throws JSONException {
		clock.put("clockId", clockId);
		for (String key : new String[] { "name", "time", "repeat", "tip", "close" }) {
			clock.put(key, request.getString(key));
		}
	}

	/** The media lists as "type@name$id*name$id*#type@...". */
	private static String mediaContent(JSONObject media) throws JSONException {
		StringBuilder content = new StringBuilder();
		JSONArray types = media.names();
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONArray items = media.getJSONArray(types.getString(i));
			content.append(i == 0 ? "" : "#").append(types.getString(i)).append('@');
			for (int j = 0; j < items.length(); j++) {
				content.append(items.getJSONObject(j).getString("name")).append('$')
						.append(items.getJSONObject(j).getString("id")).append('*');
			}
		}
		return content.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
