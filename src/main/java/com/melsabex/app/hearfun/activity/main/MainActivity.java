/*
 * Runs the home screen: a pager of four fragments tied to a text tab indicator, plus a banner,
 * startup warnings and update checks. Choosing a tab moves the pager; scrolling the pager slides
 * the indicator bar, and settling on a page focuses its tab, lazily loads that fragment and
 * switches the adapter. Task results are routed to fragments by their list index, so the order set
 * in initPager is shared with onTask. Back opens an exit dialog whose buttons either stop playback
 * and finish every stacked activity or send the app to the home screen. Notification intents open
 * a book detail screen, both at creation and on a new intent.
 */
package com.melsabex.app.hearfun.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.activity.more.MoreActivity;
import com.melsabex.app.hearfun.adapter.FragmentPagerAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.ads.AdsLauncher;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.notification.Notification;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.fragment.main.BookCategoryFragment;
import com.melsabex.app.hearfun.fragment.main.BookCityFragment;
import com.melsabex.app.hearfun.fragment.main.MyFragment;
import com.melsabex.app.hearfun.fragment.main.RankFragment;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.manager.VersionUpdateManager;
import com.melsabex.app.hearfun.view.MyViewPager;
import com.melsabex.app.hearfun.view.TextIndicator;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.ScreenUtils;
import org.ixrotor.util.StorageInfo;

public class MainActivity extends MyBaseActivity implements View.OnClickListener, TextIndicator.OnTabSelectedListener {
    public static final int CLASS_ID = MainActivity.class.hashCode();

    private MyViewPager homePager;
    private TextIndicator indicator;
    private FragmentPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private PageChangeListener pageChangeListener;
    private ViewGroup bannerContainer;

    private String[] titles = null;

    /**
     * Acts only when extraWhat equals fromNotification and the detail URL and book name are
     * valid. A missing extraData still passes -1 as chapterIndex. Runs both on creation
     * and from onNewIntent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            int intentKey = intent.getIntExtra(AppConstants.IntentKeys.extraWhat, -1);
            if (AppConstants.IntentKeys.fromNotification == intentKey) {
                String detailUrl = intent.getStringExtra(AppConstants.IntentKeys.extraData1);
                String bookName = intent.getStringExtra(AppConstants.IntentKeys.extraData2);
                int chapterIndex = intent.getIntExtra(AppConstants.IntentKeys.extraData, -1);
                if (StringUtils2.isValid(detailUrl)
                    && StringUtils2.isValid(bookName)) {
                    BookDetailActivity.start(1, chapterIndex, detailUrl, bookName);
                }
            }
        }
    }

    /**
     * Passes the flags and finishOldTop straight to ActivityStack; the splash screen calls this
     * with finishOldTop true.
     */
    public static void start(boolean finishOldTop, int... flag) {
        ActivityStack.getInstance().startWithFlags(MainActivity.class, finishOldTop, flag);
    }

    /**
     * Builds a splash ad inside the given container, with a blank view as the placeholder layout.
     * No callback closes the dialog that hosts it, and a missing ad leaves the container as it is.
     */
    private void showSplashAd(final ViewGroup container) {
        final View defLayout = new View(MainActivity.this);
        SplashAD splashAD = new SplashAD(this, container, defLayout, RemoteConfig.getAdPublisherId(), RemoteConfig.getAdInterstitialId(), new SplashADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADDismissed() {

            }

            @Override
            public void onADPresent() {
                // Once the ad shows, the container is set to half the screen height, so a
                // 1920-pixel-high screen gives a 960-pixel ad area.
                container.getLayoutParams().height = ScreenUtils.getInstance(MyApplication.getInstance()).screenHeight / 2;
            }

            @Override
            public void onADTick(long millisLeft) {

            }

            @Override
            public void onNoAD(int errorCode) {

            }
        }, 3000);
    }

    /**
     * The list order fixes each fragment's tab index and the index that onTask uses: 0 is the book
     * city page and 2 is the rank page. The titles must already be loaded here.
     */
    private void initPager() {
        fragments = new ArrayList<BaseFragment>();
        fragments.add(BookCityFragment.newInstance(null));
        fragments.add(BookCategoryFragment.newInstance(null));
        fragments.add(RankFragment.newInstance(null));
        fragments.add(MyFragment.newInstance(null));

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        homePager.setAdapter(pagerAdapter);
        homePager.setOnPageChangeListener(getPageChangeListener());

        indicator.setSlideBarPadding(0); //初始化Padding值
        indicator.setTabs(titles, 0);
        indicator.setObserver(this);
        // ViewPager does not report its first page through onPageSelected, so the first fragment
        // is loaded by hand; the others load when their page is first selected.
        fragments.get(0).lazyLoad();
    }

    /**
     * Creates the listener on first use and returns the same instance afterwards.
     */
    private PageChangeListener getPageChangeListener() {
        if (pageChangeListener == null) {
            pageChangeListener = new PageChangeListener();
        }
        return pageChangeListener;
    }


    /**
     * The ad is inserted only when isRuleThreeBlocked is true. The button order fixes the which
     * values handled in onPositiveClick (0 exits, 1 runs in the background), and the "exit" tag
     * routes the click there.
     */
    private void showExitDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        ViewGroup rootLayout = (ViewGroup) dialogView.findViewById(R.id.id_exitdialog_root_layout);
        if (MyApplication.getInstance().isRuleThreeBlocked()) {
            showSplashAd(rootLayout);
        }
        showViewDialog(getString(R.string.common_alert_dialog_title), dialogView,
                new String[]{"退出程序", "后台运行"
                }, "exit");
    }


    /**
     * 启动Home Activity操作
     */
    private void goHome() {
        // Starting the launcher with the home category sends the app to the background without
        // finishing any activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Stays null until initViews has run.
     */
    public MyViewPager getHomePager() {
        return homePager;
    }

    @Override
    public void onTabSelected(int position, int fromIndex) {
        // Picking the tab that is already current does nothing. Otherwise, setting the pager item
        // leads to onPageSelected, which focuses the tab and loads the fragment.
        if (position != fromIndex) {
            homePager.setCurrentItem(position);
        }
    }

    @Override
    public void onTask(Task task) {
        // Task results are matched on both the key and the what code; any task that matches
        // nothing is simply passed on to super.
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
            if (155 == task.getWhat()) {
                // Index 2 is the rank fragment and index 0 the book city fragment, as added in
                // initPager. Reordering that list would send these results to the wrong page.
                fragments.get(2).onTaskResult(task);
            } else if (153 == task.getWhat()) {
                fragments.get(0).onTaskResult(task);
            }
        } else if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
            if (206 == task.getWhat()) {
                Bundle bundle = task.getBundle();
                // A play-message task that has no bundle is ignored. Otherwise its id, tips and
                // times values go to the limited-play alert.
                if (bundle != null) {
                    String bookId = bundle.getString("id");
                    String sourceTips = bundle.getString("tips");
                    int times = bundle.getInt("times");
                    showLimitedAlert(bookId, sourceTips, times);
                }
            }
        } else if (AppConstants.ActionKeys.TaskKeys.updateUmengParamsTask.equals(task.getTaskKey())) {
            if (1 == task.getWhat()) {
                if (1 == task.getArg()) {
                    // Runs the update check only when both what and arg are 1, which is the pair
                    // the splash screen sends with this task key.
                    VersionUpdateManager.getInstance().checkUpdate(false);
                }
            }
        }
        super.onTask(task);
    }

    @Override
    public void onPositiveClick(EasyDialog dialog, Object tag, Object data, int which) {
        // Super runs first for every dialog. Only the "exit" tag is handled here.
        super.onPositiveClick(dialog, tag, data, which);
        if ("exit".equals(tag)) {
            if (which == 0) {
                // Playback is stopped before the stack is cleared, so audio does not keep going
                // once every activity is finished.
                PlayCommands.stopPlayback();
                ActivityStack.getInstance().finishAll();
            } else if (1 == which) {
                goHome();
            }
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A notification intent that started the activity is handled before the views are set up.
        handleIntent(getIntent());
        Logger.debug("mainActivit oncreate");
        homePager = findView(homePager, R.id.home_page_vp);
        indicator = findView(indicator, R.id.home_page_ti);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        // Must precede initPager, which hands titles to the indicator.
        titles = getResources().getStringArray(R.array.home_page_fragment_title);
        findViewById(R.id.TitleRightBtn).setOnClickListener(this);
        findViewById(R.id.TitleMidBtn).setOnClickListener(this);
        initPager();
        Logger.debug(StorageInfo.getInstance(MyApplication.getInstance()).toString());
        // When external storage is unavailable, a one-button warning is shown and nothing else
        // changes.
        if (!StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
            showDialog(getString(R.string.common_alert_dialog_title_warning),
                    "检查到您的设备未安装外部存储设备，为了保证您能全面体验本软件的所有功能，强烈建议您插入存储卡",
                    new String[]{
                            getString(R.string.common_label_i_know)
                    }, null);
        }
        AdsLauncher.initAds(this);
        Beta.checkUpgrade(false, false);  //客户端检查更新
        // The notification is dereferenced directly, so RemoteConfig must return a non-null object
        // here.
        Notification notification = RemoteConfig.getNotification();
        // Only type 2 shows a dialog, and only where its condition matches. Other types show nothing.
        if (2 == notification.getType() && (notification.getCondition() == null || notification.getCondition().isMatch())) {
            showDialog("紧急通知", notification.getMessage(), new String[]{"确定"}, null);
        }
        // An update that came with the config while the splash was up is offered here.
        VersionUpdateManager.getInstance().checkUpdate(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_homepage_layout;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // The right title button opens the more screen and the middle one opens search; clicks
        // from any other view are ignored.
        int rId = v.getId();
        if (R.id.TitleRightBtn == rId) {
            MoreActivity.start(false);
        } else if (R.id.TitleMidBtn == rId) {
            BookSearchActivity.launchSearch(false);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The bar shift is the slide bar width times the scroll fraction. For a 200-pixel bar
            // at offset 0.25, the bar is shifted by 50 pixels from the tab at position.
            int distance = (int) (indicator.getSlideBarWidth() * positionOffset);
            indicator.scrollSlideBar(position, distance);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            indicator.setFocusedIndex(position);
            // The position indexes the same fragments list the adapter holds, so the tab, the
            // fragment and the adapter's switch all stay on one index.
            fragments.get(position).lazyLoad();
            pagerAdapter.switchTo(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner is requested again on every start, not only at creation.
        showBanner(bannerContainer);

    }
}
