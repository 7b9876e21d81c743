/*
 * Builds the app's custom views in bare activities and drives them by hand, through clicks, seek
 * bar callbacks, measure passes and looper steps. The assertions reach into child positions and
 * drawables directly, so they depend on each layout's child order. The seek bar test counts
 * getCurrentPosition calls on a fake player to tell whether the progress refresh keeps running
 * after a pause.
 */
package com.melsabex.app.hearfun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.view.mediacontroller.BigMediaController;
import com.melsabex.app.hearfun.view.toast.BottomListDialog;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.view.widget.calendar.EasyCalendar;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.MediaPlayerControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own views on plain input: a book item's mask, the banner without ads, the full
 * player's seek bar, the bottom list's selected row and two calendars.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * An exact 700 by 900 measure and a layout at the same size give the view real bounds without
	 * a window.
	 */
	private static void measure(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 700, 900);
	}

	@Test
	public void bookMaskAndBannerWithoutAdsWork() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A layout background leaves the mask its pressed-state selector.
		BookView book = new BookView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.bookLayoutBackground, "#ff0000").build());
		// The mask is the second child of the item's root layout.
		View mask = ((ViewGroup) book.getChildAt(0)).getChildAt(1);
		assertTrue(mask.getBackground() instanceof StateListDrawable);

		// A banner laid out and started before any ad was added shows nothing and does not throw.
		SlideShowView banner = new SlideShowView(activity);
		activity.setContentView(banner);
		// Idling first lets the banner attach and lay out, so start(true) runs on a laid-out view
		// with no ads.
		shadowOf(Looper.getMainLooper()).idle();
		banner.start(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSeekBarDragKeepsOneTickChainThatPauseStops() {
		SeekBar bar = (SeekBar) new BigMediaController(Robolectric.buildActivity(Activity.class).setup().get())
				.getPlayView().findViewById(R.id.mediacontroller_seekbar);
		// Read from the shadow so a drag can be sent without touch events.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// Before a player is set, a drag does nothing.
		seek.onStartTrackingTouch(bar);
		seek.onStopTrackingTouch(bar);

		BigMediaController controller = new BigMediaController(Robolectric.buildActivity(Activity.class).setup().get());
		bar = (SeekBar) controller.getPlayView().findViewById(R.id.mediacontroller_seekbar);
		seek = shadowOf(bar).getOnSeekBarChangeListener();
		final AtomicInteger ticks = new AtomicInteger();
		final boolean[] playing = {true};
		controller.setMediaPlayer(new MediaPlayerControl() {
			public void start() { playing[0] = true; }
			public void pause() { playing[0] = false; }
			public boolean isPlaying() { return playing[0]; }
			// Every progress refresh reads the position, so this count shows how many ticks have
			// run.
			public long getCurrentPosition() { ticks.incrementAndGet(); return 0; }
			public long getDuration() { return 60000; }
			public void seekTo(long pos) { }
			public int getBufferPercentage() { return 0; }
		});
		controller.onReady();
		seek.onStartTrackingTouch(bar);
		seek.onStopTrackingTouch(bar);
		// Two seconds of ticks after the drag; after the pause, five more seconds must add no
		// calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.doPause();
		int paused = ticks.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("progress ticks while paused", paused, ticks.get());
	}

	@Test
	public void theBottomListSelectsItsRowAndTwoCalendarsEachMoveFromTheirOwnMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// showBottomList is given no activity or context, so this activity is pushed onto
		// ActivityStack first.
		ActivityStack.getInstance().push(activity);
		String[] items = new String[100];
		// Row 0 is empty; selecting 30 must scroll the list so that item 30 is the first visible
		// child.
		for (int i = 0; i < items.length; i++) items[i] = i == 0 ? "" : "item " + i;
		ListView list = BottomListDialog.showBottomList(items, null, null, null, 30).findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("item 30", ((TextView) list.getChildAt(0).findViewById(R.id.pop_tv)).getText().toString());

		EasyCalendar first = new EasyCalendar(activity, null), second = new EasyCalendar(activity, null);
		for (EasyCalendar c : new EasyCalendar[] {first, second}) {
			measure(c);
			// Measured, relaid after requestLayout and measured again, giving a second layout
			// pass.
			c.requestLayout();
			measure(c);
		}
		ViewGroup firstTop = (ViewGroup) first.getChildAt(0), secondTop = (ViewGroup) second.getChildAt(0);
		// Child 1 of each header is clicked once; both calendars start from the same month, so
		// both titles at child 2 must match.
		firstTop.getChildAt(1).performClick();
		secondTop.getChildAt(1).performClick();
		assertEquals(((TextView) firstTop.getChildAt(2)).getText(), ((TextView) secondTop.getChildAt(2)).getText());
	}
}
