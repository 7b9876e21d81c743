/*
 * Sends playback commands to PlayService as startService intents on its action, limited to this
 * app's package. Each method builds one intent with a command code under extraWhat; only play adds
 * data, the PlayEntity under extraData. Unlike AlarmCommands, these do not check that the service
 * is running, and startService starts it if it is not.
 */
package com.melsabex.app.hearfun.manager;

import android.content.Context;
import android.content.Intent;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.service.PlayService;

public class PlayCommands {
	public static String serviceAction = AppConstants.ApiConstants.ApiHosts.homeUrl;
	public static String baseUrl = "http://www.520tingshu.com/";
	/**
	 * stopPlayback and stop send the same code 151.
	 */
	public static void stopPlayback() {
		Context context = MyApplication.getInstance();
		// The extraWhat code picks the command and must match what PlayService handles: 146 pause,
		// 147 resume, 148 pause or resume, 149 previous, 150 next, 151 stop, 152 play.
		Intent intent = new Intent(PlayService.serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 151);
        context.startService(intent);
	}
	
	public static void play(PlayEntity data) {
		Context context = MyApplication.getInstance();
		Intent intent = new Intent(PlayService.serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
        // putExtra accepts the entity only as a Parcelable or Serializable, and the service
        // receives it under extraData.
        intent.putExtra(AppConstants.IntentKeys.extraData, data);
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 152);
        context.startService(intent);
	}
	
	public static void togglePause() {
		Context context = MyApplication.getInstance();
		Intent intent = new Intent(PlayService.serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 148);
        context.startService(intent);
	}

    public static void skipNext() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.serviceAction);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 150);
        context.startService(intent);
    }

    public static void skipPrevious() {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(PlayService.serviceAction);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 149);
        context.startService(intent);
    }
	
	/**
	 * Same intent as stopPlayback; onLongPress routes here.
	 */
	public static void stop() {
		Context context = MyApplication.getInstance();
		Intent intent = new Intent(PlayService.serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 151);
        context.startService(intent);
	}

	// A long press on the headset button stops playback.
	public static void onLongPress() {
		stop();
	}
	
	public static void resume() {
		Context context = MyApplication.getInstance();
		Intent intent = new Intent(PlayService.serviceAction);
		intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(AppConstants.IntentKeys.extraWhat, 147);
        context.startService(intent);
	}

}
