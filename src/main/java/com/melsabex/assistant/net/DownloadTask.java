/*
 * Extends RequestInfo with the final path, the resume flag, the owner's id, and the byte counts
 * that DownloadManager2 writes through setSizes. state holds the STATE_ values the manager moves
 * the task through.
 */
package com.melsabex.assistant.net;

/**
 * A DownloadManager2 download. As ChapterDownloadManager fills it: contentType is the source url,
 * progress the type of the DecryptCallback it reports to, taskId its id. The file is written to
 * localPath + ".tmp" and renamed to localPath when done.
 */
public class DownloadTask extends RequestInfo {
	/** Sub-states kept in state: started, receiving, paused, failed, done. */
	public static final int STATE_STARTED = 10;
	public static final int STATE_RUNNING = 20;
	public static final int STATE_PAUSED = 11;
	public static final int STATE_FAILED = 12;
	public static final int STATE_DONE = 13;

	public String localPath;
	/** true: a restart continues the .tmp file with a Range request; false: it starts over. */
	public boolean resumeEnabled;
	/** The owner's id for the task; setId writes it too. */
	public String extras;
	/**
	 * volatile because these are written from progress calls and read from other threads.
	 */
	private volatile long currentSize;
	private volatile long totalSize;

	public DownloadTask() {
	}

	public DownloadTask(int taskId) {
		this.taskId = taskId;
	}

	public void setId(String id) {
		this.extras = id;
	}

	public int getState() {
		return state;
	}

	/**
	 * getState, getStatus and getSubStatus all return the same state field.
	 */
	public int getStatus() {
		return state;
	}

	public int getSubStatus() {
		return state;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public long getDownloadedSize() {
		return currentSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/** Downloaded part of the total, scaled to 0..scale; 0 while the total is unknown. */
	public int getProgress(int scale) {
		// Uses long arithmetic: 250 of 1000 bytes at scale 100 gives 25, and a large currentSize
		// times scale does not overflow int.
		return totalSize > 0 ? (int) (currentSize * scale / totalSize) : 0;
	}

	/**
	 * Called from DownloadManager2.onProgress on each progress event.
	 */
	void setSizes(long current, long total) {
		currentSize = current;
		totalSize = total;
	}
}
