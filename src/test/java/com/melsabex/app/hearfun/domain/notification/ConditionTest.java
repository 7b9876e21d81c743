/*
 * Checks Condition expressions against this build, whose version code is 1 and whose channel is
 * "local", both directly and through notices delivered as remote config. The first test starts
 * MainActivity twice: first with a notice limited to another channel, then with one that matches.
 * It follows the matching notice into the start-up dialog and the My tab. The second test runs
 * rule strings through isMatch.
 */
package com.melsabex.app.hearfun.domain.notification;

import static com.melsabex.app.hearfun.Host.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.mfday.but.persist.hearfun.R;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConditionTest {

	/** An urgent notice for this version and channel shows in a dialog on start and as the My tab's notice; one for another channel shows none. */
	@Test
	public void urgentNoticeForThisBuildShowsOnStartAndInTheMyTab() throws Exception {
		Host.setup();
		Host.deliverConfig(new JSONObject().put(RemoteConfig.ConfigKeys.notificationKey, new JSONObject().put("message", "别的渠道")
				.put("type", 2).put("condition", new JSONObject().put("expression", "C:E_360")).toString()).toString());
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The 360-only notice must raise no dialog at all on the first start.
		assertNull(ShadowDialog.getLatestDialog());
		// The first screen's home-page answer lands before a second screen builds its tabs.
		Host.await(() -> findText(first.getWindow().getDecorView(), "星河传说") != null);

		String notice = new JSONObject().put("message", "今晚十点停服维护").put("type", 2)
				.put("condition", new JSONObject().put("expression", "(V:S_1||V:E_1)&&C:IN_360,local")).toString();
		Host.deliverConfig(new JSONObject().put(RemoteConfig.ConfigKeys.notificationKey, notice).toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog urgent = ShadowDialog.getLatestDialog();
		assertNotNull(findText(urgent.getWindow().getDecorView(), "紧急通知"));
		assertNotNull(findText(urgent.getWindow().getDecorView(), "今晚十点停服维护"));
		// Tab 3 is the My tab. Idling lets its notice text be bound before it is read.
		main.onTabSelected(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		TextView my = main.findViewById(R.id.notification_tv);
		assertEquals("今晚十点停服维护", my.getText().toString());
		// Tapping the notice text opens a dialog that repeats the message.
		my.performClick();
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "今晚十点停服维护"));
	}

	/** Version code 1 and channel "local": each rule kind, && and ||, parentheses, and re-evaluation. */
	@Test
	public void rulesMatchTheVersionAndChannel() {
		// Read together, the lists fix the behaviour for version 1. B_0 passes but B_1 fails, and
		// S_1 fails while SE_1 passes, so these comparisons are strict unless E is added. The
		// lowercase v:be_1 passes, so case is ignored. An empty rule matches, while "false" and an
		// unknown kind such as X do not.
		String[] matching = { "", "V:B_0", "v:be_1", "V:SE_1", "V:IN_3,1", "V:A_9", "C:E_local", "C:IN_360,local",
				"V:S_1||C:E_local", "(V:S_1||V:E_1)&&C:E_local", "V:E_1&&V:S_1||V:E_1" };
		String[] failing = { "V:B_1", "V:S_1", "V:IN_2,3", "V:X_1", "C:E_360", "C:IN_a,b", "false",
				"V:E_1&&C:E_360", "V:S_1||C:IN_a" };
		for (String rule : matching) assertEquals(rule, true, new Condition(rule).isMatch());
		for (String rule : failing) assertEquals(rule, false, new Condition(rule).isMatch());
		// Evaluated twice to show that a second isMatch gives the first call's answer.
		Condition twice = new Condition("V:E_1&&C:E_local");
		assertEquals(twice.isMatch(), twice.isMatch());
		// Evaluating keeps the expression; a new one replaces the old rules.
		assertTrue(new Gson().toJson(twice).contains("\"expression\":\"V:E_1"));
		Condition changed = new Condition();
		changed.setExpression("C:E_360");
		assertEquals(false, changed.isMatch());
		changed.setExpression("C:E_local");
		assertEquals(true, changed.isMatch());
		// A notice whose condition fails reports Notification.NO_MESSAGE instead of its text.
		Notification other = new Notification("只给别的渠道");
		other.setCondition(new Condition("C:E_360"));
		assertEquals(Notification.NO_MESSAGE, other.getMessage());
	}
}
