/*
 * Handles a notification broadcast carrying a detail URL, a title and a position, and decides
 * which activity, if any, to start. If the top activity is a BookDetailActivity with the same URL,
 * it acts only when the process importance is 3. In that case it relaunches SplashActivity when
 * the app is on top, or sends the notify intent when a different page is shown. In every other
 * case, including an empty ActivityStack, it starts the main action with the notification data.
 */
package com.melsabex.app.hearfun.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.SplashActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.mvcs.common.ActivityStack;

public class NotificationReceiver extends BroadcastReceiver {
	public static String notificationAction = "com.melsabex.app.hearfun.broadcastreceiver.AppNotification";

	/**
	 * MAIN/LAUNCHER with RESET_TASK_IF_NEEDED brings an existing task forward, much as tapping the
	 * launcher icon does.
	 */
	private Intent buildLauncherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName cn = new ComponentName(MyApplication.getInstance(),SplashActivity.class);
		intent.setComponent(cn);
		return intent;
	}

	/**
	 * Marks the intent with fromNotification and passes the three incoming values back under the
	 * keys they arrived on.
	 */
	private Intent buildNotifyIntent(String detailUrl, String title, int currPos) {
		Intent intent = new Intent(AppConstants.AppInfo.mainActionName);
		// NEW_TASK is needed because startActivity is called with the receiver's Context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AppConstants.IntentKeys.extraWhat,AppConstants.IntentKeys.fromNotification);
		intent.putExtra(AppConstants.IntentKeys.extraData, currPos);
		intent.putExtra(AppConstants.IntentKeys.extraData1, detailUrl);
		intent.putExtra(AppConstants.IntentKeys.extraData2, title);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent inIntent) {
		Logger.debug("=============================onReceive");
		String detailUrl = inIntent.getStringExtra(AppConstants.IntentKeys.extraData1);
		String title = inIntent.getStringExtra(AppConstants.IntentKeys.extraData2);
		// This is -1 when the extra is absent.
		int currPos = inIntent.getIntExtra(AppConstants.IntentKeys.extraData, -1);
		
		Activity act = ActivityStack.getInstance().top();
		int priorityVal = MyApplication.getProcessImportance(context.getPackageName());
		Intent intent = null;
		if (act != null) {
			if(act instanceof BookDetailActivity) {
				BookDetailActivity bookAct = (BookDetailActivity)act;
				if(detailUrl.equals(bookAct.getDetailUrl())) {
					// With any other importance value, intent stays null and nothing is started.
					if (3 == priorityVal) {
						if(MyApplication.getInstance().isAppOnTop()) {
							intent = buildLauncherIntent();
						} else if(!bookAct.isCurrentPage(currPos)) {
							intent = buildNotifyIntent(detailUrl, title, currPos);
						}
					}
				} else {
					intent = buildNotifyIntent(detailUrl, title, currPos);
				}
			} else {
				intent = buildNotifyIntent(detailUrl, title, currPos);
			}
		} else {
			intent = buildNotifyIntent(detailUrl, title, currPos);
		}

		if (null != intent) {
			context.startActivity(intent);
		}
	}
}
