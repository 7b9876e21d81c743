/*
 * Pager adapter over a fixed set of ready-made views, from an array or a list, with the array used
 * when it is non-null. Each page's view doubles as its key.
 */
package com.melsabex.app.hearfun.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private View[] viewArray;
	private List<View> viewList;

	public ViewPagerAdapter(View[] viewArray) {
		this.viewArray = viewArray;
	}

	public ViewPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (null != viewArray) {
			count = viewArray.length;
		} else if (null != viewList) {
			count = viewList.size();
		}
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// Always unchanged, so notifyDataSetChanged never makes the pager drop or rebuild existing
		// pages.
		return POSITION_UNCHANGED;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// position must lie within the chosen source, and the view is added to the pager as is.
		if (null != viewArray) {
			view = viewArray[position];
		} else if (null != viewList) {
			view = viewList.get(position);
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
