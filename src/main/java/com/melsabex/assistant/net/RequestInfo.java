/*
 * Holds one request task's state: id, status, progress, flags, URL, method, target file name,
 * body, headers and extra values, plus its DownloadRequest. Equality and hashing use only taskId,
 * so two infos with the same id count as the same task in sets and maps. Headers and extras are
 * created on the first put, so their getters return null until then.
 */
package com.melsabex.assistant.net;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {
	public static int STATUS_WAITING=1;
	public static int STATUS_RUNNING=2;
	public static int STATUS_PAUSED=3;
	public static int STATUS_DONE=4;
	public static int STATUS_FAILED=5;

	public int taskId;
	public int state=STATUS_WAITING;
	public int progress;
	public boolean cancelled;
	public boolean finished;
	public String contentType;
	public String url;
	public String fileName;
	public DownloadRequest.HttpMethod method;
	public byte[] body;

	public Map<String, Object> extraData;
	private Map<String, Object> extras;
	private Map<String, String> headers;
	protected DownloadRequest request;
	public RequestInfo() {

	}
	public RequestInfo(DownloadRequest.HttpMethod method) {
		this.method = method;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getOrDefault(Object obj, String key, T defaultValue) {
		T v=defaultValue;
		if (obj!=null&&obj instanceof Map<?,?>){
			Object val=((Map<String,Object>) obj).get(key);
			if (val!=null) v=(T)val;
		}
		return v;
	}
	public void copyFrom(RequestInfo info) {
		// Copies references, not contents, so both infos then share the same maps, body array and
		// request.
		if (info!=null) {
			this.request=info.request;
			this.taskId=info.taskId;
			this.progress=info.progress;
			this.state=info.state;
			this.cancelled=info.cancelled;
			this.finished=info.finished;
			this.contentType=info.contentType;
			this.url=info.url;
			this.fileName=info.fileName;
			this.method=info.method;
			this.extras=info.extras;
			this.headers=info.headers;
			this.body=info.body;
			this.extraData=info.extraData;
		}
	}

	public void putExtra(String key,Object value) {
		if (extras==null) extras=new HashMap<String, Object>();
		extras.put(key, value);
	}
	public void putHeader(String key,String value) {
		if (headers==null) headers=new HashMap<String, String>();
		headers.put(key, value);
	}
	public boolean equals(Object o) {
		if (o!=null&&o instanceof RequestInfo) {
			if (taskId==((RequestInfo) o).taskId) return true;
		}
		return false;
	}
	public void onStart() {
	}
	
	public void onFinish() {
	}
	public int hashCode() {
		return taskId;
	}
	public Map<String, String> getHeaders() {
		return headers;
	}
	public Object getExtras(){
		return extras;
	}
}
