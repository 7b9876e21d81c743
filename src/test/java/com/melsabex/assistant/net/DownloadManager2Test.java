/*
 * Starts a JDK HttpServer on a free loopback port for each test and downloads from it. Some
 * downloads go through the app's callers and some go through DownloadManager2 directly. Each test
 * then checks the bytes on disk, the events each listener heard and the request headers the server
 * logged. /f serves a fixed random 200000-byte body: it answers a Range start with 206 and can be
 * made to stall halfway, while /missing answers 404. The work finishes on other threads and queued
 * callbacks need the main looper, so every check polls with await. The server is stopped after
 * each test.
 */
package com.melsabex.assistant.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.view.DownloadDialog;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

/**
 * Downloads from a loopback server through DownloadManager2 as the app's callers drive it:
 * ChapterDownloadManager (chapters, type 3) and DownloadDialog (APK, type 4).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
	/**
	 * The seed is fixed, so the body is the same on every run. Its even length makes half of it
	 * exactly 100000 bytes, which the resume test relies on.
	 */
	static final byte[] BODY = new byte[200000];
	static { new Random(5).nextBytes(BODY); }

	HttpServer server;
	String base;
	/** Request lines seen by the server: "Range Referer". */
	final List<String> seen = new CopyOnWriteArrayList<>();
	/** When set, a request without Range sends half the body and waits on it. */
	volatile CountDownLatch stall;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port. The chosen port is read back into base once
		// the server has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets a stalled /f request block its own thread while a later request is
		// served on another.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/f", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			seen.add(range + " " + ex.getRequestHeaders().getFirst("Referer"));
			// Keeps only the digits of the header, so "bytes=100000-" gives a start of 100000. A
			// request without Range starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// A ranged request gets 206 with the remaining length; otherwise the answer is 200
			// with all 200000 bytes.
			ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				// Read once into a local, because the test sets stall to null while this handler
				// may still be running.
				CountDownLatch gate = stall;
				if (range == null && gate != null) {
					out.write(BODY, 0, BODY.length / 2);
					out.flush();
					// Waits up to 5 s for the test to count the latch down after pausing.
					// Returning then closes the stream with only half of the declared length sent.
					gate.await(5, TimeUnit.SECONDS);
					return; // closing short cuts the connection
				}
				out.write(BODY, from, BODY.length - from);
			} catch (Exception e) {
				ex.close();
			}
		});
		server.createContext("/missing", ex -> {
			// Declares 2 bytes and sends exactly "no", so the 404 arrives with a complete body.
			ex.sendResponseHeaders(404, 2);
			ex.getResponseBody().write("no".getBytes());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Host.setup();
		// Code that asks whether external storage is mounted, or how much space "/" has, gets a
		// mounted, non-empty answer.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(new File("/"), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static void await(String what, BooleanSupplier done) throws Exception {
		// 500 rounds of idle plus a 10 ms sleep allow roughly 5 s before the test fails with the
		// label passed in.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) fail("timed out waiting for " + what);
	}

	@Test
	public void chapterDownloadReportsProgressAndDoneToItsListenerOnly() throws Exception {
		List<String> chapterEvents = new CopyOnWriteArrayList<>();
		ChapterDownloadManager chapters = ChapterDownloadManager.getInstance();
		// Events are logged as "progress second/status" and "status status second", following the
		// order of each callback's arguments.
		chapters.addListener(new ChapterDownloadManager.DownloadListener() {
			public void onStatusChanged(ChapterDownloadListViewItem file, int status, int second) {
				chapterEvents.add("progress " + second + "/" + status);
			}
			public void onItemUpdated(ChapterDownloadListViewItem file, int status, int second) {
				chapterEvents.add("status " + status + " " + second);
			}
		});
		DownloadDialog apk = new DownloadDialog(new File(MyApplication.getInstance().getCacheDir(), "f.apk").getPath());
		// The dialog's message view is read by reflection. It must still be empty at the end,
		// which shows that the type-4 dialog heard no chapter event.
		TextView apkMessage = ReflectionHelpers.getField(apk, "messageView");

		Chapter chapter = new Chapter();
		chapter.setName("one");
		chapter.setDetailUrl(base + "/page/1");
		chapter.setOnlinePlayUrl(base + "/f");
		chapters.addDownload("Book", base + "/book/1", chapter);
		// Completion is recognised only by a STATUS_DOWNLOADED update whose second argument is 13.
		await("chapter done", () -> chapterEvents.contains("status " + ChapterDownloadListViewItem.STATUS_DOWNLOADED + " 13"));

		ChapterDownloadListViewItem item = chapters.findItemByUrl(base + "/page/1");
		assertArrayEquals(BODY, Files.readAllBytes(new File(item.getLocalPath()).toPath()));
		// The first logged request has no Range ("null"), and its Referer is the chapter's page
		// URL, not the audio URL.
		assertEquals("null " + base + "/page/1", seen.get(0));
		// A progress event with both values at 200000 shows that the whole body was reported.
		assertTrue(chapterEvents.toString(), chapterEvents.contains("progress " + BODY.length + "/" + BODY.length));
		assertTrue(chapters.getBooks().stream().anyMatch(b -> "Book".equals(b.getName())));
		assertFalse(chapters.getDownloadingItems().contains(item));
		// the APK dialog (type 4) heard nothing of the chapter (type 3)
		assertEquals("", apkMessage.getText().toString());
	}

	@Test
	public void apkDownloadFailureReachesTheDialogAndNotTheChapterManager() throws Exception {
		List<String> chapterEvents = new CopyOnWriteArrayList<>();
		ChapterDownloadManager.getInstance().addListener(new ChapterDownloadManager.DownloadListener() {
			public void onStatusChanged(ChapterDownloadListViewItem file, int status, int second) {
				chapterEvents.add("progress");
			}
			public void onItemUpdated(ChapterDownloadListViewItem file, int status, int second) {
				chapterEvents.add("status " + second);
			}
		});
		ActivityStack.getInstance().push(Robolectric.buildActivity(Activity.class).setup().get());
		// VersionUpdateManager.downloadApk: the apk path goes to the constructor, the url to download
		DownloadDialog dialog = new DownloadDialog(new File(MyApplication.getInstance().getCacheDir(), "a.apk").getPath());
		dialog.download(base + "/missing");
		TextView message = ReflectionHelpers.getField(dialog, "messageView");
		// Polls until the dialog's message shows its download-failed, tap-to-retry text.
		await("failure", () -> "下载失败，点击重试".contentEquals(message.getText()));
		// No chapter listener call of any kind, neither progress nor status.
		assertTrue(chapterEvents.toString(), chapterEvents.isEmpty());
	}

	@Test
	public void secondApkDownloadInOneProcessCompletesOnlyItsOwnDialog() throws Exception {
		ActivityStack.getInstance().push(Robolectric.buildActivity(Activity.class).setup().get());
		// One slot per dialog, and each onComplete bumps only its own index. If the first dialog's
		// listener fired again during the second download, slot 0 would reach 2.
		AtomicIntegerArray installs = new AtomicIntegerArray(2);
		for (int i = 0; i < 2; i++) {
			final int n = i;
			DownloadDialog dialog = new DownloadDialog(new File(MyApplication.getInstance().getCacheDir(), n + ".apk").getPath());
			dialog.setListener(new DownloadDialog.DownloadListener() {
				public void onComplete() { installs.incrementAndGet(n); }
				public void onCancel() { }
			});
			dialog.download(base + "/f");
			// Waits for each dialog in turn, so the second download starts only after the first
			// has completed.
			await("apk " + n, () -> installs.get(n) == 1);
		}
		assertEquals("the first dialog installs again", 1, installs.get(0));
	}

	@Test
	public void pausedTaskResumesWithRangeAndEndsByteIdentical() throws Exception {
		DownloadManager2 manager = DownloadManager2.getManager(MyApplication.getInstance());
		List<String> events = new CopyOnWriteArrayList<>();
		manager.registerCallback(new DecryptCallback() {
			public int getType() { return 7; }
			public void onDecryptStart(int taskId, Object extra) { events.add("start"); }
			public void onDecryptProgress(int taskId, int total, int current, Object extra) { }
			public void onDecryptFailed(int taskId, int errCode, String errMsg, Object extra) { events.add("failed " + errCode); }
			public void onDecryptDone(int taskId, Object result, Object extra) { events.add("done " + result); }
		});
		File target = new File(MyApplication.getInstance().getCacheDir(), "r.el");
		// filled as ChapterDownloadManager.startDownload fills it, but resumable
		DownloadTask task = new DownloadTask(42);
		task.localPath = target.getPath();
		task.contentType = base + "/f";
		task.progress = 7;
		task.resumeEnabled = true;
		// Set before startTask, so the first request delivers exactly 100000 bytes and then hangs.
		stall = new CountDownLatch(1);
		manager.startTask(task);
		// A current size of 100000 means the first half is on disk. The pause comes while the
		// server still holds that connection open.
		await("half", () -> task.getCurrentSize() >= BODY.length / 2);
		manager.pauseTask(task);
		// Releases the stalled handler and clears stall, so the resumed request is served in full.
		stall.countDown();
		stall = null;
		assertEquals(DownloadTask.STATE_PAUSED, task.getState());

		manager.startTask(task);
		await("done", () -> task.getState() == DownloadTask.STATE_DONE);
		// The second logged request starts at byte 100000 (BODY.length / 2), so the download
		// resumed rather than starting over.
		assertEquals("bytes=" + BODY.length / 2 + "-", seen.get(1).split(" ")[0]);
		// Two starts, one for each startTask, and one done whose result is the target path. The
		// pause produced no failed event.
		assertEquals("[start, start, done " + target.getPath() + "]", events.toString());
		assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void redirectsAndErrorsFreeTheirConnectionsAndAnAttachmentWithoutExtensionKeepsTheName() throws Exception {
		// /r sends a 302 to /att with Connection: close and no body (length -1).
		server.createContext("/r", ex -> {
			ex.getResponseHeaders().add("Location", base + "/att");
			ex.getResponseHeaders().add("Connection", "close");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/att", ex -> {
			// A bare "attachment" disposition with no file name. The file must still be written to
			// localPath.
			ex.getResponseHeaders().add("Content-Disposition", "attachment");
			ex.getResponseHeaders().add("Connection", "close");
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		DownloadManager2 manager = DownloadManager2.getManager(MyApplication.getInstance());
		File target = new File(MyApplication.getInstance().getCacheDir(), "a.el");
		// more rounds than the client's pool holds connections (100)
		for (int i = 0; i < 101; i++) {
			DownloadTask task = new DownloadTask(50);
			task.localPath = target.getPath();
			task.contentType = base + "/r";
			task.resumeEnabled = true;
			manager.startTask(task);
			await("download " + i, () -> task.getState() == DownloadTask.STATE_DONE);
			assertEquals("ok", new String(Files.readAllBytes(target.toPath())));
			HttpDownloader http = HttpDownloader.getInstance();
			// fetchText is expected to give null for the 404 and the body "ok" after following /r.
			assertEquals(null, http.fetchText(new DownloadRequest(1, base + "/missing", DownloadRequest.HttpMethod.METHOD_GET, null, null)));
			assertEquals("ok", http.fetchText(new DownloadRequest(2, base + "/r", DownloadRequest.HttpMethod.METHOD_GET, null, null)));
		}
	}
}
