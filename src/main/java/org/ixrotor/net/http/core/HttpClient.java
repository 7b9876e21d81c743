/*
 * A lazily created shared client. It opens a connection for the request's URL, sets timeouts and
 * redirect following, copies the request's headers, then blocks in getResponseCode until the
 * status arrives. The open connection is handed to HttpResponse, which owns it from then on.
 */
package org.ixrotor.net.http.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import network.HttpResponse;

import org.ixrotor.util.LogUtils;

/**
 * Runs {@link HttpRequest}s over HttpURLConnection, following redirects.
 */
public class HttpClient {
	private static HttpClient instance;

	/**
	 * Milliseconds: 20 s to connect, 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * Returns null when the connection fails. Any status code gives a response; the caller must
	 * close it.
	 */
	public HttpResponse execute(HttpRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.url()).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> header : request.headers().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			// getResponseCode sends the request and reads the status line; the connection stays
			// open so the response can read the body.
			return new HttpResponse(connection, connection.getResponseCode());
		} catch (IOException e) {
			LogUtils.printException(e);
			if (connection != null) {
				// No response owns the connection on this path, so it is disconnected here.
				connection.disconnect();
			}
			return null;
		}
	}
}
