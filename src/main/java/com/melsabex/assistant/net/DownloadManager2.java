/*
 * Singleton that turns addTask and download calls into DownloadTasks, points each at localPath +
 * ".tmp" through a DownloadRequest, and submits it to HttpDownloader with itself as the
 * ProgressListener. The tasks map holds live tasks by id so onProgress can find them. onComplete
 * takes the task from the request tag, renames the .tmp file and passes the outcome to the
 * callbacks whose type matches task.progress. cancelledIds keeps the ids stopped by pause, delete
 * or cancel until startTask clears them.
 */
package com.melsabex.assistant.net;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File downloads on HttpDownloader. Each task carries a type; its events go to the registered
 * DecryptCallbacks whose getType() equals it. Start events come on the caller's thread, the
 * others on the thread HttpDownloader was created on.
 */
public class DownloadManager2 implements ProgressListener {
	/**
	 * Created lazily by the synchronized init; the Context passed in is not kept.
	 */
	private static DownloadManager2 instance;

	/**
	 * Copy-on-write, so the dispatch loops iterate a snapshot and a callback may unregister itself
	 * while it is being notified; adding the same callback twice has no effect.
	 */
	private final Set<DecryptCallback> callbacks = new CopyOnWriteArraySet<DecryptCallback>();
	/** Started and paused tasks by id. */
	private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
	private final Set<Integer> cancelledIds = new CopyOnWriteArraySet<Integer>();
	/**
	 * addTask ids run 1, 2, 3 and so on; download() takes the caller's id instead, which may
	 * coincide with one of these.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);

	private DownloadManager2() {
	}

	public static synchronized void init(Context context) {
		if (instance == null) instance = new DownloadManager2();
	}

	public static DownloadManager2 getInstance(Context context) {
		init(context);
		return instance;
	}

	public static DownloadManager2 getManager(Context context) {
		return getInstance(context);
	}

	public void registerCallback(DecryptCallback callback) {
		callbacks.add(callback);
	}

	public void unregisterCallback(DecryptCallback callback) {
		callbacks.remove(callback);
	}

	public int addTask(String url, String path, int type) {
		return addTask(url, path, type, null);
	}

	/** Downloads url to path for the callbacks of the given type; returns the task id. */
	public int addTask(String url, String path, int type, DecryptTask[] decryptTasks) {
		DownloadTask task = newTask(nextId.getAndIncrement(), url, path, type);
		if (decryptTasks != null) {
			// Headers go onto the task before startTask, which copies them into the request.
			for (DecryptTask decryptTask : decryptTasks) decryptTask.applyTo(task);
		}
		startTask(task);
		return task.taskId;
	}

	/** A download whose id is also its type, for a callback that answers getType() with that id. */
	public void download(String url, String path, int taskId) {
		// The id and the type are the same number, so only a callback whose getType() equals
		// taskId hears this download; a live task with that id is replaced in the map.
		startTask(newTask(taskId, url, path, taskId));
	}

	private DownloadTask newTask(int id, String url, String path, int type) {
		DownloadTask task = new DownloadTask(id);
		task.contentType = url;
		task.localPath = path;
		task.progress = type;
		return task;
	}

	/**
	 * Starts or restarts the task: a request still running for it is stopped, and the cancelled
	 * flag is cleared.
	 */
	public void startTask(DownloadTask task) {
		// The earlier request for this task is flagged cancelled before a new one replaces it.
		if (task.request != null) task.request.cancel();
		task.cancelled = false;
		cancelledIds.remove(task.taskId);
		File tmp = new File(task.localPath + ".tmp");
		// Without resume a leftover partial file is removed, so the length read below is 0 and the
		// download starts from the first byte.
		if (!task.resumeEnabled) tmp.delete();
		DownloadRequest request = new DownloadRequest(task.taskId, task.contentType, DownloadRequest.HttpMethod.METHOD_GET, this, task);
		request.setSaveFileName(tmp.getPath());
		request.setResumable(task.resumeEnabled);
		// With resume, a 5000-byte .tmp sets downloadedSize to 5000, which toHttpRequest sends as
		// Range bytes=5000-.
		request.setProgress((int) tmp.length(), false);
		request.headers = task.getHeaders();
		task.request = request;
		task.state = DownloadTask.STATE_STARTED;
		// The task is registered before submitting, so onProgress from the worker can already look
		// it up.
		tasks.put(task.taskId, task);
		for (DecryptCallback callback : callbacks) {
			if (callback.getType() == task.progress) callback.onDecryptStart(task.taskId, task.getExtras());
		}
		HttpDownloader.getInstance().submit(request);
	}

	/** Stops the transfer and keeps the .tmp file for a later startTask. */
	public void pauseTask(DownloadTask task) {
		if (task == null) return;
		task.cancelled = true;
		task.state = DownloadTask.STATE_PAUSED;
		if (task.request != null) task.request.cancel();
		cancelledIds.add(task.taskId);
	}

	/** Stops and forgets the task; its files are the caller's to delete. */
	public void deleteTask(RequestInfo info) {
		if (info == null) return;
		info.cancelled = true;
		if (info.request != null) info.request.cancel();
		tasks.remove(info.taskId);
		cancelledIds.add(info.taskId);
	}

	/** Stops the task and deletes its partial file. */
	public void cancelTask(int taskId) {
		DownloadTask task = tasks.remove(taskId);
		cancelledIds.add(taskId);
		if (task != null) {
			pauseTask(task);
			new File(task.localPath + ".tmp").delete();
		}
	}

	public boolean isCancelled(int taskId) {
		return cancelledIds.contains(taskId);
	}

	@Override
	public void onProgress(int id, int total, int loaded, boolean finished) {
		DownloadTask task = tasks.get(id);
		if (task == null) return;
		task.setSizes(loaded, total);
		// Sizes update on every call, but callbacks hear only the periodic finished calls, and
		// none once the task is paused or deleted.
		if (finished && !task.cancelled) {
			task.state = DownloadTask.STATE_RUNNING;
			for (DecryptCallback callback : callbacks) {
				if (callback.getType() == task.progress) callback.onDecryptProgress(id, total, loaded, task.getExtras());
			}
		}
	}

	@Override
	public void onComplete(int id, int code, Object data, Object tag) {
		DownloadTask task = (DownloadTask) tag;
		// The two-argument remove drops the entry only if it still maps to this task, so a newer
		// task registered under the same id by download() stays.
		tasks.remove(id, task);
		String path = null;
		// Only 200 and 206 count as success; any other status or negative code reaches
		// onDecryptFailed with data as the message.
		if (code == 200 || code == 206) {
			// data is the .tmp path, possibly renamed by HttpDownloader
			String tmpPath = String.valueOf(data);
			// For example /x/a.mp3.tmp becomes /x/a.mp3; a path without .tmp is used as it is and
			// needs no rename.
			path = tmpPath.endsWith(".tmp") ? tmpPath.substring(0, tmpPath.length() - 4) : tmpPath;
			File file = new File(path);
			if (!path.equals(tmpPath)) {
				file.delete();
				if (!new File(tmpPath).renameTo(file)) {
					path = null;
					// A failed rename turns the success into failure code -1000.
					code = -1000;
					data = "cannot rename " + tmpPath;
				}
			}
		}
		task.state = path != null ? DownloadTask.STATE_DONE : DownloadTask.STATE_FAILED;
		task.finished = path != null;
		for (DecryptCallback callback : callbacks) {
			if (callback.getType() != task.progress) continue;
			if (path != null) callback.onDecryptDone(id, path, task.getExtras());
			else callback.onDecryptFailed(id, code, String.valueOf(data), task.getExtras());
		}
	}
}
