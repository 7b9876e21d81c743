/*
 * Robolectric tests of the download manager that first download real chapters from the site
 * through the ChapterDownloadManager singleton, then open the manager from page 3 of the home
 * pager and work its two tabs. download() queues a chapter and waits for it to finish or to reach
 * task state 12. openManager() and open() pop started intents and build the activities, and tab()
 * picks a tab's list by fragment type. The tests check rows, labels, files on disk and the
 * chapter_download table after each action, since the singleton, the stored rows and the files
 * must agree.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.fragment.download.DownloadedFragment;
import com.melsabex.app.hearfun.fragment.download.DownloadingFragment;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The download manager from the My tab: finished chapters under their book on the Downloaded tab,
 * the book's chapters played from their files, edit-mode delete; the Downloading tab's row button
 * (retry, pause, resume) and long-press delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
	/**
	 * Chapter pages and audio files are all requested from the app's home host.
	 */
	static final String SITE = AppConstants.ApiConstants.ApiHosts.homeUrl;

	/** Downloads chapter n of book 1 from the local site through the chapter download manager. */
	static ChapterDownloadListViewItem download(int n, String audio) throws Exception {
		// For download(2, "/audio/1_2.mp3") the chapter is named "第2集" with index 1, page SITE +
		// "/play/1_2.html" and audio at SITE + "/audio/1_2.mp3".
		Chapter chapter = new Chapter();
		chapter.setName("第" + n + "集");
		chapter.setIndex(n - 1);
		chapter.setDetailUrl(SITE + "/play/1_" + n + ".html");
		chapter.setOnlinePlayUrl(SITE + audio);
		ChapterDownloadManager.getInstance().addDownload("星河传说", SITE + "/book/1.html", chapter);
		// The manager's item is looked up by the chapter's detail URL, so two chapters with the
		// same page URL would resolve to one item.
		ChapterDownloadListViewItem item = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());
		// The wait ends on success or on task state 12, so the method returns either way and the
		// caller's assertions decide which outcome the test needs.
		Host.await(() -> item.getStatus() == ChapterDownloadListViewItem.STATUS_DOWNLOADED
				|| item.getDownloadTask().getState() == 12);
		return item;
	}

	static DownloadManagerActivity openManager() throws Exception {
		MainActivity main = (MainActivity) Host.launch(3000);
		// Page 3 of the home pager holds the download_manager_tv entry; idling lets the page's
		// view be created before the lookup.
		main.getHomePager().setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.download_manager_tv).performClick();
		return (DownloadManagerActivity) open();
	}

	static Activity open() throws Exception {
		android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Unlike ScreensTest.open, this only runs what is already queued on the main looper and
		// does not advance time, so delayed work has not run when it returns.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static ListView tab(DownloadManagerActivity manager, Class<? extends Fragment> type) {
		for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
			// Both tabs use the id single_lv for their lists, which is why the fragment type
			// chooses the tab.
			if (type.isInstance(f)) return f.getView().findViewById(R.id.single_lv);
		}
		throw new AssertionError(type + " not added");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void confirm(Activity a) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm button is found by the yes-tip text in the latest dialog's decor view, then
		// a second of looper time lets the deletion's posted work finish.
		StoreupActivityTest.findText(dialog.getWindow().getDecorView(), a.getString(R.string.common_alert_dialog_yes_tip)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void aDownloadedChapterIsListedUnderItsBookAndPlaysFromItsFile() throws Exception {
		Host.setup();
		ChapterDownloadListViewItem item = download(1, "/audio/1_1.mp3");
		DownloadManagerActivity manager = openManager();
		((ViewPager) manager.findViewById(R.id.download_manager_vp)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView books = tab(manager, DownloadedFragment.class);
		assertEquals(1, books.getChildCount());
		assertEquals("星河传说", text(books.getChildAt(0), R.id.book_title_tv));
		// The subtitle counts the book's finished chapters, one here.
		assertEquals("已下载【1】章", text(books.getChildAt(0), R.id.book_sub_title_tv));

		books.performItemClick(books.getChildAt(0), 0, 0);
		Activity chapters = open();
		ListView list = chapters.findViewById(R.id.single_lv);
		assertEquals("第1集", text(list.getChildAt(0), R.id.chapter_title_tv));
		list.performItemClick(list.getChildAt(0), 0, 0);
		PlayEntity played = ListenHistoryActivityTest.playStarted().getParcelableExtra(AppConstants.IntentKeys.extraData);
		assertEquals("星河传说", played.getCurBookName());
		assertEquals(SITE + "/book/1.html", played.getCurBookDetailUri());
		// The bytes fetched straight from the site must equal the file the PlayEntity points to,
		// so a truncated or wrong local file fails.
		byte[] served = new URL(SITE + "/audio/1_1.mp3").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(new File(played.getCurPlayUrlLocal()).toPath()));
	}

	@Test
	public void editModeDeletesTheSelectedChaptersAndTheBookWithTheLast() throws Exception {
		Host.setup();
		download(1, "/audio/1_1.mp3");
		ChapterDownloadListViewItem second = download(2, "/audio/1_2.mp3");
		DownloadManagerActivity manager = openManager();
		ListView books = tab(manager, DownloadedFragment.class);
		books.performItemClick(books.getChildAt(0), 0, 0);
		Activity chapters = open();
		ListView list = chapters.findViewById(R.id.single_lv);
		assertEquals(2, list.getChildCount());
		Button delete = chapters.findViewById(R.id.delete_btn);

		chapters.findViewById(R.id.TitleRightBtn).performClick(); // 编辑
		// Position 1 is the second chapter, the one returned as second, whose file is checked
		// below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("删除（1）", delete.getText().toString());
		assertTrue(delete.isShown());
		delete.performClick();
		confirm(chapters);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting a chapter removes its file as well as its list row and its chapter_download
		// row.
		assertFalse(new File(second.getLocalPath()).exists());
		assertEquals(1, ServiceHolder.getService().queryForList("chapter_download.getAll").size());

		chapters.findViewById(R.id.TitleRightBtn).performClick();
		// After the first delete edit mode is entered again and all remaining chapters are
		// selected.
		chapters.findViewById(R.id.TitleLeftBtn).performClick(); // 全选
		delete.performClick();
		confirm(chapters);
		assertEquals(0, list.getAdapter().getCount());
		// Removing a book's last chapter removes the book itself from the manager.
		assertTrue(ChapterDownloadManager.getInstance().getBooks().isEmpty());
		// The Downloaded tab's list updates asynchronously, hence the wait.
		Host.await(() -> books.getAdapter().getCount() == 0);
		assertEquals(0, books.getAdapter().getCount());
	}

	@Test
	public void theDownloadingRowRetriesPausesResumesAndIsDeletedByLongPress() throws Exception {
		Host.setup();
		// A chapter whose page fails (a book the site does not hold) has no address to download from.
		Chapter chapter = new Chapter();
		chapter.setName("第3集");
		chapter.setDetailUrl(SITE + "/play/99_3.html");
		// Book 99's page is not served at first, so fetching the chapter's address fails.
		ChapterDownloadManager.getInstance().addDownload("星河传说", SITE + "/book/1.html", chapter);
		ChapterDownloadListViewItem failed = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());
		Host.await(() -> failed.getStatus() == ChapterDownloadListViewItem.STATUS_ERROR_IN_READY);
		DownloadManagerActivity manager = openManager();
		ListView list = tab(manager, DownloadingFragment.class);
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		Button control = row.findViewById(R.id.control_btn);
		assertEquals("星河传说|第3集", text(row, R.id.book_title_tv));
		assertEquals("获取下载地址失败", text(row, R.id.download_file_size_tv));

		// The page now gives a file that is gone: the retry fetches the address, and fails again on a button that works.
		Host.serve("/play/99_3.html", "<html><body><audio src=\"/gone.mp3\"></audio></body></html>".getBytes(StandardCharsets.US_ASCII));
		control.performClick();
		// The retry gets the address and starts downloading; the label returns to "重试" once that
		// download fails, while the status stays STATUS_DOWNLOADING.
		Host.await(() -> failed.getStatus() == ChapterDownloadListViewItem.STATUS_DOWNLOADING && "重试".contentEquals(control.getText()));
		assertEquals("重试", control.getText().toString());
		assertTrue(control.isEnabled());
		// With the storage card out a retry only says so, and the row's retry still works once it is back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		control.performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// From here one button cycles: a click starts the download ("暂停"), the next pauses it
		// ("继续"), the next resumes it ("暂停").
		control.performClick();
		assertEquals("暂停", control.getText().toString());
		control.performClick();
		assertEquals("继续", control.getText().toString());
		control.performClick();
		assertEquals("暂停", control.getText().toString());
		// The file is still missing, so the resumed download fails and the label returns to "重试".
		Host.await(() -> "重试".contentEquals(control.getText()));
		assertEquals("重试", control.getText().toString());

		// The listener is called directly instead of simulating a long-press gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView options = sheet.findViewById(R.id.listview);
		// The first option of the sheet is the delete.
		options.performItemClick(options.getChildAt(0), 0, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(ChapterDownloadManager.getInstance().getDownloadingItems().isEmpty());
		assertEquals(0, ServiceHolder.getService().queryForList("chapter_download.getAll").size());
		// Deleting an unfinished download also removes its ".tmp" file beside the final local
		// path.
		assertFalse(new File(failed.getLocalPath() + ".tmp").exists());
	}
}
