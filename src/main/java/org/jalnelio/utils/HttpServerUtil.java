/*
 * Sends one JSON POST per call and reads the whole reply body as UTF-8 text. Connect and read
 * timeouts are 10 seconds each, and a system property can redirect the server address before
 * connecting.
 */
package org.jalnelio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与服务器通信的唯一入口。系统属性 jalnelio.server（例如 http://127.0.0.1:8088）设置时，
 * 替换每个请求地址的协议、主机和端口；未设置时使用代码中的地址。
 */
public class HttpServerUtil {
	public static final String SERVER_PROPERTY = "jalnelio.server";
	/**
	 * In milliseconds. A read that runs past it throws SocketTimeoutException, which
	 * ConnectToLinkTask reports as -6.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * POST json 到 url，返回服务器的回复文本；服务器回复非 200 时抛出 IOException。
	 */
	public static String invokeServer(String url, String json) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.isEmpty()) {
			url = server + new URL(url).getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any code other than 200 throws, including other 2xx codes.
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until the end of the stream, so a reply of any length is kept
			// whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs both on success and on every exception.
			conn.disconnect();
		}
	}
}
