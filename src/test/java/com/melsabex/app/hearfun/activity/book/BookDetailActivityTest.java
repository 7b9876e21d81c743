/*
 * Opens book screens against the local test site named by the hearfun.site property and checks the
 * parsed detail, related books and favourite storage. open starts the screen the way the app's
 * lists do, and await drains the main looper while network work completes. One test walks a found
 * book through a favourite toggle and back; the other checks a missing book.
 */
package com.melsabex.app.hearfun.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.view.BookView;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A book's page from the local site fills the detail tab (info, profile, related books and
 * the category's other books); its favourite checkbox stores the book in the storeup table and
 * takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
	/**
	 * Base URL of the local site; the tests append "book/1.html" directly, so it must end with a
	 * slash.
	 */
	static final String SITE = System.getProperty("hearfun.site");

	/** Opens a book's screen as the app's lists do. */
	static Activity open(Activity from, String url, String name) {
		// start is static; the intent it starts is read back from the from activity's shadow.
		BookDetailActivity.start(url, name);
		return Robolectric.buildActivity(BookDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of idling plus 50 ms sleep, about 10 s. It returns silently on timeout,
		// so callers assert the condition again.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Whether a shown TextView under v has this text. */
	public static boolean shows(View v, String text) {
		// A match must also be shown, so hidden views with the same text do not count.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void detailTabShowsTheBookAndTheCheckboxStoresIt() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		String url = SITE + "book/1.html";
		Activity screen = open(main, url, "星河传说");
		TextView info = screen.findViewById(R.id.book_detail_book_info_tv);
		BookView cover = screen.findViewById(R.id.book_detail_book_img_bv);
		// The cover is a BitmapDrawable only after the image download completes, so the text
		// assertions below run once the page data is in.
		await(() -> cover.getBookImgIv().getDrawable() instanceof BitmapDrawable);
		assertTrue(cover.getBookImgIv().getDrawable() instanceof BitmapDrawable);
		assertEquals("作者：林远\n播讲：张明\n类别：玄幻奇幻\n状态：完结\n更新时间：2016-03-01", info.getText().toString());
		assertEquals("\t\t少年驾船穿越星河的故事。", ((TextView) screen.findViewById(R.id.book_detail_book_profile_tv)).getText().toString());
		assertEquals("听过“星河传说”的用户还听过", ((TextView) screen.findViewById(R.id.book_detail_book_relative_book_tv)).getText().toString());
		assertEquals("九天剑主", ((Book) screen.findViewById(R.id.book_detail_relative_book1).getTag()).getName());
		// Climbs from the info text to the ListView that holds the header, since the header is not
		// itself a ListView.
		View list = info;
		while (!(list instanceof ListView)) list = (View) list.getParent();
		android.widget.ListAdapter rows = ((ListView) list).getAdapter();
		List<String> same = new ArrayList<>();
		// Items from index 2 on are the category's other books; 2 rows ahead of them plus 3 books
		// gives a count of 5 here.
		for (int i = 2; i < rows.getCount(); i++) same.add(((Book) rows.getItem(i)).getName());
		assertEquals("[龙城传奇, 九天剑主, 风云传说]", same.toString());
		// A tap on the header's bare area reaches the list's click listener as row 0 and opens nothing.
		((ListView) list).performItemClick(((ListView) list).getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		CheckBox favourite = screen.findViewById(R.id.store_up_cb);
		assertFalse(favourite.isChecked());
		favourite.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FavoriteBookManager.getInstance().containsBook(url));
		// Checks the storeup table through the data service as well as the manager, so both agree.
		assertEquals(1, ServiceHolder.getService().queryForList("storeup.getAll").size());
		// The removal is asserted without idling the looper.
		favourite.performClick();
		assertFalse(FavoriteBookManager.getInstance().containsBook(url));
		assertEquals(0, ServiceHolder.getService().queryForList("storeup.getAll").size());
	}

	/**
	 * A book the site does not have: the busy toast, an empty detail, and a tap on the favourite
	 * box stores nothing; the 202 message it sends sets the box back to unchecked.
	 */
	@Test
	public void missingBookShowsTheBusyToastAndStoresNoFavourite() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		Activity screen = open(main, SITE + "book/99.html", "无此书");
		// The busy toast follows a failed load, so the test waits until any toast exists before
		// reading its text.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("现在有点忙，休息一下再试哦~", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.book_detail_book_info_tv)).getText().toString());

		CheckBox favourite = screen.findViewById(R.id.store_up_cb);
		favourite.performClick();
		// The box is unchecked asynchronously by the 202 message, so the test waits for it.
		await(() -> !favourite.isChecked());
		assertFalse(favourite.isChecked());
		assertEquals(0, ServiceHolder.getService().queryForList("storeup.getAll").size());
	}
}
