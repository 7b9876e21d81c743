/*
 * Drives PlayService end to end under Robolectric. A test queues a play, pause, timer or key
 * command through the app's command helpers, deliver() hands the queued service intents to
 * onStartCommand, and idle() advances the main looper so the shadow media player's clock moves.
 * The floating AudioView in the window manager is the player the test watches, playInfo() reads
 * its title line, and history() reads back what the service saved. Spider tasks the service posts
 * are caught by the observer from setUp and collected in spiderAsked, so a test can check whether
 * the next chapter was asked for.
 */
package com.melsabex.app.hearfun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.common.TaskObserver;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.manager.AlarmCommands;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.AudioView;

import org.junit.After;
import org.junit.Before;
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

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PlayService as the app drives it: commands go out as service intents, which the host (this test)
 * hands to the running service's onStartCommand, as Android would; the player is the Vitamio
 * stand-in over Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
	/**
	 * The site root comes from the hearfun.site system property, with a fixed fallback when it is
	 * unset; every URL here is built on it.
	 */
	static final String SITE = System.getProperty("hearfun.site", "http://127.0.0.1:1/");
	/**
	 * setUp gives URL1 a length of 3600000 ms, one hour, so it never ends within a test, and URL2
	 * 60000 ms, so a test can play it to the end.
	 */
	static final String URL1 = SITE + "audio/1.mp3";
	static final String URL2 = SITE + "audio/2.mp3";

	Application app;
	ServiceController<PlayService> controller;
	PlayService service;
	TaskObserver observer;
	/**
	 * deliver() pre-increments this, so start ids run 1, 2, 3 across every delivery in one test.
	 */
	int startId;

	@Before
	public void setUp() throws Exception {
		Host.setup();
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(PlayService.class).create();
		service = controller.get();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, PlayService.class);
		// Lists PlayService with the shadow ActivityManager, so code that asks for running
		// services finds it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// MediaInfo takes the duration and the preparation delay; a delay of 0 lets prepare
		// complete at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL1), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL2), new ShadowMediaPlayer.MediaInfo(60000, 0));
		observer = new TaskObserver() {
			public void onTask(Task task) {
				// Only spider tasks are recorded, by action id, in a copy-on-write list that may
				// be filled from another thread while the test reads it.
				if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) spiderAsked.add(task.getActionId());
			}
			public int getType() {
				return 1;
			}
			public String getTag() {
				return "test";
			}
		};
		MVCSManager.getInstance(AppSupport.getInstance()).register(observer);
	}

	/** The service goes as Android would end it, so nothing of it outlives the test. */
	@After
	public void tearDown() {
		// Unregistering keeps spider tasks posted after this test out of its list.
		MVCSManager.getInstance(AppSupport.getInstance()).unregister(observer);
		controller.destroy();
	}

	/** The spider requests PlayService made, as their answers come back; waits a little for one. */
	final List<Integer> spiderAsked = new CopyOnWriteArrayList<>();

	/**
	 * Polls every 50 ms and idles the main looper each time so posted answers get through,
	 * stopping once one spider task has arrived; ms / 50 bounds the polls, so 5000 gives at most
	 * 100. On timeout it returns quietly and the caller's assertion decides.
	 */
	void awaitSpiderAnswer(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50 && spiderAsked.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static PlayEntity history(String bookName) throws Exception {
		// Each row keeps the saved PlayEntity as JSON under PlayEntity.DATA; the first row whose
		// book name matches is returned, null if none does.
		for (Object row : ServiceHolder.getService().queryForList("listen_history.getAll")) {
			PlayEntity e = GsonHolder.getInstance().fromJsonClass((String) ((Map) row).get(PlayEntity.DATA), PlayEntity.class);
			if (bookName.equals(e.getCurBookName())) return e;
		}
		return null;
	}

	/** The host's part: the PlayService intents the app started reach the running service. */
	int deliver() {
		int n = 0;
		Intent intent;
		// Drains the whole queue, so intents for other services are dropped rather than left for a
		// later call; only PlayService's own action reaches onStartCommand.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (PlayService.serviceAction.equals(intent.getAction())) {
				service.onStartCommand(intent, 0, ++startId);
				n++;
			}
		}
		return n;
	}

	static PlayEntity entity(int index, String url) {
		Chapter chapter = new Chapter();
		chapter.setName("第" + index + "回");
		chapter.setIndex(index);
		chapter.setDetailUrl(SITE + "book/1/" + index + ".html");
		chapter.setOnlinePlayUrl(url);
		PlayEntity entity = new PlayEntity();
		entity.setCurBookName("测试书");
		entity.setCurBookDetailUri(SITE + "book/1.html");
		entity.setCurChapter(chapter);
		return entity;
	}

	AudioView playerWindow() {
		// The player window is added straight to the window manager, not to an activity; the first
		// AudioView found is returned, or null once the service has removed it.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof AudioView) return (AudioView) v;
		}
		return null;
	}

	String playInfo() {
		return ((TextView) playerWindow().findViewById(R.id.mediacontroller_file_name)).getText().toString();
	}

	void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs everything due in that time, which
		// also advances the playing position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A headset key released after being held for heldMs, sent as Android sends it. */
	void press(int keyCode, long heldMs) {
		// With downTime 0 and eventTime heldMs, the key counts as held for heldMs, so 1500 gives
		// the long press below; only the key-up is sent.
		KeyEvent up = new KeyEvent(0, heldMs, KeyEvent.ACTION_UP, keyCode, 0);
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, up), null);
		shadowOf(Looper.getMainLooper()).idle();
		// A handled key must produce at least one PlayService intent.
		assertTrue(deliver() > 0);
	}

	/**
	 * Plays the one-hour URL1 so the chapter cannot end during the key checks.
	 */
	@Test
	public void mediaKeysReachTheCommandsTheirNamesSay() {
		PlayCommands.play(entity(1, URL1));
		deliver();
		idle(100);
		AudioView player = playerWindow();
		assertTrue(player.isPlaying());

		press(KeyEvent.KEYCODE_HEADSETHOOK, 100);
		assertFalse(player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 100);
		assertTrue(player.isPlaying());

		press(KeyEvent.KEYCODE_MEDIA_NEXT, 100);
		// Next and previous only change the title while the chapter address is fetched; the
		// message prints the whole title when the check fails.
		assertTrue(playInfo(), playInfo().endsWith("(正在获取下一章地址...)"));
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 100);
		assertTrue(playInfo(), playInfo().endsWith("(正在获取上一章地址...)"));

		// A long press stops: the player window goes and so does the notification.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1500);
		assertFalse(player.isPlaying());
		assertEquals(null, playerWindow());
		assertTrue(shadowOf(service).isForegroundStopped());

		// A key the app does not handle goes on to the next receiver; one it handles does not.
		List<Integer> passedOn = new CopyOnWriteArrayList<>();
		IntentFilter next = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Priority -1 places this receiver after the app's own receiver in the ordered broadcast,
		// so it sees only keys the app did not abort.
		next.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				passedOn.add(((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
			}
		}, next);
		// STOP should pass through and NEXT should be consumed, which leaves a list holding only
		// KEYCODE_MEDIA_STOP.
		for (int key : new int[] { KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT }) {
			app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, 100, KeyEvent.ACTION_UP, key, 0)), null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Collections.singletonList(KeyEvent.KEYCODE_MEDIA_STOP), passedOn);
	}

	/** Ended by the system while its sleep timer runs, the service takes its player window along and is not started again. */
	@Test
	public void aServiceEndedWhileItsTimerRunsLeavesNoWindowAndStaysEnded() {
		PlayCommands.play(entity(1, URL1));
		deliver();
		AlarmCommands.startAlarm(1000, 60000);
		deliver();
		idle(100);
		// The third delivery picks up intents that were started during the idle.
		deliver();
		assertTrue(playerWindow().isPlaying());
		controller.destroy();
		// Five seconds lets any pending timer work run; none of it may add a window again or start
		// the service again.
		idle(5000);
		assertEquals(null, playerWindow());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void playResumesFromHistoryKeepsThePositionAndAsksForTheNextChapterAtTheEnd() throws Exception {
		// URL2 lasts 60000 ms; starting at 20000 and idling 10000 puts the position near 30000,
		// with 1500 ms of tolerance for prepare and scheduling.
		PlayEntity entity = entity(1, URL2);
		entity.setCurTime(20000);
		PlayCommands.play(entity);
		deliver();
		idle(10000);
		AudioView player = playerWindow();
		assertTrue(player.isPlaying());
		assertEquals(30000, player.getCurrentPosition(), 1500);
		assertTrue(playInfo(), playInfo().startsWith("测试书[第1回]"));
		assertEquals(1988, shadowOf(service).getLastForegroundNotificationId());

		PlayCommands.togglePause();
		deliver();
		assertFalse(player.isPlaying());
		// Pausing saves progress, so history holds the same position of about 30000 ms.
		assertEquals(30000, history("测试书").getCurTime(), 1500);

		PlayCommands.togglePause();
		deliver();
		// From about 30000 ms, a 31000 ms idle runs past the 60000 ms end, so the service should
		// ask the spider for the next chapter.
		idle(31000);
		assertFalse(player.isPlaying());
		awaitSpiderAnswer(5000);
		assertEquals(Collections.singletonList(103), spiderAsked);
	}

	@Test
	public void aSourceThatFailsWhilePlayingIsFetchedAgainToPlayFromTheDownloadedFile() throws Exception {
		// This source fails 1000 ms into playback; the idle of 1500 ms below passes that point.
		String bad = SITE + "audio/bad.mp3";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
		info.scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bad), info);
		PlayEntity entity = entity(1, bad);
		File copy = new File(Chapter.getLocalSavePath("测试书", "第1回", entity.getCurChapter().getDetailUrl()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + copy), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayCommands.play(entity);
		deliver();
		idle(1500);
		// The local site serves the file: it is downloaded and the downloaded copy plays.
		try {
			// Polls up to 100 times at 50 ms, about five seconds, for the download and the
			// restart.
			for (int i = 0; i < 100 && !playerWindow().isPlaying(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(playInfo(), playerWindow().isPlaying());
			assertEquals(4096, copy.length());
			assertEquals(copy.getPath(), history("测试书").getCurPlayUrlLocal());
		} finally {
			// The download folder is fixed for the JVM: the copy would be played by the next test.
			copy.delete();
		}
	}

	@Test
	public void sleepTimerChosenOnItsScreenStopsPlaybackWhenTheTimeIsUp() {
		PlayCommands.play(entity(1, URL1));
		deliver();
		idle(100);
		AudioView player = playerWindow();
		// The schedule button starts ScheduledTaskActivity, which is built from that started
		// intent so it receives the same extras.
		player.findViewById(R.id.schedule_btn).performClick();
		ScheduledTaskActivity screen = Robolectric.buildActivity(ScheduledTaskActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.schedule_lv);
		list.performItemClick(null, 4, 4); // "15分钟后"
		deliver();
		// Takes 900 one-second steps and delivers after each one so timer intents reach the
		// service as they fire; at step 840, one minute before the end, the player must still be
		// playing.
		for (int s = 0; s < 15 * 60; s++) {
			if (s == 14 * 60) assertTrue(player.isPlaying());
			idle(1000);
			deliver();
		}
		assertFalse(player.isPlaying());
		assertEquals(null, playerWindow());
	}

	@Test
	public void chapterCountdownStopsAtTheEndOfTheChapterInsteadOfGoingOn() throws Exception {
		PlayCommands.play(entity(1, URL2));
		deliver();
		idle(100);
		playerWindow().findViewById(R.id.schedule_btn).performClick();
		ScheduledTaskActivity screen = Robolectric.buildActivity(ScheduledTaskActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.schedule_lv);
		list.performItemClick(null, 1, 1); // "播完当前章节"
		deliver();
		// 61000 ms runs past URL2's 60000 ms end.
		idle(61000);
		deliver();
		assertEquals(null, playerWindow());
		// No spider task may arrive within a second, because the countdown stops instead of moving
		// on.
		awaitSpiderAnswer(1000);
		assertTrue(spiderAsked.toString(), spiderAsked.isEmpty());
	}
}
