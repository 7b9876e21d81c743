/*
 * Drives the default uncaught-exception handler that is in place once MainActivity is set up, then
 * checks both results: the exception text written to today's log file, and a dialog quoting the id
 * that heads that file. The log is read right after the handler returns. The dialog is waited for,
 * and its looper is stopped at the end.
 */
package com.melsabex.app.hearfun.crash;

import static com.melsabex.app.hearfun.Host.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.util.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/** In a debug build an uncaught exception is logged to today's file and a dialog shows its id. */
	@Test
	public void uncaughtExceptionIsLoggedAndItsIdShown() throws Exception {
		Host.setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The name is Logger.logDir, then today's date as yyyy-MM-dd, then .txt. Deleting the file
		// first means the first line read below belongs to this crash.
		File log = new File(Logger.logDir + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		log.delete();
		// Kept so that the wait below needs a dialog other than any shown before the crash.
		Dialog before = ShadowDialog.getLatestDialog();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom in test"));
		String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(logged, logged.contains("IllegalStateException: boom in test"));
		// The id is everything before the log's first CRLF.
		String id = logged.substring(0, logged.indexOf("\r\n"));
		// The dialog is shown on a thread of its own; its window is read once it shows.
		Host.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "异常Id: " + id) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		try {
			assertNotNull(findText(dialog.getWindow().getDecorView(), "异常Id: " + id));
		} finally {
			((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper().quit();
		}
	}
}
