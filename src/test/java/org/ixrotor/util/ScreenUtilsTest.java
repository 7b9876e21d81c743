/*
 * Makes the display's real height 48 px taller than the app's display metrics so that a navigation
 * bar is present. It then builds a fresh ScreenUtils and checks the heights it works out.
 */
package org.ixrotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

	/** With a navigation bar, the usable height leaves out only the status bar from the app area. */
	@Test
	public void usableHeightWithNavigationBar() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowDisplay display = Shadow.extract(
				((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		display.setRealHeight(app.getResources().getDisplayMetrics().heightPixels + 48);
		// Clears the cached singleton, so getInstance measures the display as changed above
		// instead of reusing an instance from an earlier test.
		ReflectionHelpers.setStaticField(ScreenUtils.class, "instance", null);
		ScreenUtils screen = ScreenUtils.getInstance(app);
		assertTrue(screen.navigationBarHeight > 0);
		assertEquals(screen.screenHeight - screen.statusBarHeight, screen.usableHeight);
	}
}
