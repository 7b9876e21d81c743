package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that keeps its drag from its parents and drops the pointer-index errors that
 * ViewPager can throw on multi-touch.
 */
public class FixDragViewPager extends ViewPager {

	public FixDragViewPager(Context context) {
		super(context);
	}

	public FixDragViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (MotionEvent.ACTION_MOVE == ev.getActionMasked() && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
