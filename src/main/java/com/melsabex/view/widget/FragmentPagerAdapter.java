/*
 * Pages a ViewPager with fragments taken from either an array or a list, and the array wins
 * whenever it is non-null. instantiateItem adds a fragment to the manager if needed, puts its view
 * into the container and returns that view as the page key. destroyItem removes the view again but
 * leaves the fragment added.
 */
package com.melsabex.view.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter {

	private FragmentManager fragmentManager;
	private List<? extends Fragment> fragmentList;
	private Fragment fragments[];
	
	private Fragment getFragment(int position) {
		Fragment f = null;
		// Negative positions are clamped to 0, so position -3 reads the first entry; a position
		// past the chosen source's end yields null.
		position = Math.max(0, position);
		if (fragments != null && position < fragments.length) {
			f = fragments[position];
		} else if (fragmentList != null && position < fragmentList.size()) {
			f = fragmentList.get(position);
		}
		return f;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(getFragment(position).getView());		
	}

	@Override
	public int getCount() {
		int count = 0;
		if (fragments != null) {
			count = fragments.length;
		} else if (fragmentList != null) {
			count = fragmentList.size();
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = getFragment(position);
		if (!f.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(f, f.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
			// Executing the pending add right away means it has taken effect before getView() is
			// read below.
			fragmentManager.executePendingTransactions();
		}

		if (f.getView().getParent() == null) {
			container.addView(f.getView());
		}

		return f.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the fragment's view as the key, so an identity comparison
		// matches it.
		return view == object;
	}

}
