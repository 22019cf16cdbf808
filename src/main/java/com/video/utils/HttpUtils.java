/*
 * Opens a connection to an image url with a 6000 ms connect timeout and returns the response
 * stream only when the status is 200.
 */
package com.video.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * The image's stream, or null unless the server answers 200.
	 */
	public InputStream getImageViewInputStream(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(6000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}
}
