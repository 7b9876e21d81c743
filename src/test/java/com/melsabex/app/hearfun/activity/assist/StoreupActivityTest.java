/*
 * Checks the favourites screen end to end, from a book added through FavoriteBookManager to its
 * confirmed deletion. findText walks the dialog's view tree to reach the confirm button by its
 * string resource. After the click, a loop advances the main looper and real time together,
 * because the reload arrives from work that is not on the main looper. The test ends by checking
 * both the drawn list and what storage returns.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.view.SlideView;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The favourites list: a stored book is drawn as a row through ListAdapter2 and
 * BookHistoryViewHolder; the row's delete button asks the host to confirm, and after "yes" the
 * book is removed from storage and its row is gone (the removal's playMessageTask 202 comes back
 * through the route and reloads the list).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreupActivityTest {

	/**
	 * Depth-first search that returns the first TextView whose whole text equals the argument,
	 * checking children in index order, or null when none matches.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void aFavouriteRowIsDrawnAndItsConfirmedDeleteRemovesIt() throws Exception {
		Host.setup();
		FavoriteBookManager.getInstance().addBookByUrl("http://127.0.0.1/book/1.html", "Storeup Book");
		StoreupActivity activity = Robolectric.buildActivity(StoreupActivity.class).setup().get();
		// Lets the list draw its rows so getChildCount below counts drawn rows, not adapter items.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.findViewById(R.id.storeup_lv);
		assertEquals(1, list.getChildCount());
		SlideView row = (SlideView) list.getChildAt(0);
		assertEquals("Storeup Book", ((TextView) row.findViewById(R.id.book_title_tv)).getText().toString());

		// The row's delete view only opens the dialog; nothing is removed until the confirm click.
		row.getDelView().performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		findText(dialog.getWindow().getDecorView(), activity.getString(R.string.common_alert_dialog_yes_tip)).performClick();
		// Polls for up to 500 rounds of 20 ms of looper time plus 20 ms of real sleep, about 10 to
		// 20 s in all. It stops as soon as the row is gone, and the assertion after it reports a
		// timeout.
		for (int i = 0; i < 500 && list.getChildCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}

		assertEquals(0, list.getChildCount());
		// Storage must be empty too, not only the drawn list.
		assertEquals(new ArrayList<>(), FavoriteBookManager.getInstance().getBooks());
	}
}
