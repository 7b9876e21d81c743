/*
 * Builds an image request from either a URL or a local file name and hands it to the shared
 * ImageLoader, using the default book picture as the placeholder.
 */
package com.melsabex.app.hearfun.helper;

import android.widget.ImageView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageRequest;
import com.melsabex.assistant.imageloader.core.ImageSourceLoader;
import com.melsabex.assistant.net.Md5Util;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.util.ScreenUtils;

public class ImageLoaderHelper {

	public static void displayImage(final String tag, final ImageView imageView, final String url, final String fileName, final boolean needTrim) {
		// Nothing is shown if there is no view or if neither source is given.
		if (imageView == null || (url == null && fileName == null))
			return;

		ImageRequest req = new ImageRequest();
		// A URL wins over fileName. With only a file name, the request points at that name's
		// hashed file in the app image directory.
		if (url != null) {
			req.url = url;
		} else {
			req.url = ImageSourceLoader.fileScheme + AppConstants.DirPaths.imageDir + Md5Util.md5Base36(fileName);
		}
		// With needTrim set, the view's current height and width go into the request; otherwise
		// both are -1.
		req.height = needTrim ? imageView.getHeight() : -1;
		req.width = needTrim ? imageView.getWidth() : -1;
		// The cache name hashes fileName when it is given and the URL otherwise, so the same
		// source always maps to the same cached file.
		req.fileName = fileName == null ? Md5Util.md5Base36(url) : Md5Util.md5Base36(fileName);
		req.imageView = imageView;
		req.setOptions(DisplayOptions.create(R.drawable.ic_def_bookview, R.drawable.ic_def_bookview,
				ScreenUtils.getInstance(MyApplication.getInstance()).densityDpi, ImageView.ScaleType.CENTER,
				ImageView.ScaleType.CENTER_CROP));
		req.setTag(tag);

		Logger.log("===imgDes.maxDisplayHeight=" + req.height+" imgDes.maxDisplayWidth="+req.width);
		ImageLoader.getInstance().display(req);
	}

}
