/*
 * Checks MyApplication's remote rule gates and its coin-based usage limit. The rule test reads the
 * shipped defaults first, then delivers a config through Host. The limit test uses DevInit
 * balances with CoinManagerTest.restart so the earned amount is reloaded each time.
 */
package com.melsabex.app.hearfun.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.ads.CoinManagerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	/** Channel "local", version 1: the shipped rules block; "all" or an entry naming this build unblocks. */
	@Test
	public void remoteRulesBlockUnlessThisBuildIsListed() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Read before Host.setup and any delivered config, so these are the shipped rules, which
		// block.
		assertTrue(app.isRuleOneBlocked());
		assertTrue(app.isRuleTwoBlocked());
		assertTrue(app.isRuleThreeBlocked());
		Host.setup();
		// Rule one's "ALL" unblocks, so case does not matter there. Rule two lists local=1, this
		// build. Rule three gives only local=2 and a bare local, so it stays blocked.
		Host.deliverConfig(new JSONObject().put("rule_one", "ALL").put("rule_two", "360=1&local=1")
				.put("rule_three", "local=2&360=1&local").toString());
		assertFalse(app.isRuleOneBlocked());
		assertFalse(app.isRuleTwoBlocked());
		assertTrue(app.isRuleThreeBlocked());
	}

	/** Below 3000 earned coins only counted uses are limited, to eleven; from 3000 on there is no limit. */
	@Test
	public void usageLimitCountsElevenUsesUntil3000CoinsAreEarned() {
		DevInit.setBalance(0);
		CoinManagerTest.restart();
		MyApplication app = MyApplication.getInstance();
		// Uncounted checks pass every time, shown by 20 in a row while the count is still 0.
		for (int i = 0; i < 20; i++) assertTrue(app.checkUsageLimit(false));
		for (int i = 0; i < 11; i++) assertTrue(app.checkUsageLimit(true));
		// The twelfth counted check fails, and after that an uncounted check fails too.
		assertFalse(app.checkUsageLimit(true));
		assertFalse(app.checkUsageLimit(false));
		DevInit.setBalance(3000);
		CoinManagerTest.restart();
		// At an earned total of 3000 the check passes again despite the spent allowance.
		assertTrue(app.checkUsageLimit(true));
	}
}
