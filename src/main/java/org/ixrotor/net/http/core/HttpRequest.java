/*
 * Builder collects a URL and headers in insertion order. build copies the header map, so later
 * builder calls do not reach a built request.
 */
package org.ixrotor.net.http.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request: its URL and headers, built with {@link Builder}.
 */
public class HttpRequest {
	private final String url;
	private final Map<String, String> headers;

	private HttpRequest(Builder builder) {
		this.url = builder.url;
		// The copy keeps insertion order, which is the order HttpClient sets the headers.
		this.headers = new LinkedHashMap<String, String>(builder.headers);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String url() {
		return url;
	}

	public Map<String, String> headers() {
		return headers;
	}

	public static class Builder {
		private String url;
		private Map<String, String> headers = new LinkedHashMap<String, String>();

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * A null value removes the header.
		 */
		public Builder header(String name, String value) {
			if (value == null) {
				headers.remove(name);
			} else {
				// A repeated name replaces the earlier value rather than adding a second header.
				headers.put(name, value);
			}
			return this;
		}

		public HttpRequest build() {
			return new HttpRequest(this);
		}
	}
}
