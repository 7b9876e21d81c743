/*
 * Holds a selected Calendar and a year range for a date-picking layout. The constructor fills in
 * defaults and the setters replace them.
 */
package com.melsabex.view.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

public class EasyDateWheelPickView extends LinearLayout {

	public EasyDateWheelPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}
	private int startYear;
	private int endYear;
	public interface OnValueSetListener {

	}

	private void initDefaults() {
		selectCalendar = Calendar.getInstance();
		// Calendar months are zero-based, so 0 is January; the time of day stays as it was at
		// creation.
		selectCalendar.set(1990, 0, 1);
		startYear = 1900;
		endYear = 2100;
	}

	public void setOnValueSetListener(OnValueSetListener listener) {

	}

	private Calendar selectCalendar;

	public void setSelectCalendar(Calendar mCalendar) {
		// Stores the caller's Calendar itself, so the caller's later changes show through.
		this.selectCalendar = mCalendar;
	}

	public Calendar getmSelectCalendar() {
		return selectCalendar;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setmSelectCalendar(Calendar mCalendar) {
		this.selectCalendar = mCalendar;
	}

}
