/*
 * Loads a request's image from its urls in order, treating each as a file, video, assets, http or
 * https source or a plain path, and stops at the first decoded bitmap. Network images go through a
 * disk cache directory: an existing file is decoded first, and only a missing or undecodable file
 * triggers downloadBitmap. downloadBitmap fetches with Referer and Host headers and decodes the
 * bytes as RGB_565. The bitmap is post-processed and wrapped as a LoadedImage on r.result. One
 * instance is shared per process.
 */
package com.melsabex.assistant.imageloader.core;

import network.HttpResponse;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.ixrotor.util.FileUtils;
import org.ixrotor.util.LogUtils;
import org.ixrotor.util.Md5Utils;
import org.ixrotor.util.SdkVersion;
import org.ixrotor.net.http.core.HttpClient;
import org.ixrotor.net.http.core.HttpRequest;

public class ImageSourceLoader extends AbstractImageLoader {

	private static ImageSourceLoader instance;

	private ImageSourceLoader(ImageCache cache) {
		super(cache);
	}

	/**
	 * The cache is used only by the first call; later calls return the existing instance whatever
	 * cache they pass.
	 */
	public static ImageSourceLoader getInstance(ImageCache cache) {
		if (instance == null) {
			synchronized (ImageSourceLoader.class) {
				if (instance == null) {
					instance = new ImageSourceLoader(cache);
				}
			}
		}
		return instance;
	}

	@Override
	protected Bitmap downloadBitmap(ImageRequest r, File f) {
		Bitmap bitmap = null;
		String referer_def = r.url;
		int refEndIndex = referer_def.indexOf("//") + 2;
		int forwardSlashIndex = referer_def.substring(refEndIndex).lastIndexOf("/");
		int endIndex = forwardSlashIndex == -1 ? referer_def.length() : forwardSlashIndex + refEndIndex;
		int hostStartIndex = refEndIndex;
		forwardSlashIndex = referer_def.substring(hostStartIndex).indexOf("/");
		int hostEndIndex = forwardSlashIndex == -1 ? referer_def.length() : forwardSlashIndex + hostStartIndex;
		// Headers set on the request override the derived defaults.
		HttpRequest request = HttpRequest.newBuilder().url(r.url).header("Referer", r.getHeader("Referer", referer_def.substring(0, endIndex))).header("Host", r.getHeader("Host", referer_def.substring(hostStartIndex, hostEndIndex))).build();
		HttpResponse response = HttpClient.getInstance().execute(request);
		if (null != response && response.isSuccessful()) {
			byte[] bytes = null;
			try {
				bytes = this.readStreamToBytes(r, response.body().byteStream(), f);
			} catch (IOException e) {
				LogUtils.printException(e);
			} finally {
				// Closed once the body is read, however the read ends.
				response.close();
			}
			if (null != bytes) {
				// Decoded at the requested size and mode, taking bitmaps from bitmapPool.
				bitmap = BitmapDecoder.decodeByteArray(bytes, 0, bytes.length, r.width, r.height, r.maxWidth, r.mode, this.bitmapPool, Bitmap.Config.RGB_565);
			}
		} else if (null != response) {
			response.close();
		}
		return bitmap;
	}

	@Override
	public void loadImage(ImageRequest r) {
		// r.url is overwritten while each source is tried and is put back at the end.
		String oldurl = r.url;
		if (!TextUtils.isEmpty(r.url)) {
			// Prepending puts the main url first; each call adds it to the list again.
			r.addUrl(0, r.url);
		}
		if (r.urls != null && r.urls.size() > 0) {
			Bitmap bitmap = null;
			for (String s : r.urls) {
				if (TextUtils.isEmpty(s)) {
					continue;
				} else {
					r.url = s;
				}
				// Prefixes are checked in this order; a string that matches none of them is read
				// as a file path.
				if (s.startsWith(fileScheme)) {
					LogUtils.print("ImageLoader_disco", ">>load image from file=" + r.url);
					r.filePath = s.substring(s.indexOf(fileScheme) + fileScheme.length());
					bitmap = loadFileBitmap(r.filePath, r.width, r.height, r.maxWidth, r.mode);
				} else if (s.startsWith(videoScheme)) {
					LogUtils.print("ImageLoader_disco", ">>load image from local file video=" + r.url);
					r.filePath = s.substring(s.indexOf(videoScheme) + videoScheme.length());
					bitmap = loadVideoFrame(r.filePath, r.width, r.height);
				} else if (s.startsWith(assetsScheme)) {
					LogUtils.print("ImageLoader_disco", ">>load image from assets=" + r.url);
					r.filePath = s.substring(s.indexOf(assetsScheme) + assetsScheme.length());
					bitmap = loadAssetBitmap(r.filePath, r.width, r.height, r.maxWidth, r.mode);
				} else if (s.startsWith(httpScheme) || s.startsWith(httpsScheme)) {
					boolean needDownload = false;
					final String rightCacheDir;
					if (TextUtils.isEmpty(r.cacheDir)) {
						rightCacheDir = getLdCacheDir();
					} else {
						rightCacheDir = r.cacheDir;
					}
					final String rightFileName;
					if (TextUtils.isEmpty(r.fileName)) {
						// Default name: md5 base36 of the url with illegal file-name characters
						// removed, so the same url always maps to the same file.
						rightFileName = FileUtils.removeIllegalChars(Md5Utils.md5Base36(s));
					} else {
						rightFileName = r.fileName;
					}
					File file = new File(rightCacheDir, rightFileName);
					if (file.exists()) {
						LogUtils.print("ImageLoader_disco", ">>load image from file=" + file.getAbsolutePath());
						r.fileName = rightFileName;
						r.cacheDir = rightCacheDir;
						r.filePath = file.getAbsolutePath();
						bitmap = loadFileBitmap(file.getPath(), r.width, r.height, r.maxWidth, r.mode);
						// A cached file that fails to decode is deleted and fetched again.
						if (bitmap == null) {
							file.delete();
							needDownload = true;
						}
					} else {
						needDownload = true;
					}
					if (needDownload) {
						LogUtils.print("ImageLoader_disco", ">>load image from net=" + r.url);
						File dir = new File(rightCacheDir);
						dir.mkdirs();
						// When this triggers, the whole cache directory is cleared and made again
						// before the download.
						if (FileUtils.getPathSize(rightCacheDir) > 100 * 1024 * 1024 || this.isSmallFile(rightCacheDir)) {// 图片缓存空间不要超过100M
							deleteFile(rightCacheDir);
							dir.mkdirs();
						}
						bitmap = downloadBitmap(r, file);
						// The request's file fields are updated only when the download decodes.
						if (bitmap != null) {
							r.fileName = rightFileName;
							r.cacheDir = rightCacheDir;
							r.filePath = file.getAbsolutePath();
						}
					}
				} else {
					LogUtils.print("ImageLoader_disco", ">>load image from file=" + r.url);
					r.filePath = s;
					bitmap = loadFileBitmap(r.filePath, r.width, r.height, r.maxWidth, r.mode);
				}
				if (bitmap != null) {
					if (r.postProcessor != null) {
						bitmap = r.postProcessor.process(bitmap);
					}
					// On SDKs with bitmap reuse the bitmap becomes a CachedBitmapDrawable,
					// otherwise a RecyclableBitmapDrawable; both carry filePath.
					if (SdkVersion.supportsBitmapReuse()) {
						r.result = new CachedBitmapDrawable(ImageContext.getResources(), bitmap, r.filePath);
					} else {
						r.result = new RecyclableBitmapDrawable(ImageContext.getResources(), bitmap, r.filePath);
					}
					break;
				}
			}
			// If no source decodes, r.result is left unchanged.
			r.url = oldurl;
		}
	}

	public LoadedImage loadResource(Context context, int id, Bitmap.Config config) {
		return loadResourceBitmap(context, id, config);
	}
}
