/*
 * Describes one image to load and carries its state through ImageLoader. It holds the source
 * (name, url or a list of urls), target size and mode, cache location, optional loader,
 * post-processor and view, and, after loading, the result and its file path. getKey derives the
 * identity used for caching, equals and hashCode; cancel and reset end the request's life.
 */
package com.melsabex.assistant.imageloader.core;

import android.text.TextUtils;
import android.widget.ImageView;

import com.melsabex.assistant.imageloader.ImageLoader.LoadInterceptor;
import com.melsabex.assistant.imageloader.config.LoaderConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import org.ixrotor.util.Md5Utils;

@SuppressWarnings("rawtypes")
public class ImageRequest {
	public String name;
	public String url;
	List<String> urls;
	public int priority = 1;
	/**
	 * -1 means no size was given; these values go into getKey and into the decoders.
	 */
	public int width = -1;
	public int height = -1;
	public int maxWidth = -1;
	public int mode;
	public String filePath;
	public String cacheDir = LoaderConfig.cacheDir;
	public String fileName;
	public AbstractImageLoader loader;
	public Future future;
	public BitmapProcessor postProcessor;
	public LoadInterceptor listener;
	public ImageView imageView;
	public LoadedImage result;
	ReentrantLock lock;
	Map<String, String> headers;
	DisplayOptions options;
	public boolean canceled = false;
	public boolean finished = false;
	public ImageRequest parentRequest;
	/**
	 * A tag that is never set stays "def_tag", so ImageLoader files the request under that key
	 * rather than the "def" used for null.
	 */
	String tag = "def_tag";

	public String getHeader(String key, String defaultValue) {
		String value = null;
		if (key != null && headers != null) {
			value = headers.get(key);
		}
		return value == null ? defaultValue : value;
	}

	/**
	 * Once finished is set by reset, the future is left alone, but the cancel still passes on to
	 * parentRequest.
	 */
	public void cancel() {
		if (!finished) {
			if (future != null) {
				future.cancel(true);
			}
			canceled = true;
		}
		if (parentRequest != null) {
			parentRequest.cancel();
		}
	}

	public void addUrl(int index, String url) {
		if (!TextUtils.isEmpty(url)) {
			if (urls == null) {
				urls = new LinkedList<String>();
			}
			// index must lie between 0 and the list size, or LinkedList throws; empty urls are
			// ignored.
			urls.add(index, url);
		}
	}

	public void setOptions(DisplayOptions options) {
		if (options != null) {
			this.options = options;
			this.mode = options.mode;
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isUrlsEmpty() {
		return (urls == null || urls.size() <= 0);
	}

	public DisplayOptions getOptions() {
		return options;
	}

	/**
	 * E.g. name "thumb" with width 120 and height 80 gives thumb[120_80]. Without a name the url
	 * is used, then an md5 base36 of all urls joined; with none of these and default sizes the key
	 * is [-1_-1].
	 */
	public String getKey() {
		String key = "";
		if (!TextUtils.isEmpty(name)) {
			key = name + "[" + width + "_" + height + "]";
		} else if (!TextUtils.isEmpty(url)) {
			key = url + "[" + width + "_" + height + "]";
		} else if (urls != null && urls.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String s : urls) {
				stringBuilder.append(s);
			}
			key = Md5Utils.md5Base36(stringBuilder.toString()) + "[" + width + "_" + height + "]";
		} else {
			key = key + "[" + width + "_" + height + "]";
		}
		return key;
	}

	public void reset() {
		if (urls != null) {
			urls.clear();
		}
		urls = null;
		url = null;
		result = null;
		lock = null;
		loader = null;
		listener = null;
		imageView = null;
		options = null;
		future = null;
		finished = true;
		tag = null;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof ImageRequest) {
			String left = this.getKey();
			String right = ((ImageRequest) o).getKey();
			if (left != null && right != null) {
				ret = left.equals(right);
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return this.getKey().hashCode();
	}
}
