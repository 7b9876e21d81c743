/*
 * Decides whether an action costing count units may go ahead, charging coins when needed. It is a
 * lazily created singleton holding no per-call state.
 */
package com.melsabex.app.hearfun.manager;

import android.app.Activity;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

public class CoinChecker {
	private static CoinChecker instance;
	private static int counter = 0;
	private CoinChecker() {
		
	}
	
	public static CoinChecker getInstance() {
		if (instance == null) {
			instance = new CoinChecker();
		}
		return instance;
	}
	
	/**
	 * Spends 15 coins per unit when coins are required; otherwise offers the user to earn the missing coins.
	 */
	public boolean ensureCoins(int count) {
        boolean valid = false;
        // No coins are needed when checkUsageLimit(true) returns true or isRuleTwoBlocked() is
        // false; the limit check is evaluated first.
        if (MyApplication.getInstance().checkUsageLimit(true)
                || !MyApplication.getInstance().isRuleTwoBlocked()) {
            valid = true;
        } else {
            int need = count * 15;
            // left is the shortfall: count 2 gives need 30, and a balance of 20 gives left 10, so
            // the dialog names 10; a balance of 30 or more spends 30.
            int left = need - CoinManager.getInstance().getBalance();
            if (left > 0) {
                Activity top = ActivityStack.getInstance().top();
                // The top activity must be a MyBaseActivity or the cast throws; with no activity
                // no dialog appears, yet the result is still false.
                if (top != null) {
                    ((MyBaseActivity) top).showDialog(MyApplication.getInstance().getString(R.string.common_alert_dialog_title),
                            "积分不够，就差" + left + "积分了，马上免费获取积分？"
                            , new String[]{MyApplication.getInstance().getString(R.string.common_alert_dialog_cancel_tip),
                            MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_make_coin)}, "make_coin");
                }
                valid = false;
            } else {
                CoinManager.getInstance().spendMoney(need);
                valid = true;
            }
        }

        return valid;
    }

}
