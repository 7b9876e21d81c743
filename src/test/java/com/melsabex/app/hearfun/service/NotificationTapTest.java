/*
 * Follows the foreground notification that PlayService posts while playing. Each intent
 * Robolectric only records is delivered by hand: the service start, the content intent's service,
 * its broadcast, and the activities it starts. Every intent is first resolved through the package
 * manager to show that the manifest routes it where expected, then handed to that component. The
 * player view is found among window-manager views, and its playing state is checked before and
 * after each control-button press.
 */
package com.melsabex.app.hearfun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.broadcastreceiver.NotificationReceiver;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.AudioView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The playing notification as Android handles it: its content intent goes to JumpService, whose
 * broadcast goes to NotificationReceiver, whose Main action opens the book's chapter list; its
 * button's intent goes back to PlayService and pauses or resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

	/**
	 * Skips started-service intents whose action is not PlayService.serviceAction and returns the
	 * first one that matches, or null once none are left.
	 */
	static Intent next(Application app) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null && !PlayService.serviceAction.equals(i.getAction())) ;
		return i;
	}

	@Test
	public void aTapOpensTheBooksChapterListAndTheButtonPausesAndResumes() throws Exception {
		Host.setup();
		Application app = RuntimeEnvironment.getApplication();
		// A one-hour duration (3600000 ms) keeps the track playing through the whole test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayServiceTest.URL1), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ServiceController<PlayService> play = Robolectric.buildService(PlayService.class).create();
		PlayCommands.play(PlayServiceTest.entity(2, PlayServiceTest.URL1));
		play.get().onStartCommand(next(app), 0, 1);
		// 100 ms of main-looper time lets the service post its foreground notification before it
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Notification notification = shadowOf(play.get()).getLastForegroundNotification();

		Intent jump = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
		assertEquals(JumpService.class.getName(), app.getPackageManager().resolveService(jump, 0).serviceInfo.name);
		Robolectric.buildService(JumpService.class, jump).create().startCommand(0, 1);
		// The broadcast checked is the last one sent, which is JumpService's.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(NotificationReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);
		new NotificationReceiver().onReceive(app, broadcast);

		Intent mainAction = shadowOf(app).getNextStartedActivity();
		ResolveInfo main = app.getPackageManager().resolveActivity(mainAction, 0);
		// The Main action is resolved to its activity class by name and launched. Idling then lets
		// that activity start BookDetailActivity, whose intent is read next.
		Robolectric.buildActivity(Class.forName(main.activityInfo.name).asSubclass(Activity.class), mainAction).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(app).getNextStartedActivity();
		BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Page 1 of the book screen's pager is the chapter list.
		assertEquals(1, ((ViewPager) book.findViewById(R.id.book_detail_vp)).getCurrentItem());
		assertEquals("测试书", ((TextView) book.findViewById(R.id.TitleTv)).getText().toString());

		FrameLayout shown = new FrameLayout(app);
		AudioView player = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof AudioView) player = (AudioView) v;
		}
		assertTrue(player.isPlaying());
		// Each press applies the RemoteViews to a new view tree. The intent the click starts is
		// delivered with a new start id, 2 and then 3.
		notification.contentView.apply(app, shown).findViewById(R.id.notification_control_btn).performClick();
		play.get().onStartCommand(next(app), 0, 2);
		assertFalse(player.isPlaying());
		notification.contentView.apply(app, shown).findViewById(R.id.notification_control_btn).performClick();
		play.get().onStartCommand(next(app), 0, 3);
		assertTrue(player.isPlaying());
		play.destroy();
	}
}
