package com.melsabex.app.hearfun.util;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.dsharesdk.DShareSdk;
import com.melsabex.dsharesdk.platform.QqPlatform;
import com.melsabex.dsharesdk.platform.ShareError;
import com.melsabex.dsharesdk.platform.ShareException;
import com.melsabex.dsharesdk.platform.ShareListener;
import com.melsabex.dsharesdk.platform.ShareRequest;
import com.mfday.but.persist.hearfun.R;

public class ShareHelper {

	/**
	 * Shares the app's text to "qq" or "wechat" from the top activity. A refused share reaches
	 * listener.onError with the ShareException's code.
	 */
	public static void share(String platformName, ShareListener listener) {
		MyApplication app = MyApplication.getInstance();
		ShareRequest request = new ShareRequest();
		request.type = ShareRequest.ShareType.TEXT;
		request.appName = app.getString(R.string.app_name);
		request.title = request.appName;
		request.text = request.appName;
		request.targetUrl = AppConstants.ApiConstants.ApiHosts.homeUrl;
		if ("qq".equals(platformName)) {
			request.putIntExtra(QqPlatform.typeKey, QqPlatform.shareToQq);
		}
		try {
			DShareSdk.getInstance(app).share(ActivityStack.getInstance().top(), platformName, request, listener);
		} catch (ShareException e) {
			Logger.error(e);
			if (listener != null) {
				listener.onError(null, new ShareError(e.getCode(), e.getMessage(), platformName));
			}
		}
	}
}
