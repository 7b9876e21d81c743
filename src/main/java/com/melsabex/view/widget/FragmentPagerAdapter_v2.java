/*
 * Pages a ViewPager with fragments described by ItemInfo entries, creating each fragment lazily
 * from its class and arguments. Every add, attach, show, hide or detach in one update pass goes
 * into a single shared transaction, which finishUpdate commits synchronously and then clears.
 * Fragments are tagged by container id and item id, so a returning page is found in the manager
 * and shown again rather than recreated. The cache mode decides whether a leaving page is hidden,
 * keeping its view, or detached, keeping only its state. setPrimaryItem tracks the current
 * fragment and moves menu visibility, the user-visible hint and pause/resume between pages.
 */
package com.melsabex.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.ixrotor.util.CommonUtils;

/**
 * 管理fragment的PagerAdapter.
 * <p>
 * 每个fragment由{@link ItemInfo}描述, view缓存支持两种方式(参见{@link CacheMode}定义).
 * 注意这里的fragment是指Fragment.class或它子类的对象,因此需要通过compat库
 */
public class FragmentPagerAdapter_v2 extends PagerAdapter {

	/**
	 * 定义二级缓存方式
	 */
	public enum CacheMode {
		/**
		 * 只保存fragment的状态(离开时fragment被detach)
		 */
		CACHE_STATE_ONLY,

		/**
		 * 保存fragment的view(离开时fragment只被隐藏,因此不会被detach)
		 */
		CACHE_STATE_AND_VIEW
	}

	/**
	 * Container 7 and item 2 give "android:switcher:7:2", so the container id is part of every
	 * tag.
	 */
	private static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	private Context context;
	private FragmentManager fragmentManager;
	private FragmentTransaction curTransaction;
	private Fragment curFragment;

	/**
	 * One entry per page, in page order; getCount and loadFragment check it with
	 * CommonUtils.checkNotNull before use.
	 */
	private List<ItemInfo> items;

	private CacheMode cacheMode;

	/**
	 * Returns null for an out-of-range position. Otherwise it reuses the fragment held weakly by
	 * the entry, and instantiates a new one from the entry's class and args only when none was
	 * made or the old one was collected.
	 */
	public Fragment loadFragment(int position) {
		CommonUtils.checkNotNull(items, "data source should be set", true);
		if (position < 0 || position >= items.size()) {
			return null;
		}
		Fragment f = null;
		ItemInfo info = items.get(position);
		if (info.fragmentRef != null) {
			f = info.fragmentRef.get();
		}
		if (f == null) {
			f = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
			info.fragmentRef = new WeakReference<Fragment>(f);
		}
		return f;
	}

	/**
	 * 获取item id.
	 */
	public long getItemId(int position) {
		// The item id equals the position, so a tag maps to the same page only while the item
		// order stays the same.
		return position;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup,
	 *      int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Opened lazily because destroyItem may run before any instantiateItem in the same pass.
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// Hiding keeps the fragment attached with its view; detaching destroys the view but keeps
		// the fragment's state in the manager.
		if (CacheMode.CACHE_STATE_AND_VIEW == cacheMode)
			curTransaction.hide((Fragment) object);
		else
			curTransaction.detach((Fragment) object);
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.ViewGroup
	 *      )
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// Committing synchronously applies every queued operation before this returns;
			// clearing the field makes the next pass open a new transaction.
			curTransaction.commitNowAllowingStateLoss();
			curTransaction = null;
		}
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		CommonUtils.checkNotNull(items, "data source should be set", true);
		return items.size();
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup
	 *      , int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		long itemId = getItemId(position);

		// Do we already have this fragment?
		String name = makeFragmentTag(container.getId(), itemId);
		// A fragment still found under this tag was earlier hidden or detached by destroyItem. It
		// is reattached only when detached, and shown in both cases because a hidden one needs it.
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			if (fragment.isDetached()) {
				curTransaction.attach(fragment);
			}
			curTransaction.show(fragment);
		} else {
			// For a new page, the fragment from loadFragment is added into the container under the
			// same tag, so later lookups find it.
			fragment = loadFragment(position);
			curTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));
		}
		// Every page but the current primary starts with its menu and user-visible hint off;
		// setPrimaryItem turns them on for the selected one.
		if (fragment != curFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View
	 *      , java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The fragment itself is the page key, so a view matches when it is that fragment's view.
		return ((Fragment) object).getView() == view;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable
	 *      , java.lang.ClassLoader)
	 */
	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#saveState()
	 */
	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores its input, so the adapter keeps no state
		// across recreation.
		return null;
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#setPrimaryItem(android.view.ViewGroup
	 *      , int, java.lang.Object)
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != curFragment) {
			if (curFragment != null) {
				curFragment.setMenuVisibility(false);
				curFragment.setUserVisibleHint(false);
				// onPause and onResume are called here directly, so the leaving and arriving pages
				// get them on each page change. A page whose add or attach is still pending gets
				// onResume from the manager when finishUpdate commits it.
				curFragment.onPause();
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
				if (fragment.isResumed()) {
					fragment.onResume();
				}
			}
			// Remembered so the next change can turn this page off again, and so instantiateItem
			// leaves this page's hints untouched.
			curFragment = fragment;
		}
	}

	/**
	 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.ViewGroup
	 *      )
	 */
	@Override
	public void startUpdate(ViewGroup container) {
		// Tags embed the container id, so a container without an id is rejected before any page is
		// built.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	/**
	 * 保存创建fragment的参数
	 */
	public static class ItemInfo {
		/**
		 * 定义fragment class
		 */
		Class<? extends Fragment> fragmentClass;

		/**
		 * 定义创建fragment的其他参数
		 */
		Bundle args;

		/**
		 * Held weakly so the adapter does not keep an unused fragment alive; loadFragment
		 * recreates it once it is collected.
		 */
		WeakReference<Fragment> fragmentRef;
	}

}
