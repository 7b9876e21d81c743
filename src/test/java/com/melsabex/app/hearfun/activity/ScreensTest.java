/*
 * Robolectric tests that launch the app through Host into MainActivity, wait for the book city
 * list to fill, and then drive screens from there. open() runs a start helper, takes the oldest
 * unread intent from the shadow application's queue and builds that activity through its
 * lifecycle, so every start left unread before a helper runs would be built in its place.
 * downloaded() puts one finished chapter into the ChapterDownloadManager singleton, which later
 * screens in the same test read as book 0. find, shown, fragment and button search view and
 * fragment trees so the tests can reach widgets without knowing where they sit.
 */
package com.melsabex.app.hearfun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.assist.DownloadManagerActivity;
import com.melsabex.app.hearfun.activity.assist.DownloadedChapterActivity;
import com.melsabex.app.hearfun.activity.assist.GuangDianTongAdsActivity;
import com.melsabex.app.hearfun.activity.assist.ListenHistoryActivity;
import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.activity.assist.WebActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.activity.main.BookSearchActivity;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.activity.more.AboutActivity;
import com.melsabex.app.hearfun.activity.more.CopyRightActivity;
import com.melsabex.app.hearfun.activity.more.FilePathSelectActivity;
import com.melsabex.app.hearfun.activity.more.MoreActivity;
import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.activity.more.SettingActivity;
import com.melsabex.app.hearfun.nads.NadsListActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.fragment.main.BookCityFragment;
import com.melsabex.app.hearfun.fragment.main.RankFragment;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.DialogResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Every screen of the manifest opens from its own start helper with its layout; the screens' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Every URL in these tests is built on the app's own home host, so the pages the tests ask for
	 * go wherever that constant points.
	 */
	static final String SITE = AppConstants.ApiConstants.ApiHosts.homeUrl;

	/** Calls a start helper, then builds the activity it started, as Android would. */
	static Activity open(Runnable helper) throws Exception {
		helper.run();
		// The shadow application records started intents instead of launching them, and this pops
		// the oldest one; if the helper started nothing the queue is empty, intent is null and the
		// next line throws NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Building from the intent keeps the extras the helper set; setup() takes the activity
		// through create, start, resume and visible before any check.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		// Half a second of main-looper time lets posted and short-delayed main-thread work run
		// before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	static void assertLayout(Activity a) {
		// The content frame must hold at least one child; for CommonTitleActivity screens
		// rootLayout must hold exactly two, so an extra or missing view in that layout fails here.
		assertTrue(a + " content", ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		if (a instanceof CommonTitleActivity) {
			assertEquals(a + " title and content", 2, ((ViewGroup) a.findViewById(R.id.rootLayout)).getChildCount());
		}
	}

	/** A chapter whose download finished, as DownloadManager2 reports it: book 0 of the downloaded list. */
	static void downloaded() {
		// The item is built by hand and given book name, book URL and chapter, the fields the
		// downloaded list groups and labels by.
		Chapter chapter = new Chapter();
		chapter.setName("第一回");
		chapter.setDetailUrl(SITE + "/b/1/1.html");
		ChapterDownloadListViewItem item = new ChapterDownloadListViewItem();
		item.setBookName("书");
		item.setBookUrl(SITE + "/b/1");
		item.setChapter(chapter);
		Map<String, Object> extra = new HashMap<>();
		extra.put("download_item", item);
		// The item reaches the singleton's decrypt-done callback in the extra map under
		// "download_item"; the singleton keeps it, so a DownloadedChapterActivity opened later in
		// the same test finds it at index 0.
		ChapterDownloadManager.getInstance().onDecryptDone(1, null, extra);
	}

	/** Launches the app into MainActivity and waits for the site's home page in the book city tab. */
	static MainActivity main() throws Exception {
		Host.setup();
		// The launched activity must be MainActivity itself, or the cast below would fail; the
		// assertion makes that failure readable.
		Activity main = Host.launch(3000);
		assertEquals(MainActivity.class, main.getClass());
		ListView city = find(fragment((MainActivity) main, BookCityFragment.class).getView(), ListView.class);
		// A ListView counts its header views in getCount(), so the wait ends only once at least
		// one real row from the home page has arrived.
		Host.await(() -> city.getCount() > city.getHeaderViewsCount());
		return (MainActivity) main;
	}

	@Test
	public void everyManifestScreenOpensFromItsStartHelper() throws Exception {
		// main() runs first so the app is set up and its services exist; downloaded() then gives
		// the DownloadedChapterActivity row below a book at index 0.
		Activity main = main();
		downloaded();
		assertLayout(main);
		// Each row pairs the expected activity class with the helper that should start it; every
		// open() pops exactly one intent, so each helper must start exactly one activity.
		Object[][] screens = {
				{MainActivity.class, (Runnable) () -> MainActivity.start(false)},
				{BookSearchActivity.class, (Runnable) () -> BookSearchActivity.launchSearch(false)},
				{CategoryDetailActivity.class, (Runnable) () -> CategoryDetailActivity.launchCategory(false, CategoryDetailActivity.MODE_CATEGORY, "武侠", SITE + "/list/2.html")},
				{BookDetailActivity.class, (Runnable) () -> BookDetailActivity.start(SITE + "/b/1", "书")},
				{DownloadManagerActivity.class, (Runnable) () -> DownloadManagerActivity.launch(false)},
				{DownloadedChapterActivity.class, (Runnable) () -> DownloadedChapterActivity.start(false, 0)},
				{ListenHistoryActivity.class, (Runnable) () -> ListenHistoryActivity.start(false)},
				{StoreupActivity.class, (Runnable) () -> StoreupActivity.launch(false)},
				{MakeCoinActivity.class, (Runnable) () -> MakeCoinActivity.launch(false)},
				{GuangDianTongAdsActivity.class, (Runnable) () -> GuangDianTongAdsActivity.start(false)},
				{WebActivity.class, (Runnable) () -> WebActivity.launch(SITE, "网页", false)},
				{MoreActivity.class, (Runnable) () -> MoreActivity.start(false)},
				{AboutActivity.class, (Runnable) () -> AboutActivity.start(false)},
				{CopyRightActivity.class, (Runnable) () -> CopyRightActivity.start(false)},
				{SettingActivity.class, (Runnable) () -> SettingActivity.start(false)},
				{FilePathSelectActivity.class, (Runnable) () -> FilePathSelectActivity.start(false, RuntimeEnvironment.getApplication().getFilesDir().getPath())},
				{ScheduledTaskActivity.class, (Runnable) () -> ScheduledTaskActivity.start(RuntimeEnvironment.getApplication())},
				{NadsListActivity.class, (Runnable) () -> NadsListActivity.start(false)},
		};
		for (Object[] screen : screens) {
			Activity a = open((Runnable) screen[1]);
			assertEquals(screen[0], a.getClass());
			// A screen that decides in onCreate that it cannot show and finishes itself would
			// still build, so this catches it.
			assertFalse(a + " finishing", a.isFinishing());
			assertLayout(a);
		}
	}

	/**
	 * Depth-first and pre-order: v itself is returned if it matches, otherwise the first match
	 * among its children in order, and null if none matches; a null v also gives null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static boolean shown(View v, String text) {
		// isShown() requires the view and all its ancestors to be visible, so text inside a hidden
		// row or tab does not count.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
		// Only fragments already added to the support fragment manager are searched, so a pager
		// tab must have been created before this is called.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
		throw new AssertionError(type + " not added");
	}

	/** The site's home page (153) fills the book city tab; the rank list (155) fills the rank tab alone. */
	@Test
	public void mainRoutesSpiderResultsToTheirTabs() throws Exception {
		MainActivity main = main();
		ListView city = find(fragment(main, BookCityFragment.class).getView(), ListView.class);
		// The city row count is taken before the rank tab loads, so the last check can show the
		// rank results were not added to it.
		int groups = city.getCount();
		assertTrue(shown(city, "星河传说"));

		// Page 2 of the home pager is the page whose fragment is a RankFragment, as the lookup
		// below expects.
		main.getHomePager().setCurrentItem(2);
		// Idling lets the pager create the rank fragment's view, without which getView() below
		// would be null.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rank = fragment(main, RankFragment.class).getView().findViewById(R.id.today_hot_book_lv);
		// The rank list is read through its adapter because its rows arrive asynchronously after
		// the tab opens.
		Host.await(() -> rank.getAdapter().getCount() > 0);
		assertTrue(shown(rank, "星河传说"));
		assertEquals(groups, city.getCount());
	}

	@Test
	public void titleRightButtonReachesOnRightClick() throws Exception {
		main();
		downloaded();
		// This relies on downloaded() above; without a book at index 0 the screen would have
		// nothing to list.
		Activity a = open(() -> DownloadedChapterActivity.start(false, 0));
		ClickImageView right = a.findViewById(R.id.TitleRightBtn);
		assertEquals("编辑", right.getText());
		// The right title button toggles edit mode, changing its own label to "取消" and the left
		// button's to "全选".
		right.performClick();
		assertEquals("取消", right.getText());
		assertEquals("全选", ((ClickImageView) a.findViewById(R.id.TitleLeftBtn)).getText());
		// a selected chapter and the delete button: the library's message dialog in its pinned layout
		ListView list = a.findViewById(R.id.single_lv);
		// In edit mode an item click selects the chapter instead of playing it, which enables the
		// delete below.
		list.performItemClick(list.getChildAt(0), 0, 0);
		a.findViewById(R.id.delete_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Both texts are read through the dialog library's view ids, so a dialog with another
		// layout fails here rather than at the text.
		assertEquals(a.getString(R.string.common_alert_dialog_title), ((TextView) dialog.findViewById(DialogResources.ViewIds.titleTextView)).getText().toString());
		assertEquals("您确定要删除选中的章节？", ((TextView) dialog.findViewById(DialogResources.ViewIds.messageTextView)).getText().toString());
		// The dialog is dismissed unconfirmed, so the chapter stays; the second right click then
		// leaves edit mode and restores "编辑".
		dialog.dismiss();
		right.performClick();
		assertEquals("编辑", right.getText());
	}

	@Test
	public void moreRowsReachSettingsAboutAndCopyright() throws Exception {
		MainActivity main = main();
		// Clicking main's right title button is the helper; open() pops the MoreActivity intent it
		// starts.
		Activity more = open(() -> main.findViewById(R.id.TitleRightBtn).performClick());
		assertEquals(MoreActivity.class, more.getClass());

		// All three rows are clicked on the same MoreActivity, and each open() pops the one intent
		// its click started.
		Activity about = open(() -> more.findViewById(R.id.more_about_layout).performClick());
		assertEquals("用户交流QQ群：暂未开放", ((TextView) about.findViewById(R.id.extra_info_tv)).getText().toString());
		Activity copyright = open(() -> more.findViewById(R.id.more_copyright_layout).performClick());
		assertTrue(((TextView) copyright.findViewById(R.id.content_tv)).getText().toString().startsWith("版权声明"));

		Activity setting = open(() -> more.findViewById(R.id.more_setting_layout).performClick());
		Switch cache = setting.findViewById(R.id.spider_cache_sv);
		Switch autoPlay = setting.findViewById(R.id.spider_auto_play_sv);
		// The starting states are read rather than assumed, so the test holds whatever the stored
		// defaults are.
		boolean cached = cache.isChecked(), autoPlayed = autoPlay.isChecked();
		cache.performClick();
		autoPlay.performClick();
		// The old value is passed as getBoolean's default, so if the click stored nothing the call
		// returns the old value and the assertion fails.
		assertEquals(!cached, Preferences.getBoolean(AppConstants.PlaybackSettings.diskCacheKey, cached));
		assertEquals(!autoPlayed, Preferences.getBoolean(AppConstants.PlaybackSettings.autoPlayKey, autoPlayed));
	}

	static Button button(Dialog dialog, String label) {
		// Only direct children of the library's button panel are searched, and the label must
		// match exactly; a missing button throws AssertionError.
		ViewGroup panel = dialog.findViewById(DialogResources.ViewIds.buttonPanel);
		for (int i = 0; i < panel.getChildCount(); i++) {
			View v = panel.getChildAt(i);
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
		}
		throw new AssertionError("no button " + label);
	}

	@Test
	public void backOnMainAsksToExitOrGoHome() throws Exception {
		MainActivity main = main();
		// A second live activity is opened so the exit path can be shown to finish it as well as
		// main.
		Activity more = open(() -> MoreActivity.start(false));
		// Back on main shows the exit dialog instead of finishing.
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(DialogResources.ViewIds.contentPanel).findViewById(R.id.id_exitdialog_root_layout));
		button(dialog, "后台运行").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The MoreActivity intent was already popped by open(), so the next started activity is
		// the one the background-run button sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		dialog = ShadowDialog.getLatestDialog();
		button(dialog, "退出程序").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stop;
		// Services started before the exit are skipped until the PlayService action turns up; if
		// none was started the queue runs dry, stop becomes null and getAction() throws
		// NullPointerException.
		do {
			stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!PlayService.serviceAction.equals(stop.getAction()));
		// The default of 0 means an intent without the extra fails here as well as one carrying
		// another value.
		assertEquals(151, stop.getIntExtra(AppConstants.IntentKeys.extraWhat, 0));
		assertTrue(main.isFinishing());
		// Exit also finishes the MoreActivity opened above, not only main.
		assertTrue(more.isFinishing());
	}
}
