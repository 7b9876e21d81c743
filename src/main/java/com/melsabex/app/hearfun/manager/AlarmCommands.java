/*
 * Sends alarm and chapter-countdown commands to PlayService as startService intents on its action,
 * limited to this app's package. Each intent carries a command code under extraWhat and its
 * arguments under extraData and extraData1. Every method first checks that PlayService is running
 * and otherwise does nothing, so commands sent before the service runs are dropped rather than
 * starting it.
 */
package com.melsabex.app.hearfun.manager;

import android.content.Intent;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.service.PlayService;

public class AlarmCommands {
    /**
     * Sends code 225 with no data, and only while the service is running.
     */
    public static void cancelChapterCountdown() {
        if (MyApplication.isServiceRunning(PlayService.class)) {
            Intent intent = new Intent(PlayService.serviceAction);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            intent.putExtra(AppConstants.IntentKeys.extraWhat, 225);
            MyApplication.getInstance().startService(intent);
        }
    }

    public static void stopAlarm(boolean immediate) {
        // This log line is written even when the service is not running and nothing is sent.
        Logger.debug(">>alarm stop");

        if (MyApplication.isServiceRunning(PlayService.class)) {
            Intent intent = new Intent(PlayService.serviceAction);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            intent.putExtra(AppConstants.IntentKeys.extraWhat, 221);
            // Code 221 carries immediate as a boolean in extraData, while codes 223, 220 and 224
            // put an int there, so the type of extraData depends on the code.
            intent.putExtra(AppConstants.IntentKeys.extraData, immediate);
            MyApplication.getInstance().startService(intent);
        }
    }

    public static void resetAlarm(int totalTime) {
        if (MyApplication.isServiceRunning(PlayService.class)) {
            // Unlike stopAlarm, logging happens only after the running check passes.
            Logger.debug(">>alarm reset:totalTime=" + totalTime);
            Intent intent = new Intent(PlayService.serviceAction);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            intent.putExtra(AppConstants.IntentKeys.extraWhat, 223);
            intent.putExtra(AppConstants.IntentKeys.extraData, totalTime);
            MyApplication.getInstance().startService(intent);
        }
    }

    public static void startAlarm(int pulseGap, int totalTime) {
        if (MyApplication.isServiceRunning(PlayService.class)) {
            Logger.debug(">>alarm start:pulseGap=" + pulseGap);
            Intent intent = new Intent(PlayService.serviceAction);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            intent.putExtra(AppConstants.IntentKeys.extraWhat, 220);
            // totalTime goes in extraData and pulseGap in extraData1; only pulseGap is logged.
            intent.putExtra(AppConstants.IntentKeys.extraData, totalTime);
            intent.putExtra(AppConstants.IntentKeys.extraData1, pulseGap);
            MyApplication.getInstance().startService(intent);
        }
    }

    public static void setChapterCountdown(int chapters) {
        if (MyApplication.isServiceRunning(PlayService.class)) {
            Intent intent = new Intent(PlayService.serviceAction);
            intent.setPackage(MyApplication.getInstance().getPackageName());
            // Code 224 sets the chapter countdown, with the count in extraData.
            intent.putExtra(AppConstants.IntentKeys.extraWhat, 224);
            intent.putExtra(AppConstants.IntentKeys.extraData, chapters);

            MyApplication.getInstance().startService(intent);
        }
    }

    public static void restartChapterCountdown(int chapters) {
        // Cancel (225) is sent before the new count (224). Each call checks again that the
        // service is running, so if it stops in between only the cancel is sent.
        cancelChapterCountdown();
        setChapterCountdown(chapters);
    }
}
