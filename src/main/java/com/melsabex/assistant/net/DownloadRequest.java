/*
 * Holds what HttpDownloader needs for one request: id, URL, method, listener and tag, the
 * save-file, resume and size state, and optional headers, form parameters or a file upload.
 * toHttpRequest builds an Apache HttpClient request from this. A POST gets a multipart body when
 * an upload path is set and a URL-encoded form otherwise, and a GET gets no body. The custom
 * headers and, when resuming, a Range header are then added.
 */
package com.melsabex.assistant.net;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP request run by HttpDownloader. With a file path the body is saved (appended to what
 * is already there when resumable), otherwise it is returned as text.
 */
public class DownloadRequest {
	public enum HttpMethod {
		METHOD_GET, METHOD_POST
	}

	/**
	 * One fixed boundary for every multipart body, used both in the part separators and in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "----HttpDownloaderBoundary7MA4YWxk";

	private int id;
	private String url;
	private HttpMethod method;
	private ProgressListener listener;
	/**
	 * DownloadManager2 puts its DownloadTask here and casts onComplete's tag back to it.
	 */
	public Object tag;
	/** Set by HttpDownloader once the status line of the current attempt has arrived. */
	public boolean responded;
	/**
	 * volatile because cancel and markTimedOut may run on a different thread from the one that
	 * reads isCancelled.
	 */
	private volatile boolean cancelled;
	private int code;
	private Object data;
	private String filePath;
	private int totalSize;
	private volatile int downloadedSize;
	private boolean resumable;
	private int priority;
	/** Extra request headers (e.g. Referer), sent as they are. */
	public Map<String, String> headers;
	private Map<String, Object> postParams;
	private String uploadPath;
	private String uploadField;
	private Hashtable<?, ?> uploadParams;

	public DownloadRequest(int id, String url, HttpMethod method, ProgressListener listener, Object tag) {
		this.id = id;
		this.url = url;
		this.method = method;
		this.listener = listener;
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}

	/** After the -1009 time-out has been reported, a late response is dropped like a cancelled one. */
	public void markTimedOut() {
		// Raises the same flag as cancel, so isCancelled cannot tell a timed-out request from a
		// cancelled one.
		cancelled = true;
	}

	public boolean isCompleted() {
		// An unknown or zero total never counts as complete; with a total of 500, 500 downloaded
		// bytes do.
		return totalSize > 0 && downloadedSize >= totalSize;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getFilePath() {
		return filePath;
	}

	/** The file the body is saved to. */
	public void setSaveFileName(String path) {
		this.filePath = path;
	}

	/** The save file as renamed by HttpDownloader after a redirect or Content-Disposition. */
	public void setFileName(String path) {
		this.filePath = path;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	/** Bytes in the save file so far; set before submitting to resume after them. */
	public void setProgress(int downloaded, boolean finished) {
		this.downloadedSize = downloaded;
	}

	/** A progress message is posted every hundredth of the total. */
	public float getChunkRatio() {
		return 0.01f;
	}

	public boolean isResumable() {
		return resumable;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	/** null: HttpDownloader reads text bodies as UTF-8. */
	public String getCharset() {
		return null;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPostParams(Map<String, Object> params) {
		this.postParams = params;
	}

	/** A null path means no upload; otherwise the file goes as a multipart field with the params. */
	public void setUploadFile(String path, String field, Hashtable<?, ?> params) {
		this.uploadPath = path;
		this.uploadField = field;
		this.uploadParams = params;
	}

	public HttpUriRequest toHttpRequest() throws IOException {
		HttpRequestBase request;
		if (method == HttpMethod.METHOD_POST) {
			HttpPost post = new HttpPost(url);
			// An upload path takes precedence: the post params are then ignored and only the
			// upload params go into the body.
			post.setEntity(uploadPath != null ? createMultipart() : createForm());
			request = post;
		} else {
			request = new HttpGet(url);
		}
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header of the same name, and Range is set after this
				// loop, so it overrides a Range given in headers.
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		// Nothing saved yet means no Range and the full body is requested; otherwise the range is
		// open-ended, running to the end of the resource.
		if (resumable && downloadedSize > 0) {
			request.setHeader("Range", "bytes=" + downloadedSize + "-");
		}
		return request;
	}

	private HttpEntity createForm() throws UnsupportedEncodingException {
		// No params gives a null entity, so the POST goes out without a body.
		if (postParams == null) return null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> param : postParams.entrySet()) {
			// Values are turned into text with String.valueOf, so a null value is sent as the text
			// null.
			pairs.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
		}
		return new UrlEncodedFormEntity(pairs, "UTF-8");
	}

	private HttpEntity createMultipart() throws UnsupportedEncodingException {
		File file = new File(uploadPath);
		MultiSourceEntity entity = new MultiSourceEntity();
		StringBuilder head = new StringBuilder();
		if (uploadParams != null) {
			for (Map.Entry<?, ?> param : uploadParams.entrySet()) {
				// Each upload param becomes its own text part ahead of the file part; Hashtable
				// iteration gives the params no fixed order.
				head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
						.append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
			}
		}
		// Without a field name the file part is called file, and its filename is the last path
		// segment of uploadPath.
		head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
				.append(uploadField == null ? "file" : uploadField).append("\"; filename=\"").append(file.getName())
				.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		entity.addBytes(head.toString().getBytes("UTF-8"), 0);
		entity.addFile(file, 0);
		// The closing boundary carries the trailing -- that ends the multipart body.
		entity.addBytes(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"), 0);
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		return entity;
	}
}
