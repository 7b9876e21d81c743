package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that leaves the gesture to registered child views (such as a banner) while their
 * page is the current one.
 */
public class MyViewPager extends ViewPager {

	private SparseArray<List<View>> ignoredViews = new SparseArray<List<View>>();
	private int[] location = new int[2];

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While page is current, touches that start on v are not intercepted.
	 */
	public void addIgnoredView(int page, View v) {
		List<View> views = ignoredViews.get(page);
		if (views == null) {
			views = new ArrayList<View>();
			ignoredViews.put(page, views);
		}
		views.add(v);
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		List<View> views = ignoredViews.get(getCurrentItem());
		if (views != null) {
			for (View v : views) {
				if (!v.isShown()) {
					continue;
				}
				v.getLocationOnScreen(location);
				float x = ev.getRawX() - location[0];
				float y = ev.getRawY() - location[1];
				if (x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isOnIgnoredView(ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
