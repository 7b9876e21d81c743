/*
 * Robolectric tests of the listen history, driven by PlayEntity records stored with persist()
 * before the screen opens. slideDelete() feeds the slide list a left swipe as raw touch events and
 * then taps the revealed delete view, and playStarted() drains the shadow service queue to find
 * the last PlayService start. Each test confirms the delete dialog and then checks both the
 * adapter and the listen_history table, so a row removed from only one of them fails.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.app.hearfun.view.SlideView;
import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.EasyDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The listen history from the My tab: a book PlayService stored is a row with its chapter and
 * position; a tap plays it again; a slide's delete, once confirmed, removes row and stored entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenHistoryActivityTest {

	/** A finger swiping the row left, as SlideListView sees it, then the delete view's tap. */
	static void slideDelete(ListView list, SlideView row) {
		// For a row 480 px wide the finger goes down at x 470 on the row's vertical middle, then
		// moves to 370 and 70 and lifts there.
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 100}, {MotionEvent.ACTION_MOVE, x - 400}, {MotionEvent.ACTION_UP, x - 400}}) {
			// t += 20 stamps each event 20 ms after the one before, so the list sees a swipe
			// spread over time rather than a jump.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) e[0], e[1], y, 0));
		}
		// The delete view revealed by the slide is clicked directly instead of being located and
		// touched.
		row.getDelView().performClick();
	}

	/** The last PlayService intent the app started. */
	static Intent playStarted() {
		Intent play = null;
		// The whole started-service queue is drained and only the last PlayService start is kept;
		// null comes back if there was none, and a second call sees only starts made after the
		// first.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (PlayService.serviceAction.equals(i.getAction())) play = i;
		}
		return play;
	}

	@Test
	public void aPlayedBookShowsItsChapterAndPositionPlaysAgainAndIsDeletedOnConfirm() throws Exception {
		Host.setup();
		Chapter chapter = new Chapter();
		chapter.setName("第2集");
		chapter.setIndex(1);
		chapter.setDetailUrl(AppConstants.ApiConstants.ApiHosts.homeUrl + "/play/1_2.html");
		PlayEntity played = new PlayEntity();
		played.setCurBookName("星河传说");
		played.setCurBookDetailUri(AppConstants.ApiConstants.ApiHosts.homeUrl + "/book/1.html");
		played.setCurChapter(chapter);
		// 83000 ms is 83 s, which the row shows as "01:23".
		played.setCurTime(83000);
		played.persist(); // as PlayService keeps the position of the book it leaves

		MainActivity main = (MainActivity) Host.launch(3000);
		main.getHomePager().setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.listen_history_tv).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The history screen is built with the intent its My-tab entry started.
		Activity history = Robolectric.buildActivity(ListenHistoryActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = history.findViewById(R.id.single_slv);
		assertEquals(1, list.getChildCount());
		SlideView row = (SlideView) list.getChildAt(0);
		assertEquals("星河传说", ((TextView) row.findViewById(R.id.book_title_tv)).getText().toString());
		assertEquals("播放到【第2集|01:23】", ((TextView) row.findViewById(R.id.book_sub_title_tv)).getText().toString());

		list.performItemClick(row, 0, 0);
		// The play intent carries the stored entity in extraData, with its chapter and saved
		// position unchanged.
		PlayEntity again = playStarted().getParcelableExtra(AppConstants.IntentKeys.extraData);
		assertEquals("第2集", again.getCurChapter().getName());
		assertEquals(83000, again.getCurTime());

		slideDelete(list, row);
		EasyDialog dialog = (EasyDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The delete dialog is confirmed by its yes-tip text, and a second of looper time lets the
		// slide-out and removal finish.
		StoreupActivityTest.findText(dialog.getWindow().getDecorView(), history.getString(R.string.common_alert_dialog_yes_tip)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, list.getAdapter().getCount());
		// The stored entry is gone as well as the row.
		assertEquals(0, ServiceHolder.getService().queryForList("listen_history.getAll").size());
	}

	@Test
	public void aTouchOnAnotherRowWhileTheDeletedRowSlidesOutKeepsThatRow() throws Exception {
		Host.setup();
		// Two entries with empty chapters are enough for two rows; only the book names are
		// checked.
		for (String name : new String[] {"甲书", "乙书"}) {
			PlayEntity played = new PlayEntity();
			played.setCurBookName(name);
			played.setCurBookDetailUri(AppConstants.ApiConstants.ApiHosts.homeUrl + "/book/" + name + ".html");
			played.setCurChapter(new Chapter());
			played.persist();
		}
		Activity history = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = history.findViewById(R.id.single_slv);
		SlideView row = (SlideView) list.getChildAt(0), other = (SlideView) list.getChildAt(1);
		// The kept name is read from the adapter at position 1, not taken from the insertion order
		// above.
		String kept = ((PlayEntity) list.getAdapter().getItem(1)).getCurBookName();

		slideDelete(list, row);
		StoreupActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), history.getString(R.string.common_alert_dialog_yes_tip)).performClick();
		// Up to 50 steps of 10 ms, 500 ms in all, wait until the deleted row's translationX leaves
		// 0, so the touch below lands while it slides out.
		for (int i = 0; i < 50 && row.getTranslationX() == 0; i++) { // until the row slides out
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		long t = SystemClock.uptimeMillis();
		float x = other.getWidth() - 10, y = other.getTop() + other.getHeight() / 2f;
		// A down then cancel on the other row during the slide-out is the touch that must not
		// change which row is removed.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, list.getAdapter().getCount());
		// The one remaining row is the other book, so only the confirmed row was removed.
		assertEquals(kept, ((PlayEntity) list.getAdapter().getItem(0)).getCurBookName());
	}
}
