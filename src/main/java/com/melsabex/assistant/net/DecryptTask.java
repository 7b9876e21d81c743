/*
 * Per-request option that DownloadManager2.addTask applies to a task before building its request.
 * When enabled and given a referer, applyTo sets that referer as the task's Referer header;
 * otherwise the task is left unchanged.
 */
package com.melsabex.assistant.net;

/**
 * How a DownloadManager2 download is fetched: the page the audio belongs to goes as its Referer.
 * No decoding of the body is named anywhere, so none is done.
 */
public class DecryptTask {
	public static int DEFAULT_TYPE = 0;
	public static String refererHeader = "Referer";

	public final int type;
	public final String referer;
	public final boolean enabled;

	public DecryptTask(int type, String referer, boolean enabled) {
		this.type = type;
		this.referer = referer;
		this.enabled = enabled;
	}

	void applyTo(RequestInfo task) {
		if (enabled && referer != null) task.putHeader(refererHeader, referer);
	}
}
