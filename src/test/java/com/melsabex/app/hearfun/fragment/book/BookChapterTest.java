/*
 * Runs BookDetailActivity's chapter tab against the local site. Each test calls Host.setup,
 * launches the main screen, asks BookDetailActivity.start for a book, and builds the activity from
 * the intent left on the main screen's shadow. Results arrive asynchronously, so await and the
 * other polling loops alternately idle the main looper and sleep until the list, download item or
 * player reaches the wanted state. The static helpers read chapter names from the adapter, titles
 * from the rows on screen, and the page-group grid from the dialog.
 */
package com.melsabex.app.hearfun.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivityTest;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.ads.CoinManagerTest;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.service.PlayService;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.app.hearfun.viewitem.KeyedViewItem;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.view.widget.progress.RoundProgressBar;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.AudioView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The chapter tab against the local site: paging and playing mark, downloads and
 * their coin gate, and the play URL asked of the chapter page when a row is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class BookChapterTest {
	/**
	 * Base URL of the local site; book, play and audio paths are appended to it.
	 */
	static final String SITE = System.getProperty("hearfun.site");

	/** The list's chapter names once its first row is first, for up to ten seconds. */
	static List<String> await(ListView list, String first) throws InterruptedException {
		// Polls at most 200 times at 50 ms each, roughly ten seconds. The empty check comes first
		// because name reads item 0. If the wanted row never arrives, the current list is returned
		// anyway and the caller's assertion fails.
		for (int i = 0; i < 200 && (list.getAdapter().isEmpty() || !first.equals(name(list, 0))); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(name(list, i));
		return names;
	}

	/**
	 * Reads the Chapter model behind position i, so it sees every chapter of the page, not just
	 * the rows laid out.
	 */
	static String name(ListView list, int i) {
		return ((Chapter) list.getAdapter().getItem(i)).getName();
	}

	/**
	 * Unlike name, this walks only the child views laid out on screen, which is where the 【正在播放】
	 * suffix appears. Rows without a title view are skipped.
	 */
	static List<String> shownTitles(ViewGroup v) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < v.getChildCount(); i++) {
			View row = v.getChildAt(i);
			if (row.findViewById(R.id.chapter_title_tv) != null) titles.add(((TextView) row.findViewById(R.id.chapter_title_tv)).getText().toString());
		}
		return titles;
	}

	/**
	 * A 60-chapter book, 50 a page: opened at the playing chapter (as the notification opens
	 * it) it shows page 2 with that chapter marked; the previous/next buttons and the page-group
	 * dialog move between the pages.
	 */
	@Test
	public void fiftyAPageOpenedAtThePlayingChapterAndPagedByButtonsAndGroups() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		// The second argument is a zero-based index: 55 names 第56集. It falls on page 2 because 50
		// chapters fill page 1, leaving 51 to 60, the ten rows counted below.
		BookDetailActivity.start(1, 55, SITE + "book/9.html", "百回长歌");
		// The intent that start issued is read off the main screen's shadow, and the activity is
		// built from it by hand.
		Activity screen = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.book_chapter_lv);
		Button page = screen.findViewById(R.id.page_btn);

		List<String> names = await(list, "第51集");
		assertEquals(10, names.size());
		assertEquals("2/2", page.getText().toString());
		// Idling once more lets the rows be laid out so their titles can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, shownTitles(list).contains("第56集【正在播放】"));

		screen.findViewById(R.id.last_page_btn).performClick();
		names = await(list, "第1集");
		assertEquals(50, names.size());
		assertEquals("第50集", names.get(49));
		assertEquals("1/2", page.getText().toString());

		screen.findViewById(R.id.next_page_btn).performClick();
		assertEquals(10, await(list, "第51集").size());

		page.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView groups = (GridView) findGrid(dialog.getWindow().getDecorView());
		assertEquals("[1~50, 51~60]", groupLabels(groups).toString());
		// Clicking group 0 (1~50) loads page 1 and must also close the dialog. isCurrentPage(55)
		// is then false, because index 55 is on page 2.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertEquals(50, await(list, "第1集").size());
		assertEquals(false, dialog.isShowing());
		assertEquals(false, ((BookDetailActivity) screen).isCurrentPage(55));

		// The player's "now playing" message (PlayService's 200) brings the list to that chapter's page; a stop (-1) unmarks it.
		// Page 1's row at the same place (第5集) is not marked on the way.
		Chapter fifth = (Chapter) list.getAdapter().getItem(4);
		// Index 54 is 第55集. It sits at position 54 − 50 = 4 on page 2, the slot that 第5集 holds on
		// page 1.
		ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.playMessageTask, PlayService.class.getName(), 17, 1, 200, new Object[] {54, SITE + "book/9.html"});
		await(list, "第51集");
		assertFalse(fifth.isCurPlaying());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, shownTitles(list).contains("第55集【正在播放】"));
		// After the switch, isCurrentPage(55) becomes true, since 55 is again on the page shown.
		assertEquals(true, ((BookDetailActivity) screen).isCurrentPage(55));
		ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.playMessageTask, PlayService.class.getName(), 17, 1, 200, new Object[] {-1, SITE + "book/9.html"});
		// The stop is polled for up to 100 × 20 ms, about two seconds, until no laid-out title
		// carries the playing mark.
		for (int i = 0; i < 100 && shownTitles(list).toString().contains("正在播放"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(false, shownTitles(list).toString().contains("正在播放"));
	}

	/** A row's download button fetches the chapter's play URL, then saves the file under the download folder with progress. */
	@Test
	public void rowButtonSavesTheChapterUnderTheDownloadFolder() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		BookDetailActivity.start(1, -1, SITE + "book/1.html", "星河传说");
		Activity screen = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.book_chapter_lv);
		await(list, "第1集");
		// Child 1 is the second row, 第2集, whose chapter page is play/1_2.html, the URL the item is
		// looked up by below.
		View row = list.getChildAt(1);
		RoundProgressBar bar = row.findViewById(R.id.download_pb);
		row.findViewById(R.id.download_layout).performClick();

		ChapterDownloadListViewItem item = ChapterDownloadManager.getInstance().findItemByUrl(SITE + "play/1_2.html");
		// findItemByUrl is called right after the click, so the item must already be registered by
		// then. The wait lasts up to ten seconds.
		for (int i = 0; i < 200 && item.getStatus() != ChapterDownloadListViewItem.STATUS_DOWNLOADED; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(ChapterDownloadListViewItem.STATUS_DOWNLOADED, item.getStatus());
		assertEquals(100, bar.getProgress());
		assertEquals(RoundProgressBar.STATUS_TEXT, bar.getStatus());
		File file = new File(item.getLocalPath());
		// The file name is built from the book name, the chapter name and a bracketed part after
		// them, under AppConstants.DirPaths.downloadDir.
		assertTrue(file.getPath(), file.getPath().startsWith(AppConstants.DirPaths.downloadDir + "星河传说_第2集["));
		// The saved body is compared with the text the local site serves for the chapter's audio.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("/audio/1_2.mp3"));
		assertEquals(1, ChapterDownloadManager.getInstance().getBooks().size());
	}

	/**
	 * The coin gate once the free uses are spent (rule two blocks this build): the title's "下载"
	 * for three chapters needs 45 coins and, with 20, offers to earn the 25 missing and queues
	 * nothing; one row's download costs 15 and goes ahead.
	 */
	@Test
	public void coinGateRefusesWhatTheBalanceCannotPayAndSpendsFifteenAChapter() throws Exception {
		Host.setup();
		Activity main = Host.launch(3000);
		// Both values are stored before CoinManagerTest.restart hands back the coin manager used
		// below. The 20 coins set the shortfall shown in the dialog: three chapters at 15 need 45,
		// and 45 − 20 = 25.
		Preferences.putInt("fuc", 11);
		DevInit.setBalance(20);
		CoinManager coins = CoinManagerTest.restart();
		BookDetailActivity.start(1, -1, SITE + "book/5.html", "江湖传闻");
		Activity screen = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.book_chapter_lv);
		await(list, "第1集");

		// The title's right button is the "下载" named in the method comment. Because it is refused,
		// nothing is queued and no item exists for play/5_1.html.
		screen.findViewById(R.id.TitleRightBtn).performClick();
		assertTrue(BookDetailActivityTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "积分不够，就差25积分了，马上免费获取积分？"));
		assertEquals(null, ChapterDownloadManager.getInstance().findItemByUrl(SITE + "play/5_1.html"));

		list.getChildAt(0).findViewById(R.id.download_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One chapter at 15 leaves 20 − 15 = 5 coins and queues that chapter's item.
		assertEquals(5, coins.getBalance());
		assertTrue(ChapterDownloadManager.getInstance().findItemByUrl(SITE + "play/5_1.html") != null);
	}

	/**
	 * The play URL: a tapped chapter goes to PlayService, which asks the spider for the chapter
	 * page's play URL and plays what it resolves to; the list then marks that chapter.
	 */
	@Test
	public void tappedChapterPlaysFromThePlayUrlItsPageGives() throws Exception {
		Host.setup();
		Application app = RuntimeEnvironment.getApplication();
		// Registers 60 seconds of audio for the URL the chapter page resolves to, so Robolectric's
		// MediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SITE + "audio/1_2.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ServiceController<PlayService> service = Robolectric.buildService(PlayService.class).create();
		Activity main = Host.launch(3000);
		BookDetailActivity.start(1, -1, SITE + "book/1.html", "星河传说");
		Activity screen = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.book_chapter_lv);
		await(list, "第1集");
		// The service is built by hand and Robolectric delivers no started-service intent itself.
		// Only intents carrying PlayService.serviceAction are passed to onStartCommand.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (PlayService.serviceAction.equals(intent.getAction())) service.get().onStartCommand(intent, 0, 1);
		}
		AudioView player = null;
		// The AudioView is found among the views added through the window manager. The loop runs
		// until one is there and playing, for up to ten seconds.
		for (int i = 0; i < 200 && (player == null || !player.isPlaying()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
				if (v instanceof AudioView) player = (AudioView) v;
			}
		}
		assertTrue(player.isPlaying());
		assertTrue(shownTitles(list).contains("第2集【正在播放】"));
		// The big player, off while the URL was fetched, works again once it plays: seek bar and pause.
		assertTrue(player.findViewById(R.id.mediacontroller_seekbar).isEnabled());
		player.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertFalse(player.isPlaying());

		// The book opened again from a list, its chapter tab swiped to: the playing chapter is marked.
		BookDetailActivity.start(SITE + "book/1.html", "星河传说");
		// Opened by the two-argument start, with no chapter index given, the list must still mark
		// 第2集.
		Activity again = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((ViewPager) again.findViewById(R.id.book_detail_vp)).setCurrentItem(1);
		ListView chapters = again.findViewById(R.id.book_chapter_lv);
		await(chapters, "第1集");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownTitles(chapters).contains("第2集【正在播放】"));
		service.destroy();
	}

	/**
	 * Depth-first search that returns the first GridView met, or null.
	 */
	static View findGrid(View v) {
		if (v instanceof GridView) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findGrid(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The labels are the keys of the KeyedViewItem entries, such as 1~50 and 51~60 for 60
	 * chapters.
	 */
	static List<String> groupLabels(GridView grid) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) labels.add(String.valueOf(((KeyedViewItem) grid.getAdapter().getItem(i)).key));
		return labels;
	}
}
