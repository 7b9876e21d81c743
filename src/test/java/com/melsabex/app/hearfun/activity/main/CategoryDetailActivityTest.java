/*
 * Checks paging on a category screen and provides shared helpers for the main-package tests.
 * awaitNames polls the list adapter, pullUp fakes an upward drag over the refresh view, and
 * latestToast reads the newest toast. The test loads page one (3 books), page two (1 book) and
 * then gets the no-more-data toast with the count unchanged.
 */
package com.melsabex.app.hearfun.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A category's book list from the local site, one more page on pulling up, and the end of
 * the list told once the last page is in.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

	/** Builds the activity the last one started, as Android would. */
	static Activity next(Activity from) {
		// Any activity started from from is built as a CategoryDetailActivity, so callers must
		// only use it right after a category launch.
		return Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The names in the list once it holds count rows (the main looper runs for up to ten seconds). */
	static List<String> awaitNames(ListView list, int count) throws InterruptedException {
		// Waits about 10 s at most, 200 rounds of 50 ms. On timeout it still returns the names
		// present, so the caller's equality assertion shows what did load.
		for (int i = 0; i < 200 && list.getAdapter().getCount() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		List<String> names = new ArrayList<>();
		// Every adapter item is cast to Book; an item of another type would throw here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Book) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** Scrolls the list to its end, then draws a finger up the view, far enough to load more. */
	static void pullUp(ListView list, View view) {
		// Selecting the last row puts the list at its end, which the pull-up load needs.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag runs from y 1000 to 950 and then to -2000, 3000 px upward in 30 ms of event
		// time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 950, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, -2000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, -2000, 0));
	}

	/** The text of the last toast (the app's toasts show a TextView). */
	static String latestToast() {
		// Returns null when no toast has been shown yet.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void categoryListLoadsItsNextPageThenEnds() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		// The first category from RemoteConfig; with no online params this is the shipped default,
		// whose URL is on the local site.
		Category first = RemoteConfig.getBookCategories().get(0);
		CategoryDetailActivity.launchCategory(false, CategoryDetailActivity.MODE_CATEGORY, first.getName(), first.getUrl());
		Activity screen = next(main);
		ListView list = screen.findViewById(R.id.category_lv);
		assertEquals("[星河传说, 龙城传奇, 九天剑主]", awaitNames(list, 3).toString());

		pullUp(list, screen.findViewById(R.id.refreshView));
		// The second page adds one book, 3 + 1 = 4.
		assertEquals("[星河传说, 龙城传奇, 九天剑主, 风云传说]", awaitNames(list, 4).toString());

		pullUp(list, screen.findViewById(R.id.refreshView));
		// With no page left, the pull only posts the toast, so one idle suffices.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.toast_no_more_data), latestToast());
		assertEquals(4, list.getAdapter().getCount());
	}
}
