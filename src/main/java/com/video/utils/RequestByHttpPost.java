/*
 * Sends form-encoded POST or plain GET requests through one helper that reads the whole response
 * body as UTF-8. doPost joins the map entries as key=value pairs separated by &, URL-encoding both
 * parts, while doGet sends no body. Callers get the body text, "" on a non-200 status or an I/O
 * error, and "timeout" on a socket timeout.
 */
package com.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests a url and returns the response body: "" when the server fails, "timeout" on a timeout.
 */
public class RequestByHttpPost {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	public static String doPost(Map<String, String> params, String url) {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// For a map that iterates a=1 and then b="x y", the body becomes a=1&b=x+y,
					// because URLEncoder turns a space into +.
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return request("POST", url, body.toString());
	}

	public static String doGet(String url) {
		return request("GET", url, null);
	}

	private static String request(String method, String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// doPost always passes a string, even an empty one, so POST alone turns on output and
			// writes the body.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
				bytes.write(buffer, 0, len);
			in.close();
			return bytes.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "timeout";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// The finally block runs on every path, including the early "" return, so the
			// connection is always released.
			if (conn != null)
				conn.disconnect();
		}
	}
}
