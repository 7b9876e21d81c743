/*
 * Tests the search screen: a banned keyword is refused with a toast, and a real keyword lists
 * results and loads a second page on pull-up. It borrows awaitNames, pullUp and latestToast from
 * CategoryDetailActivityTest.
 */
package com.melsabex.app.hearfun.activity.main;

import static com.melsabex.app.hearfun.activity.main.CategoryDetailActivityTest.awaitNames;
import static com.melsabex.app.hearfun.activity.main.CategoryDetailActivityTest.latestToast;
import static com.melsabex.app.hearfun.activity.main.CategoryDetailActivityTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melsabex.app.hearfun.Host;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A keyword sent GB2312-encoded to the local site, its results and their next page; a word
 * the online config bans is refused without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

	@Test
	public void searchShowsResultsAndNextPageAndRefusesBannedWord() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		BookSearchActivity.launchSearch(false);
		Activity screen = Robolectric.buildActivity(BookSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText input = screen.findViewById(R.id.TitleSearchEt);
		ListView list = screen.findViewById(R.id.search_result_lv);

		// The banned word must be refused before any request, so one looper idle is enough to see
		// the toast.
		input.setText("禁书");
		screen.findViewById(R.id.TitleRightBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Passing the toast text as the message shows what appeared if it differs, or null when no
		// toast appeared.
		assertTrue(latestToast(), latestToast().contains("不予搜索"));

		input.setText("传");
		screen.findViewById(R.id.TitleRightBtn).performClick();
		// The first page holds three books.
		assertEquals("[星河传说, 龙城传奇, 风云传说]", awaitNames(list, 3).toString());
		pullUp(list, screen.findViewById(R.id.refreshView));
		// The second page appends two books after the first three, keeping their order.
		assertEquals("[星河传说, 龙城传奇, 风云传说, 江湖传闻, 都市传说]", awaitNames(list, 5).toString());
	}
}
