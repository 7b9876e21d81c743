/*
 * Builds a month calendar view with three parts: a header of previous/next buttons and a title, a
 * row of weekday labels, and a ViewFlipper of three GridViews, each backed by its own
 * DateGridAdapter. The adapters are made on the first measure that sees a positive width, because
 * the width sets the cell size. Buttons and horizontal flings move by a month and vertical flings
 * by a year. Each move flips to the neighbouring page, copies the month of the page just left into
 * it with follow, then steps it. A tap stores its day as the shared selection and shows it in the
 * title.
 */
package com.melsabex.view.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsabex.view.AppResources;

import java.util.Date;

/**
 * A View containing a easy calendar
 *
 */
public class EasyCalendar extends LinearLayout implements View.OnClickListener {
	private ViewFlipper flipper;
	private TextView titleView;
	private ImageView prevButton, nextButton;

	private GestureDetector gestureDetector = null;
	private GridTouchListener touchListener = null;
	/**
	 * Index i backs gridViews[i]. It stays null until the first measure with a positive width.
	 */
	private DateGridAdapter[] adapters = null;
	private GridView[] gridViews;
	/**
	 * This is 0 here because the view hasn't been laid out yet; onMeasure replaces it once a real
	 * width is known.
	 */
	private int viewWidth;

	//动画
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Animation slideTopIn;
	private Animation slideTopOut;
	private Animation slideBottomIn;
	private Animation slideBottomOut;

	private String[] weekdayNames={"周日","周一","周二","周三","周四","周五","周六"};
	
	/**
	 * When adapters are made, a positive value moves each page and the shared selection to this
	 * timestamp. The default of -1 leaves them on the current month.
	 */
	private long selectedTime=-1;

	public EasyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		// The selection is static in DateGridAdapter, so it is reset to now here; without the
		// reset, a day picked in an earlier calendar would carry over.
		DateGridAdapter.resetSelectedDate();
		setOrientation(VERTICAL);
		viewWidth = this.getWidth();
		final RelativeLayout topPanel = new RelativeLayout(getContext ());
		prevButton = new ImageView (getContext ());
		prevButton.setBackgroundResource(AppResources.Drawable2.calender_premonth_btn_selector);
		prevButton.setOnClickListener(this);
		nextButton = new ImageView (getContext ());
		nextButton.setBackgroundResource(AppResources.Drawable2.calender_nextmonth_btn_selector);
		nextButton.setOnClickListener (this);
		titleView = new TextView (getContext ());
		titleView.setOnClickListener (this);

		RelativeLayout.LayoutParams prePa=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		prePa.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		prePa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		topPanel.addView(prevButton, prePa);
		RelativeLayout.LayoutParams nextPa=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		nextPa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		topPanel.addView(nextButton, nextPa);
		RelativeLayout.LayoutParams titlePa=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titlePa.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		topPanel.addView(titleView, titlePa);
		addView (topPanel, new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		final LinearLayout weekNamelayout=new LinearLayout(getContext());
		// Seven equal-weight labels in the array's order line up with the Sunday-first grid. The
		// 1-pixel left margin from the second label on matches the grids' horizontal spacing of 1.
		for(int i=0;i<7;i++){
			TextView week=new TextView(getContext());
			week.setGravity(Gravity.CENTER);
			week.setText(weekdayNames[i]);
			week.setTextColor(Color.WHITE);
			week.setBackgroundColor(Color.LTGRAY);
			week.setSingleLine();
			LinearLayout.LayoutParams weekPa=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(i>0) weekPa.leftMargin=1;
			weekPa.weight=1;
			weekNamelayout.addView(week,weekPa);
		}
		
		addView(weekNamelayout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		flipper = new ViewFlipper (getContext ());
		LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		gridViews = new GridView[3];
		// Each navigation refills whichever page comes in, so what a page shows doesn't depend on
		// its index.
		for (int i = 0; i < 3; i++) {
			gridViews[i] = createGridView ();
			flipper.addView (gridViews[i]);
		}
		flipper.setDisplayedChild (1);
		addView (flipper, laParams);

		this.gestureDetector = new GestureDetector (getContext (), new FlingListener ());
		
		slideLeftIn = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_right_out);
		slideTopIn = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_top_in);
		slideTopOut = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_top_out);
		slideBottomIn = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_bottom_in);
		slideBottomOut = AnimationUtils.loadAnimation (getContext (), AppResources.Anim.slide_bottom_out);
	}

	/**
	 * With reset, the middle page is shown and set to today's month, and the title is read from
	 * it. The shared selection is left unchanged.
	 */
	private void showCenterPage (boolean reset) {
		if (reset) {
			if (flipper.getDisplayedChild () != 1) {
				flipper.setDisplayedChild (1);
			}
		}
		if (adapters != null) {
			adapters[1].resetToToday ();
			titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
		}
	}

	private void createAdapters () {
		// Runs once: a later width change still reaches here but keeps the first adapters.
		if (adapters == null) {
			adapters = new DateGridAdapter[3];
			int cellWidth = viewWidth / 7;
			for (int i = 0; i < 3; i++) {
				adapters[i] = new DateGridAdapter (getContext (), cellWidth);
				if(0<selectedTime){
					adapters[i].setDisplayTime(selectedTime);
				}
				// Integer division leaves up to 6 spare pixels. For a width of 1000, cells are 142
				// wide, 7 × 142 = 994, and the 6 left over become 3 pixels of padding on each
				// side.
				int padding = (viewWidth - cellWidth * 7) / 2;
				gridViews[i].setPadding(padding, 0, padding, 1);
				gridViews[i].setAdapter (adapters[i]);
			}
			titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
		}
	}

	private GridView createGridView () {
		GridView gridView = new GridView (getContext ());
		gridView.setBackgroundColor(Color.LTGRAY);
		gridView.setNumColumns (7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setVerticalSpacing (1);
		gridView.setHorizontalSpacing (1);
		gridView.setSelector (AppResources.Drawable2.ed_translate_selector);
		if (touchListener == null) {
			touchListener = new GridTouchListener ();
		}
		gridView.setOnTouchListener (touchListener);
		return gridView;
	}

	private void showNextMonth () {
		// Captured before flipping, because the displayed index changes with showNext.
		DateGridAdapter shown = adapters[flipper.getDisplayedChild ()];
		flipper.setInAnimation (slideLeftIn);
		flipper.setOutAnimation (slideLeftOut);
		// ViewFlipper wraps around, so showNext from the last page goes to the first.
		flipper.showNext ();
		// The incoming page takes the month of the page last shown, so it moves one month past
		// that page, not past its own earlier content.
		adapters[flipper.getDisplayedChild ()].follow (shown);
		adapters[flipper.getDisplayedChild ()].nextMonth ();
		titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
	}

	private void showPreviousMonth () {
		DateGridAdapter shown = adapters[flipper.getDisplayedChild ()];
		flipper.setInAnimation (slideRightIn);
		flipper.setOutAnimation (slideRightOut);
		flipper.showPrevious ();
		adapters[flipper.getDisplayedChild ()].follow (shown);
		adapters[flipper.getDisplayedChild ()].previousMonth ();
		titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
	}
	
	private void showNextYear () {
		DateGridAdapter shown = adapters[flipper.getDisplayedChild ()];
		flipper.setInAnimation (slideBottomIn);
		flipper.setOutAnimation (slideBottomOut);
		flipper.showNext ();
		adapters[flipper.getDisplayedChild ()].follow (shown);
		adapters[flipper.getDisplayedChild ()].nextYear();
		titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
	}
	
	private void showPreviousYear () {
		DateGridAdapter shown = adapters[flipper.getDisplayedChild ()];
		flipper.setInAnimation (slideTopIn);
		flipper.setOutAnimation (slideTopOut);
		flipper.showPrevious ();
		adapters[flipper.getDisplayedChild ()].follow (shown);
		adapters[flipper.getDisplayedChild ()].previousYear();
		titleView.setText (adapters[flipper.getDisplayedChild ()].getTitle ());
	}

	@Override
	public void onClick (View view) {
		if (titleView == view) {
			showCenterPage (true);
		} else if (prevButton == view) {
			showPreviousMonth ();
		} else if (nextButton == view) {
			showNextMonth ();
		}
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);

		// getWidth reflects the last layout, not this measurement, so it is 0 until the view has
		// been laid out once.
		int newWidth = this.getWidth ();
		if (newWidth > 0) {
			if (newWidth != viewWidth) {
				viewWidth = newWidth;
				createAdapters ();
			}
		}
	}
	
	class GridTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch (View v, MotionEvent event) {
			// The detector only observes the touch. Returning false lets the GridView still handle
			// the touch itself.
			gestureDetector.onTouchEvent (event);
			return false;
		}
	}

	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A leftward swipe of more than 120 pixels at over 200 pixels per second goes to
				// the next month. The horizontal tests run first, so a diagonal fling that passes
				// both sets of tests moves by a month.
				if (e1.getX () - e2.getX () > 120 && Math.abs (velocityX) > 200) {
					showNextMonth ();
					return true;
				} else if (e2.getX () - e1.getX () > 120 && Math.abs (velocityX) > 200) {
					showPreviousMonth ();
					return true;
				}
				// An upward swipe goes forward a year and a downward one back a year, with the
				// same thresholds.
				if (e1.getY () - e2.getY () > 120 && Math.abs (velocityY) > 200) {
					showNextYear ();
					return true;
				} else if (e2.getY () - e1.getY () > 120 && Math.abs (velocityY) > 200) {
					showPreviousYear ();
					return true;
				}
			} catch (Exception e) {
			}
			// When no threshold is met this returns false, so the fling isn't consumed.
			return false;
		}

		@Override
		public boolean onSingleTapUp (MotionEvent event) {
			// Only the displayed page is refreshed. Other pages show the new selection when
			// navigation rebuilds them.
			int position = gridViews[flipper.getDisplayedChild ()].pointToPosition ((int) event.getX (), (int) event.getY ());
			Date selectedDate = (Date) adapters[flipper.getDisplayedChild ()].getItem (position);
			if (selectedDate != null) {
				// The title shows the tapped day with its ChineseDate text in parentheses until
				// navigation or a title click replaces it.
				titleView.setText(DateFormat.format("yyyy-MM-dd", selectedDate)+"("+new ChineseDate(selectedDate).toString()+")");

				DateGridAdapter.setSelectedDate (selectedDate);

				adapters[flipper.getDisplayedChild ()].notifyDataSetChanged ();
			}
			return true;
		}
	}
	
}
