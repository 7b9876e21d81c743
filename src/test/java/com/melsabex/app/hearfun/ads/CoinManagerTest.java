/*
 * Tests how CoinManager spends and stores coins. DevInit.setBalance sets what the offer wall
 * reports. restart() clears the singleton so the next getInstance reloads stored coins as a new
 * process would. Between steps the main looper is idled so the wall's answers arrive.
 */
package com.melsabex.app.hearfun.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {

	/** A new process: a new CoinManager that loads the stored coins and asks the wall for its balance. */
	public static CoinManager restart() {
		// Clears the static singleton so getInstance builds a new manager and reloads the stored
		// coins.
		ReflectionHelpers.setStaticField(CoinManager.class, "instance", null);
		CoinManager coins = CoinManager.getInstance();
		// Lets the wall's balance reply arrive before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return coins;
	}

	/** Rewards are spent before wall coins, spending never overdraws, and stored coins survive a restart unless tampered with. */
	@Test
	public void rewardsSpendFirstAndSurviveRestartsUnlessTampered() {
		DevInit.setBalance(10);
		CoinManager coins = restart();
		coins.addMoney(3.5f, true);
		shadowOf(Looper.getMainLooper()).idle();
		// 10 wall coins plus a 3.5 reward show as 13; the half coin is not shown.
		assertEquals(13, coins.getBalance());
		// 20 exceeds 13, so spending fails and the balance is unchanged.
		assertFalse(coins.spendMoney(20));
		assertEquals(13, coins.getBalance());
		// 3.5 comes from rewards; of the other 1.5 the wall is charged 1.
		assertTrue(coins.spendMoney(5));
		shadowOf(Looper.getMainLooper()).idle();
		// After the spend: 10 - 1 on the wall and 0 in rewards gives 9.
		assertEquals(9, coins.getBalance());
		assertEquals(10, coins.getAllMoney());

		coins = restart();
		// The same 9 and 10 after restart show both were stored.
		assertEquals(9, coins.getBalance());
		assertEquals(10, coins.getAllMoney());
		coins.addMoney(2f, true);
		assertEquals(11, restart().getBalance());
		// Writing l_c directly is the tampering case: the restart drops the 2 stored reward coins
		// and returns 11 - 2 = 9.
		Preferences.putFloat("l_c", 500f);
		assertEquals(9, restart().getBalance());
	}
}
