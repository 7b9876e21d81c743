/*
 * Supplies a six-week, Sunday-first month grid to an Android GridView. The cursor Calendar is
 * wound back to the Sunday on or before the first of the month, and each cell's Date comes from
 * stepping that cursor one day per uncached position. Each navigation method resets the cursor and
 * calls rebuildDays, which clears the cache. getView then colours each cell by weekday, today,
 * selected day and outside-month. The selected day is a static Calendar, so every instance
 * highlights the same day.
 */
package com.melsabex.view.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsabex.view.AppResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class DateGridAdapter extends BaseAdapter {
	/**
	 * Six rows of seven cells fit any month: one that starts on a Saturday and has 31 days needs 6
	 * + 31 = 37 cells, more than five rows.
	 */
	private static int ITEM_COUNT = 42;

	/**
	 * After rebuildDays this sits on the first cell's day, and getDateAt moves it forward as cells
	 * are first read.
	 */
	private Calendar cursor = Calendar.getInstance();
	/**
	 * Fixed when the adapter is built and used only to mark today's cell.
	 */
	private Calendar today = Calendar.getInstance();
	/**
	 * Static, so setting it through any instance changes the highlight on every page.
	 */
	private static Calendar selectedDate = Calendar.getInstance();
	/**
	 * The month a navigation starts from. follow takes them from the page shown before, and every
	 * navigation method moves them before moving its own cursor.
	 */
	private int currentMonth;
	private int currentYear;

	private int cellWidth;
	private Context context;

	/**
	 * displayMonth dims cells from other months; both fields feed getTitle.
	 */
	private int displayMonth;
	private int displayYear;

	/**
	 * Maps a position to its Date for the current grid and is emptied by every rebuildDays.
	 */
	private SparseArray<Date> dateCache = new SparseArray<Date> ();

	public DateGridAdapter (Context context, int width) {
		this.context = context;
		cellWidth = width;
		currentMonth = cursor.get (Calendar.MONTH);
		currentYear = cursor.get (Calendar.YEAR);
		rebuildDays (null);
	}
	
	public static void setSelectedDate (Date selectedDate) {
		DateGridAdapter.selectedDate.setTime (selectedDate);
	}
	
	//设置选中日期
	public static void setSelectedTime(long timestamp){
		DateGridAdapter.selectedDate.setTimeInMillis (timestamp);
	}
	
	//重置选中日期
	static void resetSelectedDate () {
		selectedDate = Calendar.getInstance();
	}

	void follow (DateGridAdapter shown) {
		currentMonth = shown.currentMonth;
		currentYear = shown.currentYear;
	}

	public void nextMonth () {
		currentMonth += 1;
		// Month 11 steps to 12, which wraps to 0 and advances the year.
		if (currentMonth == 12) {
			currentMonth = 0;
			currentYear += 1;
		}
		// Day 1 is set before the month so that a cursor on the 31st doesn't roll past a shorter
		// target month into the one after it.
		cursor.set (Calendar.DAY_OF_MONTH, 1);
		cursor.set (Calendar.MONTH, currentMonth);
		cursor.set (Calendar.YEAR, currentYear);

		rebuildDays (null);
		notifyDataSetChanged ();
	}

	public void setDisplayTime (long timestamp) {
		cursor = Calendar.getInstance();
		cursor.setTimeInMillis(timestamp);
		currentMonth = cursor.get (Calendar.MONTH);
		currentYear = cursor.get (Calendar.YEAR);
		
		// This also moves the shared selection, so every page highlights this timestamp.
		setSelectedTime(timestamp);

		rebuildDays (null);
		notifyDataSetChanged ();
	}

	public void rebuildDays (Calendar cal) {
		
		if (null != cal) {
			cursor.setTime (cal.getTime ());
		}
		cursor.set (Calendar.DAY_OF_MONTH, 1);
		displayMonth = cursor.get (Calendar.MONTH);
		displayYear = cursor.get (Calendar.YEAR);

		// move back to the Sunday that starts the grid
		int week = cursor.get (Calendar.DAY_OF_WEEK) - 1;
		cursor.add (Calendar.DATE, -week);
		dateCache.clear ();
	}


	public void previousMonth () {
		currentMonth -= 1;
		// Month 0 steps to -1, which wraps to 11 in the previous year.
		if (currentMonth == -1) {
			currentMonth = 11;
			currentYear -= 1;
		}
		cursor.set (Calendar.DAY_OF_MONTH, 1);
		cursor.set (Calendar.MONTH, currentMonth);
		cursor.set (Calendar.YEAR, currentYear);

		rebuildDays (null);
		notifyDataSetChanged ();
	}

	public void nextYear () {
		currentYear += 1;
		cursor.set (Calendar.DAY_OF_MONTH, 1);
		cursor.set (Calendar.MONTH, currentMonth);
		cursor.set (Calendar.YEAR, currentYear);

		rebuildDays (null);
		notifyDataSetChanged ();
	}

	public void previousYear () {
		currentYear -= 1;
		cursor.set (Calendar.DAY_OF_MONTH, 1);
		cursor.set (Calendar.MONTH, currentMonth);
		cursor.set (Calendar.YEAR, currentYear);

		rebuildDays (null);
		notifyDataSetChanged ();
	}
	
	public void resetToToday () {
		cursor = Calendar.getInstance();
		currentMonth = cursor.get (Calendar.MONTH);
		currentYear = cursor.get (Calendar.YEAR);

		rebuildDays (null);

		notifyDataSetChanged ();
	}

	public String getTitle () {
		// displayMonth is zero-based, so month index 2 shows as 03.
		return displayYear + "-" + formatTwoDigits(displayMonth + 1);
	}
	
	@Override
	public int getCount () {
		return ITEM_COUNT;
	}

	@Override
	public Object getItem (int position) {
		return getDateAt (position);
	}

	@Override
	public long getItemId (int position) {
		return position;
	}

	static public String formatTwoDigits(int value) {
	    // The "00" pattern pads to at least two digits: 5 becomes 05 and 12 stays 12.
	    NumberFormat format = new DecimalFormat("00");
	    return format.format(value);
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		// A recycled cell brings its holder in its tag, so findViewById runs only when a cell is
		// first inflated.
		DateViewHolder viewHolder;
		if (convertView == null) {
			convertView = createItemView ();
			viewHolder = new DateViewHolder ();
			viewHolder.dayText = (TextView)convertView.findViewById (AppResources.Id.date_tv);
			viewHolder.lunarText = (TextView)convertView.findViewById (AppResources.Id.chiness_date_tv);
			viewHolder.container = convertView;
			convertView.setTag (viewHolder);
		} else {
			viewHolder = (DateViewHolder)convertView.getTag ();
		}
		bindView (position, viewHolder, parent);
		return convertView;
	}

	class DateViewHolder {
		TextView dayText;
		TextView lunarText;
		View container;
	}

	private View createItemView () {
		return LayoutInflater.from (context).inflate (AppResources.Layout.easy_calendar_gridview_item, null);
	}

	private void bindView (int position, DateViewHolder viewHolder, ViewGroup parent) {
		Date day = (Date)getItem (position);
		int month  = day.getMonth ();
		int dayOfWeek = day.getDay ();
		// Date.getDay counts Sunday as 0 and Saturday as 6. Weekend colours go first so that the
		// today and selected colours below override them.
		if (dayOfWeek == 6) {
			viewHolder.container.setBackgroundColor(context.getResources().getColor(AppResources.Color2.easy_calendar_saturday_bg));
		} else if (dayOfWeek == 0) {
			viewHolder.container.setBackgroundColor(context.getResources().getColor(AppResources.Color2.easy_calendar_sunday_bg));
		} else {
			viewHolder.container.setBackgroundColor(Color.WHITE);
		}
		
		// Today wins over selection, so the selected colour shows only on a day that isn't today.
		if (isSameDay(today.getTime(), day)) {
			viewHolder.container.setBackgroundColor(context.getResources().getColor(AppResources.Color2.easy_calendar_today_bg));
		} else if (isSameDay(selectedDate.getTime(), day)) {
			viewHolder.container.setBackgroundColor(context.getResources().getColor(AppResources.Color2.easy_calendar_select_bg));
		}
		ChineseDate chineseDate = new ChineseDate(day);
		viewHolder.lunarText.setText(chineseDate.toString());
		// Comparing the month alone is enough, because a 42-cell grid reaches at most into the
		// months just before and after.
		if (month == displayMonth) {
			viewHolder.dayText.setTextColor(context.getResources().getColor(AppResources.Color2.easy_calendar_date_text_color));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(AppResources.Color2.easy_calendar_chiness_date_text_color));
		} else {
			viewHolder.dayText.setTextColor(context.getResources().getColor(AppResources.Color2.easy_calendar_not_this_month_date_text_color));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(AppResources.Color2.easy_calendar_not_this_month_date_text_color));
		}
		
		
		
		int date = day.getDate ();
		viewHolder.dayText.setText (String.valueOf (date));
	}

	/**
	 * On a cache miss, position 0 takes the cursor as it is and any other position first moves it
	 * one day. The first reads after rebuildDays must therefore come in order from 0.
	 * Calendar.getTime returns a new Date, so cached entries stay put as the cursor moves.
	 */
	private Date getDateAt (int position) {
		Date date = dateCache.get (position);
		if (date == null) {
			int offset = position > 0 ? 1: 0;
			cursor.add (Calendar.DATE, offset);
			date = cursor.getTime ();
			dateCache.put (position, date);
		}
		return date;
	}

	private Boolean isSameDay (Date d1, Date d2) {
		// Compares year, month and day through Date's local-time getters and ignores the time of
		// day.
		return d1.getYear () == d2.getYear () && d1.getMonth () == d2.getMonth () && d1.getDate () == d2.getDate ();
	}
}
