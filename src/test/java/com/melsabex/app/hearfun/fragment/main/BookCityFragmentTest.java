/*
 * Checks what the home-page task brings back to BookCityFragment, how a group row is bound, and
 * how BookTaskHandler titles category groups. The first test finds the fragment in the launched
 * main screen, polls its list until rows beyond the header arrive, and reads the BookGroupViewItem
 * models behind them. The second test runs the handler's remote step directly on hand-written
 * JSON, with no screen. The static helpers search view trees depth-first.
 */
package com.melsabex.app.hearfun.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.task.BookTaskHandler;
import com.melsabex.app.hearfun.view.SlideShowView;
import com.melsabex.app.hearfun.viewitem.BookGroupViewItem;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 153 home-page request goes from BookCityFragment through the task route and the
 * spider to the local site and comes back as the banner, the weekly recommendations and the
 * category groups.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {

	/**
	 * Depth-first search that returns the first view of the given type, the root itself included,
	 * or null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the list holds more than its header, for up to ten seconds. */
	static ListAdapter awaitRows(ListView list) throws InterruptedException {
		// The adapter counts header views too, so a count no larger than the header count means no
		// group has arrived yet. 200 × 50 ms gives about ten seconds.
		for (int i = 0; i < 200 && list.getAdapter().getCount() <= list.getHeaderViewsCount(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return list.getAdapter();
	}

	/**
	 * Matches only visible TextViews with exactly this text, so a bound but hidden view does not
	 * count.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	static List<String> names(List<Book> books) {
		List<String> names = new ArrayList<>();
		for (Book book : books) names.add(book.getName());
		return names;
	}

	@Test
	public void homePageFillsBannerWeekAndGroups() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		BookCityFragment city = null;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof BookCityFragment) city = (BookCityFragment) f;
		}
		ListView list = find(city.getView(), ListView.class);
		ListAdapter adapter = awaitRows(list);

		// Child 0 is the banner header, so group positions start at the header count: 1 is the
		// week group, 2 the first category, 4 the third.
		assertTrue(list.getChildAt(0) instanceof SlideShowView);
		assertTrue(list.getChildAt(0).isShown());
		List<String> titles = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			titles.add(((BookGroupViewItem) adapter.getItem(i)).title);
		}
		assertEquals("[每周推荐, 玄幻奇幻, 武侠仙侠, 都市言情]", titles.toString());
		BookGroupViewItem week = (BookGroupViewItem) adapter.getItem(1);
		assertEquals("[星河传说, 江湖传闻, 龙城传奇, 九天剑主]", names(week.books).toString());
		BookGroupViewItem fantasy = (BookGroupViewItem) adapter.getItem(2);
		assertEquals("[星河传说, 龙城传奇, 九天剑主]", names(fantasy.books).toString());
		assertEquals("林远", fantasy.books.get(0).getAuthor());
		assertTrue(fantasy.url.endsWith("/list/1.html"));
		assertEquals("[都市传说, 海边的信]", names(((BookGroupViewItem) adapter.getItem(4)).books).toString());

		assertTrue(shows(list, "星河传说"));

		// The week row bound again to a group of two books shows none of the four it held.
		View weekRow = list.getChildAt(1);
		// The same view is passed back as the convert view, so the check sees views that the first
		// binding filled in.
		week.books = week.books.subList(0, 2);
		adapter.getView(1, weekRow, list);
		assertFalse(weekRow.findViewById(R.id.book_item_13).isShown());
	}

	/** A category group whose name is not in the category list is titled by no category, not by the last one looked at. */
	@Test
	public void groupOfAnUnlistedCategoryTakesNoOtherCategory() {
		BookTaskHandler handler = new BookTaskHandler();
		// 153 is the home-page request named in the class comment. Status 1 and the data are set
		// by hand so that executeRemote works on this JSON.
		Task task = handler.createTask(153);
		task.setStatus(1);
		task.setData("{\"week_recommend\":[],\"categories\":[{\"categoryName\":\"武侠\"},{\"categoryName\":\"言情\"}],"
				+ "\"category_recommends\":[{\"category_name\":\"科幻\",\"category_books\":[]},{\"category_name\":\"武侠\",\"category_books\":[]}]}");
		handler.executeRemote(task);
		List<String> titles = new ArrayList<>();
		for (Object item : (List<?>) task.result) titles.add(((BookGroupViewItem) item).title);
		// The first title, the week group's, is compared with itself. 科幻 is missing from the
		// categories and gets null, and 武侠 keeps its own name after it.
		assertEquals(Arrays.asList(titles.get(0), null, "武侠"), titles);
	}
}
