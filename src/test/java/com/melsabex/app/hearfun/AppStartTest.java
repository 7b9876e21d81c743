/*
 * Drives the app through Host under Robolectric with native graphics. The first test follows the
 * launch chain to MainActivity and gives the pages time to load. It then collects the visible
 * texts, saves a PNG and checks that every home tab title appears. The second test pauses and
 * resumes the splash during its wait, then checks that the main activity it started is not
 * finished afterwards.
 */
package com.melsabex.app.hearfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.activity.main.SplashActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.SpiderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the host's part of starting the app as Android would. It grants the
 * install-time permissions, hands SpiderService's binder to bindService, launches the manifest's
 * launcher intent, runs the main looper past the splash and opens each activity the app starts,
 * then prints the visible texts of the screen it reaches and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * Depth-first walk that skips a hidden view together with its children, since isShown is false
	 * under any hidden ancestor; empty texts are left out.
	 */
	static void visibleTexts(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void launcherReachesMainWithItsFourTabs() throws Exception {
		Host.setup();
		// Each activity in the chain gets 10000 ms of looper time before its next started activity
		// is followed.
		Activity screen = Host.launch(10000);
		assertNotNull(screen);
		assertEquals(MainActivity.class, screen.getClass());
		// The main looper keeps running for a few seconds while the pages arrive from the site.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		visibleTexts(root, texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String t : texts) System.out.println("  " + t);

		// Math.max keeps the bitmap at least 1×1, as createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
		// Titles come from the app's resource array, so the check follows whatever the strings
		// are.
		for (String tab : screen.getResources().getStringArray(com.mfday.but.persist.hearfun.R.array.home_page_fragment_title)) {
			org.junit.Assert.assertTrue("tab " + tab, texts.contains(tab));
		}
	}

	@Test
	public void splashLeftAndResumedDuringItsWaitOpensMainOnce() throws Exception {
		Host.setup();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// 1000 ms in, the splash is still waiting; the pause and resume here are the case under
		// test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// Robolectric only records started intents, so the recorded one is built into a real
		// MainActivity here.
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup().get();
		splash.pause().stop().destroy();
		// After the splash is destroyed, 2000 ms more gives any duplicate start or finish time to
		// happen before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse("main closed by a second start", main.isFinishing());
	}
}
