/*
 * Keeps the coin balance as the sum of totalMoney from the DevInit offer wall, offlineMoney and
 * rewardMoney from guide rewards, and counts coins consumed. rewardMoney and consumedMoney are
 * stored in Preferences together with an MD5 check string built from the device id. On load, a
 * missing or mismatching check resets the value to 0. Spending drains rewardMoney first, then
 * totalMoney through DevInit, then offlineMoney through an ActionManager task. The lazily created
 * singleton loads both stored values and asks for a balance refresh when it is built.
 */
package com.melsabex.app.hearfun.ads;

import android.text.TextUtils;

import com.biaoqingk.DevInit;
import com.biaoqingk.SetTotalMoneyListener;
import com.biaoqingk.SpendMoneyListener;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.helper.analytics.AnalyticsEvents;
import org.ixrotor.device.util.DeviceInfo;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.net.Md5Util;

public class CoinManager implements SetTotalMoneyListener, SpendMoneyListener{
	private static CoinManager instance;
	
	private int totalMoney = 0;
	private int offlineMoney = 0;
	private int consumedMoney; //已消耗的积分
	private float rewardMoney; 

	/**
	 * The two stored amounts are read before the refresh request; totalMoney and offlineMoney
	 * start at 0 here.
	 */
	private CoinManager() {
		loadRewardMoney();
		loadConsumedMoney();
		refreshBalance();
	}
	
	public static CoinManager getInstance(){
		if(instance == null) {
			instance = new CoinManager();
		}
		
		return instance;
	}
	
	private void saveRewardMoney(float rewardMoney) {
		// The check string hashes the float's String form, so loadRewardMoney only accepts the
		// value if it rebuilds the same text from the same device id.
		Preferences.putString("cc_lc", Md5Util.md5Base36(DeviceInfo.getDeviceId(MyApplication.getInstance())+"REWARD_SALT_PLACEHOLDER"+rewardMoney));
		Preferences.putFloat("l_c", rewardMoney);
	}
	
	private void addConsumedMoney(int addmoney) {
		consumedMoney += addmoney;
		Preferences.putString("cc_c", Md5Util.md5Base36(DeviceInfo.getDeviceId(MyApplication.getInstance())+"CONSUMED_SALT_PLACEHOLDER"+consumedMoney));
		Preferences.putInt("s_c", consumedMoney);
	}
	
	private void loadRewardMoney() {
		String chance = Preferences.getString("cc_lc", "");
		float lastMoney = Preferences.getFloat("l_c", 0f);
		// The check is rebuilt from the stored float. An empty check, as on first run, or any
		// mismatch such as an edited l_c, yields 0.
		String cheatProof = Md5Util.md5Base36(DeviceInfo.getDeviceId(MyApplication.getInstance())+"REWARD_SALT_PLACEHOLDER"+lastMoney);
		if(TextUtils.isEmpty(chance)) {
			rewardMoney = 0f;
		} else if(chance.equals(cheatProof)) {
			rewardMoney = lastMoney;
		} else {
			rewardMoney = 0f;
		}
	}
	
	private void loadConsumedMoney() {
		String chance = Preferences.getString("cc_c", "");
		int lastMoney = Preferences.getInt("s_c", 0);
		
		String cheatProof = Md5Util.md5Base36(DeviceInfo.getDeviceId(MyApplication.getInstance())+"CONSUMED_SALT_PLACEHOLDER"+lastMoney);
		if(TextUtils.isEmpty(chance)) {
			consumedMoney = 0;
		} else if(chance.equals(cheatProof)) {
			consumedMoney = lastMoney;
		} else {
			consumedMoney = 0;
		}
	}
	
	/**
	 * Only positive amounts count. Non-guide money is added to the int totalMoney with truncation
	 * (5 + 2.7 gives 7), and the new combined balance is pushed to DevInit. Guide money goes to
	 * the persisted rewardMoney instead.
	 */
	public void addMoney(float money, boolean isGuide) {
		if(money > 0) {
			if(!isGuide) {
				totalMoney += money;
				DevInit.setTotalMoney(MyApplication.getInstance(), getBalance(), this);
			} else {
				rewardMoney += money;
				saveRewardMoney(rewardMoney);
				refreshBalance();
			}
		}
	}
	
	public void setTotalMoney(int money) {
		totalMoney = money;
	}
	
	public int getBalance() {
		// The sum is a float that is then truncated, so 10 + 0 + 2.5 gives 12.
		int balance = (int) (totalMoney + offlineMoney + rewardMoney);
		return balance;
	}
	
	/**
	 * Returns false and changes nothing if the balance is short. Example: reward 3.5, total 10,
	 * offline 20, spend 20: the remainder is 16, consumed grows by 16, DevInit is charged 10, and
	 * offline drops by 6 to 14.
	 */
	public boolean spendMoney(int money) {
		boolean result = false;
		int tmp = getBalance();
		if(tmp >= money) {
			result = true;
			AnalyticsEvents.reportSpendCoin(money);
			if(rewardMoney >= money) {
				rewardMoney -= money;
				saveRewardMoney(rewardMoney);
			} else {
				// The part not covered by rewardMoney is truncated to int, and only this part is
				// added to consumedMoney.
				int tmpint = (int)(money - rewardMoney);
				rewardMoney = 0f;
				saveRewardMoney(rewardMoney);
				addConsumedMoney(tmpint);
				if(totalMoney >= tmpint) {
					DevInit.spendMoney(MyApplication.getInstance(), tmpint, this);
					totalMoney -= tmpint;
				} else {
					int new_tmpint = tmpint;
					if(totalMoney > 0) {
						new_tmpint -= totalMoney;
						DevInit.spendMoney(MyApplication.getInstance(), totalMoney, this);
						totalMoney = 0;
					}
					// the rest is charged from the offline balance
					int offlineCost = new_tmpint - totalMoney;
					// Reports the offline deduction to the coin wall task with 2 and the amount,
					// and then lowers the local field by the same amount.
					ActionManager.getInstance().runAction(
							AppConstants.ActionKeys.TaskKeys.coinWallTask, null, 
							17, 1,
							251, new Object[] { 2, offlineCost });
					offlineMoney -= offlineCost;
				}
			}
		}
		return result;
	}
	
	/**
	 * Counts consumed coins plus those held in totalMoney and offlineMoney; rewardMoney is left
	 * out.
	 */
	public int getAllMoney() {
		int a = consumedMoney;
		int b = (int) (totalMoney + offlineMoney);
		int allMoney = (int) (a + b);
		return allMoney;
	}
	
	public void refreshBalance() {
		ActionManager.getInstance().runAction(
				AppConstants.ActionKeys.TaskKeys.coinWallTask, null, 
				17, 1,
				250 , new Object[]{0});
		
	}

	@Override
	public void setTotalMoneyFailed(String arg0) {
		Logger.debug("--->DianJoy total Fail:"+arg0);
		
	}

	@Override
	public void setTotalMoneySuccessed(String res, long length) {
		Logger.debug("--->DianJoy total Success:"+res);
        refreshBalance();
	}

	@Override
	public void spendMoneyFailed(String arg0) {
		Logger.debug("--->DianJoy Spend Fail:"+arg0);
	}

	@Override
	public void spendMoneySuccess(long arg0) {
		Logger.debug("--->DianJoy Spend Ok");
	}
}
