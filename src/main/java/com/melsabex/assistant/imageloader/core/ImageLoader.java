/*
 * Schedules image loads on a shared executor and reports results on the Handler's thread.
 * loadImage checks that the request's tag is not paused and ties the request to its ImageView,
 * canceling an older request for another key. It then attaches a per-url lock, submits a worker
 * and queues the request under its tag. The worker reads the cache or loads from source, then
 * posts a result code to ResultHandler, which clears the bookkeeping and calls the listener.
 * setEnabled pauses a tag by canceling its queued requests, and resumes it by replaying requests
 * parked per view while it was paused.
 */
package com.melsabex.assistant.imageloader.core;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.thread.pool.ExecutorManager;
import com.thread.pool.PriorityThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import org.ixrotor.util.LogUtils;

public class ImageLoader {
	/**
	 * Requests that arrived while their tag was paused, one per view; a newer request for the same
	 * view replaces the older one.
	 */
	private Map<ImageView, ImageRequest> pendingByView;
	/**
	 * In-flight request per ImageView hashCode. ResultHandler and setEnabled store null instead of
	 * removing, and a null value means the view is free.
	 */
	private Map<Integer, ImageRequest> requestsByViewHash;
	/**
	 * Weak keys: an entry can vanish once nothing else holds the url string, and getUrlLock then
	 * makes a new lock.
	 */
	private Map<String, ReentrantLock> locksByUrl;
	private Map<String, Queue<ImageRequest>> queuesByTag;
	private Map<String, Boolean> enabledByTag;

	private ImageCache imageCache;
	private ExecutorService executor;
	private Handler handler;
	private ImageLoadListener listener;

	public ImageLoader(ImageCache imageCache) {
		// new Handler() binds to the calling thread's Looper, so the loader must be built on a
		// thread that has one; listener callbacks run on that thread.
		this.handler = new ResultHandler();
		this.imageCache = imageCache;
		this.executor = ExecutorManager.getInstance().getExecutor("ImageLoader_disco");
		this.pendingByView = new HashMap<ImageView, ImageRequest>();
		this.requestsByViewHash = new HashMap<Integer, ImageRequest>();
		this.locksByUrl = new WeakHashMap<String, ReentrantLock>();
		this.enabledByTag = new HashMap<String, Boolean>();
		this.queuesByTag = new HashMap<String, Queue<ImageRequest>>();
	}

	private ReentrantLock getUrlLock(String url) {
		ReentrantLock lock = locksByUrl.get(url);
		if (lock == null) {
			lock = new ReentrantLock();
			locksByUrl.put(url, lock);
		}
		return lock;
	}

	@SuppressWarnings("unchecked")
	private void submitTask(final ImageRequest request) {
		PriorityThread task = new PriorityThread(request.priority) {
			@Override
			public void run() {
				// Result codes sent to the handler: 11 loaded, 12 no image or an exception, 13 out
				// of memory.
				int what = 10;
				LogUtils.print("ImageLoader_disco", "<<exe_thread—priority=" + this.getPriority());
				try {
					// Each task waits 500 ms before touching the lock or the cache; an interrupt
					// cuts the wait short and is only logged.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					LogUtils.printException(e1);
				}
				ReentrantLock lock = request.lock;
				if (lock.isLocked()) {
					LogUtils.print("ImageLoader_disco", "<<Image already is loading. Waiting..." + request.getKey());
				}
				// Holding the url lock serializes tasks for the same url, so a later task can find
				// the earlier one's result in the cache when their keys match.
				lock.lock();
				Message msg = Message.obtain();
				msg.obj = request;
				try {
					LogUtils.print("ImageLoader_disco", ">>begin load image=" + request.url);

					if (!request.canceled) {
						String key = request.getKey();
						LoadedImage result = imageCache.get(key);
						if (result != null) {
							request.result = result;
							request.filePath = result.getKey();
						} else {
							if (request.loader != null) {
								request.loader.loadImage(request);
							} else {
								ImageSourceLoader.getInstance(imageCache).loadImage(request);
							}
							// A null result is passed on as is; MemoryImageCache.put ignores it.
							imageCache.put(key, request.result);
						}
						what = request.result != null ? 11 : 12;
						msg.what = what;
					}
				} catch (OutOfMemoryError e) {
					LogUtils.printException(e);
					what = 13;
					msg.what = what;
				} catch (Exception e) {
					LogUtils.printException(e);
					what = 12;
					msg.what = what;
				} finally {
					lock.unlock();
					// A canceled request sends no message and is reset instead, so the listener is
					// not called for it.
					if (!request.canceled) {
						handler.sendMessage(msg);
					} else {
						request.reset();
					}
				}
			}
		};
		// The Future is kept so that ImageRequest.cancel can stop the task.
		request.future = executor.submit(task);
	}

	private boolean tryRegisterView(ImageRequest request, boolean register) {
		if (request.imageView != null) {
			int id = request.imageView.hashCode();
			ImageRequest lastTask = requestsByViewHash.get(id);
			if (lastTask != null) {
				// The view's in-flight request has the same key, so nothing new is submitted.
				if (request.getKey().equals(lastTask.getKey())) {
					return false;
				}
				LogUtils.print("ImageLoader_disco", "cancel download thread:" + lastTask.toString() + " ImageView=" + id + " new Url=" + request.url);
				// A different key replaces the old request, which is canceled even when register
				// is false.
				lastTask.cancel();
				if (register) {
					requestsByViewHash.put(id, request);
					return true;
				}
			} else {
				if (register) {
					requestsByViewHash.put(id, request);
				}
			}
		}
		return true;
	}

	/**
	 * Cancels a view's older request for another key without claiming the view; the return value
	 * is dropped.
	 */
	public void registerRequest(ImageRequest request) {
		tryRegisterView(request, false);
	}

	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ImageRequest request = (ImageRequest) msg.obj;
			// loadImage queues null tags under "def".
			Queue<ImageRequest> queue = queuesByTag.get(request.tag == null ? "def" : request.tag);
			if (queue != null) {
				// remove uses ImageRequest.equals, which compares keys, so it drops the first
				// queued request with the same key.
				queue.remove(request);
			}
			if (request.imageView != null) {
				requestsByViewHash.put(request.imageView.hashCode(), null);
			}
			if (listener != null) {
				listener.onLoadComplete(msg.what, request);
			}
			msg.obj = null;
		}
	}

	public void setListener(ImageLoadListener l) {
		this.listener = l;
	}

	public void setEnabled(String tag, boolean enabled) {
		if (tag == null) {
			tag = "def";
		}
		enabledByTag.put(tag, enabled);
		
		if (!enabled) {// 暂停加载图片时，清除队列中的下载任务
			Queue<ImageRequest> queue = queuesByTag.get(tag);
			// Freeing each view here keeps later loads from being skipped by the checkView test.
			if (queue != null) {
				while (!queue.isEmpty()) {
					ImageRequest request = queue.poll();
					if (request != null) {
						request.cancel();
						if (request.imageView != null) {
							requestsByViewHash.put(request.imageView.hashCode(), null);
						}
					}
				}
			}
		}else{//重新开启下载任务
			// Replays requests that loadImage parked for this tag, with checkView set, then drops
			// them from the parked map.
			Iterator<ImageRequest> iterator = pendingByView.values().iterator();
			while(iterator.hasNext()){
				ImageRequest r = iterator.next();
				// Only this tag's requests resume; those of tags still paused stay parked.
				if (!tag.equals(r.tag == null ? "def" : r.tag)) {
					continue;
				}
				loadImage(r, true);
				iterator.remove();
			}
		}
	}

	public boolean loadImage(ImageRequest request, boolean checkView) {
		String tag = request.tag;
		if (tag == null) {
			tag = "def";
		}
		LogUtils.print("ImageLoader_disco", ">>loadImage：tag=" + tag);
		Boolean enabled = enabledByTag.get(tag);
		// A tag seen for the first time starts enabled.
		if (enabled == null) {
			enabled = true;
			enabledByTag.put(tag, enabled);
		}
		if (!enabled) {
			LogUtils.print("ImageLoader_disco", ">>imageCache-pause：tag=" + tag);
			if (request.imageView != null) {
				// Paused requests without a view are dropped, not parked.
				pendingByView.put(request.imageView, request);
			}
			return false;
		} else {
			// With checkView, a view that already has an in-flight request is left alone, whatever
			// that request's key.
			if (checkView && request.imageView != null && requestsByViewHash.get(request.imageView.hashCode()) != null) {
				return false;
			}
		}
		request.lock = getUrlLock(request.url);
		if (!tryRegisterView(request, true)) {
			LogUtils.print("ImageLoader_disco", "<<ignore imgDes = " + request.getKey());
			return false;
		}
		submitTask(request);
		// The per-tag queue lets setEnabled cancel everything for a paused tag; ResultHandler
		// takes the entry out when the result arrives.
		Queue<ImageRequest> queue = queuesByTag.get(tag);
		if (queue == null) {
			queue = new LinkedList<ImageRequest>();
			queuesByTag.put(tag, queue);
		}

		queue.offer(request);
		LogUtils.print("ImageLoader_disco", "<<add imgDes = " + request.getKey() + "|tag=" + tag);
		return true;
	}

	public interface ImageLoadListener {
		public void onLoadComplete(int what, ImageRequest r);
	}
}
