/*
 * Forwards a notification tap to the UI. It reads a detail URL, a book name and a position from
 * the start intent. It then either starts the main activity directly or sends a broadcast to
 * NotificationReceiver inside this package, depending on this process's importance. Both paths
 * carry the same three extras plus the fromNotification marker in extraWhat, so the activity and
 * the receiver get identical data.
 */
package com.melsabex.app.hearfun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.broadcastreceiver.NotificationReceiver;
import com.melsabex.app.hearfun.util.Logger;

public class JumpService extends Service {

    /**
     * The action string is public and static but not final, so other code could reassign it.
     */
    public static String action = "com.mfday.but.persist.hearfun.service.jumpservice";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("=============================JumpService");
        // A restarted service can receive a null intent. In that case nothing is forwarded.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String detailUrl = intent.getStringExtra(AppConstants.IntentKeys.extraData1);
        String bookName = intent.getStringExtra(AppConstants.IntentKeys.extraData2);
        // The position is -1 when the extra is absent.
        int position = intent.getIntExtra(AppConstants.IntentKeys.extraData, -1);

        // Only an importance value of exactly 1 launches the activity directly. Every other value
        // goes through the broadcast.
        if (1 == MyApplication.getProcessImportance(getPackageName())) {
            startActivity(buildStartIntent(detailUrl, bookName, position));
        } else {
            // The original intent is passed on, and buildBroadcastIntent reads the extras again
            // instead of using the local variables.
            sendBroadcast(buildBroadcastIntent(intent));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Intent buildStartIntent(String detailUrl, String bookName, int position) {
        Intent intent = new Intent(AppConstants.AppInfo.mainActionName);
        // A Service is not an Activity context, so starting an activity from it needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AppConstants.IntentKeys.extraWhat, AppConstants.IntentKeys.fromNotification);
        intent.putExtra(AppConstants.IntentKeys.extraData, position);
        intent.putExtra(AppConstants.IntentKeys.extraData1, detailUrl);
        intent.putExtra(AppConstants.IntentKeys.extraData2, bookName);
        return intent;
    }

    private Intent buildBroadcastIntent(Intent source) {
        String detailUrl = source.getStringExtra(AppConstants.IntentKeys.extraData1);
        String bookName = source.getStringExtra(AppConstants.IntentKeys.extraData2);
        int position = source.getIntExtra(AppConstants.IntentKeys.extraData, -1);
        Intent broadcast = new Intent(NotificationReceiver.notificationAction);
        // setPackage limits delivery to receivers inside this app.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(AppConstants.IntentKeys.extraWhat, AppConstants.IntentKeys.fromNotification);
        broadcast.putExtra(AppConstants.IntentKeys.extraData, position);
        broadcast.putExtra(AppConstants.IntentKeys.extraData1, detailUrl);
        broadcast.putExtra(AppConstants.IntentKeys.extraData2, bookName);
        return broadcast;
    }
}
