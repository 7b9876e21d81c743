/*
 * Opens WebActivity through its static launch and checks the loaded URL, the title, the progress
 * bar and back handling. The WebChromeClient is taken from the WebView's shadow and called
 * directly to feed progress values.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A banner's page: WebActivity.launch(url, title, false) loads the URL in its WebView under the
 * title, and the page's progress fills the bar until it is done; back with no history closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void thePageLoadsUnderItsTitleWithProgress() throws Exception {
		Host.setup();
		// launch receives no Activity, so a set-up plain Activity is pushed onto ActivityStack
		// before it is called; the started intent is then read from the application's shadow.
		ActivityStack.getInstance().push(Robolectric.buildActivity(Activity.class).setup().get());
		String url = AppConstants.ApiConstants.ApiHosts.homeUrl + "/book/1.html";
		WebActivity.launch(url, "星河传说", false);
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView view = web.findViewById(R.id.webView);
		ProgressBar progress = web.findViewById(R.id.progress);
		// The shadow records the last URL given to loadUrl, so this proves the exact URL reached
		// the WebView.
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertEquals("星河传说", ((TextView) web.findViewById(R.id.TitleTv)).getText().toString());

		// 40 is mid-load: the bar takes the value and stays visible.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// 100 marks the page done, and the bar is hidden with GONE.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// With no page history, back finishes the activity.
		web.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(web.isFinishing());
	}
}
