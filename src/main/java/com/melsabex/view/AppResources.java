/*
 * Copies the app's generated R ids into nested constant classes, so widgets in this package refer
 * to AppResources rather than to the app's R. Each constant holds exactly the value of the R entry
 * it names.
 */
package com.melsabex.view;

import com.mfday.but.persist.hearfun.R;

/**
 * Resource ids used by the widgets of this package.
 */
public final class AppResources {

	/**
	 * Slide-in and slide-out animations for the left, right, top and bottom directions.
	 */
	public static final class Anim {
		public static final int slide_left_in = R.anim.slide_left_in;
		public static final int slide_left_out = R.anim.slide_left_out;
		public static final int slide_right_in = R.anim.slide_right_in;
		public static final int slide_right_out = R.anim.slide_right_out;
		public static final int slide_top_in = R.anim.slide_top_in;
		public static final int slide_top_out = R.anim.slide_top_out;
		public static final int slide_bottom_in = R.anim.slide_bottom_in;
		public static final int slide_bottom_out = R.anim.slide_bottom_out;
	}

	/**
	 * Calendar background and text colours plus color_blue; the names follow the R entries
	 * unchanged.
	 */
	public static final class Color2 {
		public static final int color_blue = R.color.color_blue;
		public static final int easy_calendar_saturday_bg = R.color.easy_calendar_saturday_bg;
		public static final int easy_calendar_sunday_bg = R.color.easy_calendar_sunday_bg;
		public static final int easy_calendar_today_bg = R.color.easy_calendar_today_bg;
		public static final int easy_calendar_select_bg = R.color.easy_calendar_select_bg;
		public static final int easy_calendar_date_text_color = R.color.easy_calendar_date_text_color;
		public static final int easy_calendar_chiness_date_text_color = R.color.easy_calendar_chiness_date_text_color;
		public static final int easy_calendar_not_this_month_date_text_color = R.color.easy_calendar_not_this_month_date_text_color;
	}

	/**
	 * Month navigation button selectors and ed_translate_selector.
	 */
	public static final class Drawable2 {
		public static final int calender_premonth_btn_selector = R.drawable.calender_premonth_btn_selector;
		public static final int calender_nextmonth_btn_selector = R.drawable.calender_nextmonth_btn_selector;
		public static final int ed_translate_selector = R.drawable.ed_translate_selector;
	}

	/**
	 * View ids for date_tv and chiness_date_tv in a calendar cell.
	 */
	public static final class Id {
		public static final int date_tv = R.id.date_tv;
		public static final int chiness_date_tv = R.id.chiness_date_tv;
	}

	/** The calendar cell is the dialog library's layout (DialogResources). */
	public static final class Layout {
		/**
		 * The constant drops the ed_ prefix that the R layout name carries.
		 */
		public static final int easy_calendar_gridview_item = R.layout.ed_easy_calendar_gridview_item;
	}
}
