/*
 * Shows the downloading and downloaded fragments in a ViewPager, with a TextIndicator tab bar kept
 * in step both ways. Swiping moves and focuses the indicator, and tapping a tab moves the pager.
 * lazyLoad is called on a fragment whenever its page is selected, and on page 0 during setup. Task
 * results reaching the activity go to both fragments before the base class handles them.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.fragment.download.DownloadedFragment;
import com.melsabex.app.hearfun.fragment.download.DownloadingFragment;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理界面
 */
public class DownloadManagerActivity extends CommonTitleActivity implements TextIndicator.OnTabSelectedListener {

	/* fragment 列表 */
	private List<BaseFragment> fragments;
	
	/**
	 * Tab labels from a string array resource; their order has to match the fragment order set up
	 * in setupPager.
	 */
	private String[] titles = null;
	
	/* 界面管理的viewPager */
	private ViewPager viewPager;
	
	/* 标签指示器 */
	private TextIndicator indicator;
	
	/* 广告容器 */
	private ViewGroup bannerContainer;
	
	private PageChangeHandler pageChangeHandler;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_download_manager_layout;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		setTitleText("下载管理");
		setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		viewPager = findView(viewPager, R.id.download_manager_vp);
		indicator = findView(indicator, R.id.download_manager_ti);
		bannerContainer = findView(bannerContainer, R.id.bannerContainer);
		
		// Loaded before setupPager because setTabs there needs them.
		titles = getResources().getStringArray(R.array.download_manager_viewpager_title);
		setupPager();
        showBanner(bannerContainer);
	}
	
	/**
	 * 初始化ViewPager配置
	 */
	private void setupPager() {
		fragments = new ArrayList<BaseFragment>();
		fragments.add(DownloadingFragment.newInstance());
		fragments.add(DownloadedFragment.newInstance());

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
		
		viewPager.setOnPageChangeListener(getPageChangeHandler());
		
		// 设置TextIndicator的padding
		indicator.setSlideBarPadding(0);
		// Tabs start focused on index 0, the pager's first page. No selection event fires for that
		// page, so it is loaded directly just below.
		indicator.setTabs(titles, 0);

		indicator.setObserver(this);
		
		// 显示fragment
		fragments.get(0).lazyLoad();
	}
	
	/**
	 * Creates the listener once and reuses it afterwards.
	 */
	private PageChangeHandler getPageChangeHandler() {
		if (pageChangeHandler == null) {
			pageChangeHandler = new PageChangeHandler();
		}
		
		return pageChangeHandler;
	}
	
	class PageChangeHandler implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// The slide bar follows the finger: with a 200-pixel bar and positionOffset 0.5 it
			// sits 100 pixels past position.
			int scrollOffset = (int) (indicator.getSlideBarWidth() * positionOffset);
			indicator.scrollSlideBar(position, scrollOffset);
		}

		@Override
		public void onPageSelected(int position) {
			indicator.setFocusedIndex(position);
			// 显示fragment
			fragments.get(position).lazyLoad();
		}
	}

	@Override
	public void onTabSelected(int page, int lastPage) {
		// Tapping the tab that is already focused leaves the pager alone.
		if (page != lastPage) {
			viewPager.setCurrentItem(page);
		}
	}
	
	@Override
	public void onRightClick() {
		
	}

	@Override
	public void onLeftClick() {
		finish();
	}

    public static void launch(boolean finishOldTop) {
        ActivityStack.getInstance().startActivity(DownloadManagerActivity.class, finishOldTop);
    }
    
    @Override
    public void onTask(Task task) {
    	// fragments stays null until initData runs setupPager, so a task arriving earlier reaches
    	// only the base class.
    	if (fragments != null) {
    		for (BaseFragment fragment : fragments) {
    			fragment.onTaskResult(task);
    		}
    	}
    	super.onTask(task);
    }
}
