/*
 * Singleton front for the image loader. The first getInstance call records its context, passes it
 * and a RemoteConfig token to ImageContext, and sets the cache directory. The display methods hand
 * tag, view and URL to ImageLoader.
 */
package com.melsabex.app.hearfun.domain.image;

import android.content.Context;
import android.widget.ImageView;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.assistant.imageloader.config.LoaderConfig;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageContext;
import com.melsabex.assistant.imageloader.ImageLoader;

public class ImageHelper {

	private static ImageHelper instance;
	private Context context;

	private ImageHelper(Context context) {
		init(context);
	}

	/**
	 * Later calls ignore their context argument and return the instance built from the first call.
	 */
	public static ImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageHelper(context);
		}
		return instance;
	}
	

	public void display(String tag, String url, ImageView imageView) {
		ImageLoader.getInstance().load(tag, imageView, url);
	}
	
	public void displayWithOptions(String tag, String url, ImageView imageView, 
			int showWidth, int showHeight, Object options) {
		// Nothing is loaded unless options is a DisplayOptions; null or any other type makes the
		// call do nothing.
		if (options instanceof DisplayOptions && options != null) {
			ImageLoader.getInstance().load(tag, imageView, url, 
					showWidth, showHeight, -1, (DisplayOptions)options);
		}
	}
	
	/**
	 * options must be a DisplayOptions or null, since any other type fails the cast.
	 */
	public void displayWithCallback(String tag, String url, ImageView imageView, Object options) {
		ImageLoader.getInstance().load(tag, imageView, url, (DisplayOptions)options);
	}
	
	/**
	 * @param context
	 */
	protected void init(Context context) {
		this.context = context;
		
		//设置应用程序上下文
		ImageContext.setContext(this.context);
		ImageContext.setPcsToken(RemoteConfig.getBaiduPcsToken());
		LoaderConfig.cacheDir = AppConstants.DirPaths.imageDir;
	}
}
