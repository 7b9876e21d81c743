/*
 * Reads the lunar month, day and leap flag for a Date from ICU's ChineseCalendar once, in the
 * constructor. toString then turns them into the short label a calendar cell shows.
 */
package com.melsabex.view.widget.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * The Chinese lunar date of a day, as shown under the day number of a calendar cell: the month
 * name on the first day of a lunar month ("正月", "闰四月"), otherwise the day ("初二", "廿三").
 * Uses the platform's ICU calendar (API 24+).
 */
public class ChineseDate {

	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMBERS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] TENS = { "初", "十", "廿", "三" };

	private final int month;
	private final int day;
	private final boolean leapMonth;

	public ChineseDate(Date date) {
		ChineseCalendar calendar = new ChineseCalendar(date);
		// ICU counts months from 0, so adding 1 gives 1 to 12, and MONTHS is indexed at month - 1.
		month = calendar.get(ChineseCalendar.MONTH) + 1;
		day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	@Override
	public String toString() {
		if (day == 1) {
			return (leapMonth ? "闰" : "") + MONTHS[month - 1] + "月";
		}
		if (day == 10) {
			return "初十";
		}
		if (day == 20 || day == 30) {
			return NUMBERS[day / 10] + "十";
		}
		// Day 23 gives TENS[2] + NUMBERS[3], "廿三", and day 5 gives "初五". Without the branches
		// above, day 10 would come out as "十十", because NUMBERS[0] is "十".
		return TENS[day / 10] + NUMBERS[day % 10];
	}
}
