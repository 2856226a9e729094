/*
 * Fetches a URL's body as text with GET, for short replies such as the hash that Utils.checkHash
 * compares.
 */
package com.zalvevia.diygallery.http_post;

import com.zalvevia.diygallery.AppImageLazyLoader.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	/**
	 * GETs the URL and returns the body trimmed, or null when the request fails.
	 */
	public static String getResponseFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading get fifteen seconds each, so a dead server fails the call
			// instead of hanging it.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			Utils.copyStream(in, body);
			in.close();
			// The body is trimmed so a trailing newline does not break comparisons. Any exception
			// yields null, and the finally disconnects on every path.
			return body.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
