/*
 * Starts one of three ad screens on request and initialises the DevInit SDK with an activity.
 * showAds needs an activity on top of ActivityStack; with none, or with a type other than 1, 3 or
 * 4, it does nothing.
 */
package com.melsabex.app.hearfun.ads;

import android.app.Activity;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.activity.assist.GuangDianTongAdsActivity;
import com.melsabex.app.hearfun.nads.NadsListActivity;
import com.melsabex.assistant.mvcs.common.ActivityStack;

public class AdsLauncher {
	// type: 1 = DianJoy offer wall, 3 = GuangDianTong ads, 4 = native ads list
	public static void showAds(int type) {
		Activity act = ActivityStack.getInstance().top();
		if(null != act) {
			if(1 == type) {
				DevInit.showOffers(act);
			} else if(3 == type) {
				GuangDianTongAdsActivity.start(false);
			} else if(4 == type) {
				NadsListActivity.start(false);
			}
		}
	}
	
	public static void initAds(Activity act) {
		DevInit.initGoogleContext(act, "YOUR_DIANJOY_APP_ID", "360");
	}
}
