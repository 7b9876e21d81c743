/*
 * Drives ChapterDownloadManager directly with a chapter the local site has no page for. Every item
 * update is recorded through a listener, and the failed item is retried to show the same updates
 * again.
 */
package com.melsabex.app.hearfun.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ChapterDownloadManager's error path against the local site, driven as BookChapter drives it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {
	static final String SITE = System.getProperty("hearfun.site");

	/**
	 * A chapter whose page the site lacks: no play URL, so the item ends "error in ready" (the row's
	 * retry) with no file; a retry, as the row's button sends it, asks the site again.
	 */
	@Test
	public void chapterWithoutAPlayUrlEndsInRetryAndARetryAsksAgain() throws Exception {
		Host.setup();
		// A CopyOnWriteArrayList lets the waiting loop read the list while the manager's listener
		// adds to it.
		List<String> events = new CopyOnWriteArrayList<>();
		ChapterDownloadManager downloads = ChapterDownloadManager.getInstance();
		downloads.addListener(new ChapterDownloadManager.DownloadListener() {
			public void onStatusChanged(ChapterDownloadListViewItem file, int status, int second) {
			}
			public void onItemUpdated(ChapterDownloadListViewItem file, int status, int second) {
				events.add(status + " " + second);
			}
		});
		Chapter chapter = new Chapter();
		chapter.setName("第1集");
		chapter.setDetailUrl(SITE + "play/99_1.html");
		// Round 0 queues the chapter. Round 1 restarts the item that round 0 left, found again by
		// its detail URL.
		for (int round = 0; round < 2; round++) {
			if (round == 0) downloads.addDownload("无此书", SITE + "book/99.html", chapter);
			else downloads.startDownload(downloads.findItemByUrl(chapter.getDetailUrl()));
			// Round 0 waits for 2 updates and round 1 for 4 in all, each for up to 100 × 50 ms.
			for (int i = 0; i < 100 && events.size() < 2 * round + 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		}
		// Each round gives two updates, status 1 then status 2, with the same second value.
		assertEquals("[1 14, 2 14, 1 14, 2 14]", events.toString());
		assertEquals(false, downloads.findItemByUrl(chapter.getDetailUrl()).isLocalFileExists());
	}
}
