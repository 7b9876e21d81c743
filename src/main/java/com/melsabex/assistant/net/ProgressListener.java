package com.melsabex.assistant.net;

/**
 * Receives the events of one DownloadRequest from HttpDownloader.
 */
public interface ProgressListener {
	/**
	 * Called on the request's thread with finished false for each block read, and on the
	 * handler's thread with finished true every chunk ratio of the total.
	 */
	void onProgress(int id, int total, int loaded, boolean finished);

	/** The result: code is the HTTP status, or a negative error code; data the body, file path or error. */
	void onComplete(int id, int code, Object data, Object tag);
}
