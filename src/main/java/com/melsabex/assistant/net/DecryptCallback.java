/*
 * Callback interface through which DownloadManager2 reports the start, progress, failure and
 * completion of its tasks. Each registered callback hears only the tasks whose type equals its
 * getType().
 */
package com.melsabex.assistant.net;

/**
 * Receives the events of the DownloadManager2 tasks whose type equals getType(). extra is the
 * task's putExtra map.
 */
public interface DecryptCallback {
	int getType();

	void onDecryptStart(int taskId, Object extra);

	void onDecryptProgress(int taskId, int total, int current, Object extra);

	/** errCode is the HTTP status or HttpDownloader's negative code (-1002: no storage left). */
	void onDecryptFailed(int taskId, int errCode, String errMsg, Object extra);

	/** result is the path of the finished file. */
	void onDecryptDone(int taskId, Object result, Object extra);
}
