/*
 * Feeds LauchGuideView its page callbacks by hand and uses two GuideStep stubs to record the order
 * in which steps are shown and hidden.
 */
package com.melsabex.app.hearfun.domain.lauchguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsabex.app.hearfun.view.DotIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauchGuideViewTest {

	/** The first scroll shows the starting page's step; selecting another page shows its step and hides the one left. */
	@Test
	public void stepsFollowThePages() {
		final List<String> seen = new ArrayList<>();
		List<GuideStep> steps = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			final int n = i;
			steps.add(new GuideStep() {
				public void show() {
					seen.add("show" + n);
				}

				public void hide() {
					seen.add("hide" + n);
				}
			});
		}
		DotIndicator dots = new DotIndicator(RuntimeEnvironment.getApplication());
		dots.setDot(2);
		LauchGuideView guide = new LauchGuideView(dots, steps);
		// A first scroll on page 0 with no offset is what shows step 0; the select then moves to
		// page 1.
		guide.onPageScrolled(0, 0f, 0);
		guide.onPageSelected(1);
		// Gives the main looper 300 ms so that anything the view posts has run. The expected list
		// has show1 ahead of hide0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("[show0, show1, hide0]", seen.toString());
	}
}
