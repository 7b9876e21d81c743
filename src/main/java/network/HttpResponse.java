/*
 * Wraps an open HttpURLConnection and its status code. The body stream is opened on the first
 * byteStream call and cached in Body. close shuts that stream, if one was opened, and then
 * disconnects.
 */
package network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response of {@link org.ixrotor.net.http.core.HttpClient}: status code and body stream.
 */
public class HttpResponse {
	private final HttpURLConnection connection;
	private final int code;
	private Body body;

	public HttpResponse(HttpURLConnection connection, int code) {
		this.connection = connection;
		this.code = code;
	}

	/**
	 * True for 2xx codes.
	 */
	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}

	public Body body() {
		if (body == null) {
			body = new Body();
		}
		return body;
	}

	public void close() {
		// A body that was never read has no stream to close.
		if (body != null && body.stream != null) {
			try {
				body.stream.close();
			} catch (IOException e) {
				// already closed or broken: nothing to free
			}
		}
		connection.disconnect();
	}

	public class Body {
		private InputStream stream;

		/**
		 * The error stream for unsuccessful codes.
		 */
		public InputStream byteStream() throws IOException {
			if (stream == null) {
				// getInputStream throws for error codes, so the error stream is read for them; it
				// can be null when the server sent no body.
				stream = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
			}
			return stream;
		}
	}
}
