/*
 * Pager adapter whose pages are the views of fragments, taken from the array when it is set and
 * otherwise from the list. instantiateItem adds a fragment to the manager the first time it is
 * needed and places its view in the pager. destroyItem only detaches the view, so the fragment
 * stays added and its view is reused when the page returns. switchTo tracks the visible page in
 * currentPosition and calls onPause and onResume on the fragments directly.
 */
package com.melsabex.app.hearfun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.fragment.common.BaseFragment;

import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter {
	private FragmentManager fragmentManager;
	private List<BaseFragment> fragmentList;
	private BaseFragment[] fragmentArray;
	private int currentPosition;

	public FragmentPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragmentList) {
		this.fragmentManager = fragmentManager;
		this.fragmentList = fragmentList;
	}
	
	private Fragment getFragment(int index) {
		Fragment fragment = null;
		// Negative indexes read as 0, and an index past the end yields null.
		index = Math.max(0, index);
		if (null != fragmentArray && index < fragmentArray.length) {
			fragment = fragmentArray[index];
		} else if (null != fragmentList && index < fragmentList.size()) {
			fragment = fragmentList.get(index);
		}
		return fragment;
	}
	
	public void switchTo(int index) {
		getFragment(currentPosition).onPause();
		Fragment fragment = getFragment(index);
		if (fragment.isAdded()) {
			getFragment(index).onResume();
		}
		currentPosition = index;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(getFragment(position).getView());
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (null != fragmentArray) {
			count = fragmentArray.length;
		} else if (null != fragmentList) {
			count = fragmentList.size();
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getFragment(position);
		if (!fragment.isAdded()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The fragment is added without a container and tagged with its class's simple name,
			// so two fragments of one class share a tag. Executing pending transactions at once
			// makes the fragment create its view before getView is used below.
			transaction.add(fragment, fragment.getClass().getSimpleName());
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		
		// The view is attached only if it has no parent, because adding a view that already has
		// one throws.
		if (null == fragment.getView().getParent()) {
			container.addView(fragment.getView());
		}
		
		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
