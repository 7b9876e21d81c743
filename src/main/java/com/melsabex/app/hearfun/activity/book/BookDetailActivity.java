/*
 * Shows one book as a two-page pager: a detail page at position 0 built from the detail URL, and a
 * chapter-list page at position 1 built from the chapter index, URL and book name. The static
 * start methods pack these values into a Bundle. initData reads them back after the base class has
 * inflated the title bar and content. Tab taps move the pager through onTabSelected, while swipes
 * move the indicator's slide bar and lazily load pages through PageChangeListener. Service task
 * results are routed by key and code to one of the two fragments, and both the back key and the
 * left title button lead back to the main screen.
 */
package com.melsabex.app.hearfun.activity.book;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.fragment.book.BookChapter;
import com.melsabex.app.hearfun.fragment.book.BookDetailFragment;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.util.ParseUtils;

public class BookDetailActivity extends CommonTitleActivity implements
        TextIndicator.OnTabSelectedListener
{
    /**
     * Chapter handed to the chapter-list page; -1 when the launching intent carried none.
     */
    private int chapterIndex;
    private String detailUrl;
    private String bookName;

    private ViewPager viewPager;
    private TextIndicator indicator;
    /**
     * Indexed by pager position, 0 the detail page and 1 the chapter list; onTask, isCurrentPage
     * and onRightClick depend on that order.
     */
    private List<BaseFragment> fragments;
    private PageChangeListener pageListener;

    /**
     * Filled in initData before initPager runs, because initPager hands it to the indicator.
     */
    private String[] tabTitles = null;
    private ViewGroup bannerContainer;

    /**
     * tabIndex is the starting tab and must be 0 or 1, because initData passes it straight
     * to fragments.get().
     */
    public static void start(int tabIndex, int chapterIndex, String detailUrl,
            String bookName, int... flags)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.IntentKeys.extraWhat, tabIndex);
        bundle.putInt(AppConstants.IntentKeys.extraData, chapterIndex);
        bundle.putString(AppConstants.IntentKeys.extraData1, detailUrl);
        bundle.putString(AppConstants.IntentKeys.extraData2, bookName);
        ActivityStack.getInstance().startActivity(BookDetailActivity.class,
                false, bundle, flags);
    }

    /**
     * chapterIndex is not written here, so initData reads -1. The book name, under extraData2,
     * becomes the title text.
     */
    public static void start(String detailUrl, String bookName, int... flags)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.IntentKeys.extraData1, detailUrl);
        bundle.putString(AppConstants.IntentKeys.extraData2, bookName);
        ActivityStack.getInstance().startActivity(BookDetailActivity.class,
                false, bundle, flags);
    }

    /**
     * Starts MainActivity when the activity stack holds none, so backing out of a screen opened on
     * its own still reaches the main screen; otherwise only this screen finishes.
     */
    private void returnToMain()
    {
        if (ActivityStack.getInstance().findActivity(MainActivity.class) == null)
        {
            MainActivity.start(true);
        }
        else
        {
            finish();
        }
    }

    /**
     * Needs viewPager, indicator and tabTitles already set, which initData does first. The pager
     * listener is attached here, before initData changes the current item.
     */
    private void initPager()
    {
        fragments = new ArrayList<BaseFragment>();
        fragments.add(BookDetailFragment.newInstance(detailUrl));
        fragments.add(BookChapter.newInstance(chapterIndex, detailUrl, bookName));
        viewPager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(getPageListener());
        indicator.setSlideBarPadding(0);
        indicator.setTabs(tabTitles, 0);
        indicator.setObserver(this);
    }

    /**
     * Created once and reused, so the pager keeps a single listener instance.
     */
    private PageChangeListener getPageListener()
    {
        if (pageListener == null)
        {
            pageListener = new PageChangeListener();
        }
        return pageListener;
    }

    @Override
    public int getContentLayoutId()
    {
        return R.layout.activity_book_detail_layout;
    }

    @Override
    public void onTabSelected(int tabIndex, int lastTabIndex)
    {
        // Reselecting the tab already shown does not reset the pager.
        if (tabIndex != lastTabIndex)
            viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // Missing extras fall back to tab 0 and chapter -1; a missing book name gives the generic
        // title below.
        int tabIndex = getIntent().getIntExtra(AppConstants.IntentKeys.extraWhat, 0);

        this.chapterIndex = getIntent().getIntExtra(AppConstants.IntentKeys.extraData, -1);
        this.detailUrl = getIntent().getStringExtra(AppConstants.IntentKeys.extraData1);
        this.bookName = getIntent().getStringExtra(AppConstants.IntentKeys.extraData2);

        if (StringUtils2.isEmpty(bookName))
        {
            this.setTitleText("详情");
        }
        else
        {
            this.setTitleText(bookName);
        }
        this.setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        this.setRightButton("下载", View.VISIBLE);
        this.viewPager = findView(viewPager, R.id.book_detail_vp);
        this.indicator = findView(indicator, R.id.book_detail_ti);
        this.bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        this.tabTitles = new String[] { "小说简介", "章节列表" };

        initPager();

        // lazyLoad is called directly for the starting page, because moving to page 0 when the
        // pager is already there does not fire onPageSelected.
        this.viewPager.setCurrentItem(tabIndex);
        this.fragments.get(tabIndex).lazyLoad();

        // showBanner may return without adding anything, depending on application checks.
        this.showBanner(bannerContainer);
    }

    @Override
    public void onTask(Task task)
    {
        // Spider results by what code: 101, and 102 with result code 1, go to the chapter list;
        // 157 goes to the detail page. Codes 102 and 157 also close the progress dialog, 102 even
        // when its result code is not 1.
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey()))
        {
            if (101 == task.getWhat())
            {
                fragments.get(1).onTaskResult(task);
            }
            else if (102 == task.getWhat())
            {
                this.dismissDialog();
                if (1 == task.getResultCode())
                {
                    fragments.get(1).onTaskResult(task);
                }
            }
            else if (157 == task.getWhat())
            {
                this.dismissDialog();
                fragments.get(0).onTaskResult(task);
            }
        }
        else if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey()))
        {
            // Play-message results: 200 to the chapter list, 202 to the detail page.
            if (200 == task.getWhat())
            {
                fragments.get(1).onTaskResult(task);
            }
            else if (202 == task.getWhat())
            {
                fragments.get(0).onTaskResult(task);
            }
        }
        // Runs for every task, routed or not.
        super.onTask(task);
    }

    /**
     * Tells whether an item position lies on the chapter list's current page, using the 1-based
     * page number and the page size that the chapter fragment reports through getExtraValue.
     * Example: page size 20, position 45 gives 45/20+1 = 3, so the result is true only when the
     * current page is 3. With no current page reported, curPage stays -1 and the result is false.
     */
    public boolean isCurrentPage(int position)
    {
        int curPage = -1;
        int pageSize;

        Object curPageValue = fragments.get(1).getExtraValue("getCurPage", null);
        Object pageSizeValue = fragments.get(1).getExtraValue("getPageSize", null);
        if (curPageValue != null)
            curPage = ParseUtils.toInt(curPageValue, -1);

        pageSize = pageSizeValue == null ? 0 : ParseUtils.toInt(pageSizeValue, 0);

        return curPage == (pageSize == 0 ? 0 : (position / pageSize) + 1);
    }

    @Override
    public void onLeftClick()
    {
        returnToMain();
    }

    @Override
    public void onRightClick()
    {
        // Starts a download of every chapter through the chapter-list page.
        BookChapter bookChapter = (BookChapter) fragments.get(1);

        if (bookChapter != null)
            bookChapter.downloadAllChapters();
    }

    @Override
    public String getPageName()
    {
        // The page name keys image-loader cancels in MyBaseActivity, so with a detail URL those cancels
        // apply per book.
        return detailUrl == null ? super.getPageName() : detailUrl;
    }

    /**
     * Keeps the shared static window background off this screen.
     */
    @Override
    protected boolean useWindowBackground()
    {
        return false;
    }

    public String getDetailUrl()
    {
        return detailUrl;
    }

    @Override
    public void onBackPressed()
    {
        returnToMain();
    }

    /**
     * Keeps the indicator in step with swipes and loads each page when it is selected.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {}

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels)
        {
            // Slide bar offset is its width times the swipe fraction; width 200 at offset 0.25
            // moves it 50 px past the tab at position.
            int offset = (int) (indicator.getSlideBarWidth() * positionOffset);
            indicator.scrollSlideBar(position, offset);
        }

        @Override
        public void onPageSelected(int position)
        {
            indicator.setFocusedIndex(position);
            // Asks the newly selected page to load its content.
            fragments.get(position).lazyLoad();
        }
    }
}
