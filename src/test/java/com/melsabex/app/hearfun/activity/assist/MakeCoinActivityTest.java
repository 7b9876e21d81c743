/*
 * Drives the coin screen from the main activity's My tab through its list rows. Host.setup, a wall
 * balance of 120 and eleven counted coin checks prepare the state the screen reads. Each row tap
 * goes through tapRow, which drains the main looper so toasts, balance updates and started intents
 * are visible before the next assertion. The rows are tapped in a set order: lucky draw, share,
 * offer wall, then the two ad lists. That order matters because the cooldown preference and the
 * balance carry from one step to the next.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.manager.CoinChecker;
import com.melsabex.app.hearfun.nads.NadsListActivity;
import com.mfday.but.persist.hearfun.R;
import com.tencent.tauth.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MakeCoinActivityTest {

	/**
	 * Reads a TextView's text as a String so the assertions can compare it with literals; a wrong
	 * id gives a ClassCastException or NullPointerException rather than a failed assertion.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the list row at position with a null view and id 0, so the listener must work from
	 * the position alone.
	 */
	private static void tapRow(MakeCoinActivity coins, int position) {
		((ListView) coins.findViewById(R.id.jifen_lv)).performItemClick(null, position, 0);
		// Runs what the click posted to the main looper, such as a toast or a startActivity,
		// before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Once the free downloads are used, the My tab opens the coin screen: balance, totals, lucky cooldown, share bonus, ad rows. */
	@Test
	public void myTabOpensEarnCoinsWithBalanceLuckyRewardShareBonusAndAdLists() throws Exception {
		Host.setup();
		DevInit.setBalance(120);
		// Eleven successful one-coin checks use up the counted allowance, so the My tab shows the
		// coin screen entry asserted visible below.
		for (int i = 0; i < 11; i++) assertTrue(CoinChecker.getInstance().ensureCoins(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 3 is the My tab.
		main.onTabSelected(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View entry = main.findViewById(R.id.wall_manager_layout);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The intent the entry's click started is used to build the screen, as Android would.
		MakeCoinActivity coins = Robolectric.buildActivity(MakeCoinActivity.class, open).setup().get();
		// The balance label is filled after the screen is built, so the test waits for it instead
		// of reading it at once.
		Host.await(() -> "当前积分：120".equals(text(coins, R.id.cur_coin_tv)));
		assertEquals("累计积分：120", text(coins, R.id.total_coin_tv));
		// The remaining amount is 3000 minus the balance, 3000 - 120 = 2880.
		assertEquals("还差2880积分即可享受永久免费特权", text(coins, R.id.coin_tip_tv));
		assertEquals("无", text(coins, R.id.teqaun_value_tv));

		// "手气不错": no ad arrives, so nothing is paid and no cooldown starts; within 30 s it asks to wait.
		tapRow(coins, 0);
		// A draw with no ad must leave the cooldown key unset, here read back as its default 0.
		assertEquals(0L, Preferences.getLong("last_random_time", 0L));
		// Sets the last draw to 12.5 s ago, so 17.5 s of the 30 s cooldown remain; the toast shows
		// this rounded up to 18.
		Preferences.putLong("last_random_time", System.currentTimeMillis() - 12500L);
		tapRow(coins, 0);
		assertEquals("请休息 18 秒再来哦~", ((TextView) ShadowToast.getLatestToast().getView()).getText());

		// A cancelled share pays nothing; the first completed QQ share pays 200 once.
		tapRow(coins, 4);
		assertEquals(120, CoinManager.getInstance().getBalance());
		c_2.setShareComplete(true);
		try {
			tapRow(coins, 4);
			tapRow(coins, 4);
		} finally {
			c_2.setShareComplete(false);
		}
		// Only one of the two completed shares paid: 120 + 200 = 320.
		assertEquals(320, CoinManager.getInstance().getBalance());
		Host.await(() -> "当前积分：320".equals(text(coins, R.id.cur_coin_tv)));
		// The share bonus raises the current balance but not the total, which stays 120.
		assertEquals("累计积分：120", text(coins, R.id.total_coin_tv));

		// The offer wall opens over the screen (its stand-in shows nothing); the ad rows open their
		// lists, which stay empty as the ad stand-ins answer no ad.
		tapRow(coins, 2);
		// The offer wall row starts no activity.
		assertNull(shadowOf(coins).getNextStartedActivity());
		tapRow(coins, 3);
		GuangDianTongAdsActivity gdt = Robolectric.buildActivity(GuangDianTongAdsActivity.class,
				shadowOf(coins).getNextStartedActivity()).setup().get();
		assertEquals("点击下面的广告即可获得积分~每次点击看人品高低最高获得 3 积分奖励", text(gdt, R.id.ads_des_tv));
		tapRow(coins, 1);
		NadsListActivity nads = Robolectric.buildActivity(NadsListActivity.class,
				shadowOf(coins).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The ad list adapter has no rows once the looper has run its load.
		assertEquals(0, ((ListView) nads.findViewById(R.id.ads_lv)).getAdapter().getCount());
	}
}
