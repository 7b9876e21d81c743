/*
 * Shows the user's point balance and a fixed list of ways to earn points, and sends each tap to an
 * ad launcher, a share flow or a cooldown-gated interstitial ad. initData builds the list first,
 * then binds the four text views and draws them. CoinManager holds the balance. Refreshes are
 * requested on resume and from the refresh button, and the labels are redrawn when a coinWallTask
 * arrives. Share results and interstitial ad callbacks add points through CoinManager. Preferences
 * keeps the one-time share flags and the last random-reward time across launches.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.ads.AdsLauncher;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.MakeCoinItem;
import com.melsabex.app.hearfun.helper.anim.ViewAnimator;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.util.ShareHelper;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.MakeCoinViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.dsharesdk.platform.Platform;
import com.melsabex.dsharesdk.platform.ShareError;
import com.melsabex.dsharesdk.platform.ShareListener;
import com.melsabex.dsharesdk.platform.UserInfo;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.List;

public class MakeCoinActivity extends CommonTitleActivity implements
        ShareListener {

    protected EmptyView emptyView;
    protected ListView listView;
    protected ListAdapter2 itemAdapter;
    protected List<MakeCoinItem> coinItems;
    private TextView currentCoinText, totalCoinText, coinTipText, privilegeText;
    private ViewGroup bannerContainer;
    /**
     * Non-null while a refresh started from the refresh button is pending; onClick ignores further
     * taps until onTask cancels and clears it.
     */
    private ObjectAnimator refreshAnimator;
    /**
     * Created lazily by getInterstitialAd and reused for every random-reward attempt on this
     * screen.
     */
    private InterstitialAD interstitialAd;

    /**
     * Opens this screen through the shared ActivityStack, passing finishOldTop through unchanged.
     */
    public static void launch(boolean finishOldTop) {
        ActivityStack.getInstance().open(MakeCoinActivity.class, finishOldTop);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_make_coin;
    }

    @Override
    public void initData(Bundle bundle) {
        setTitleText("我的积分");
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        initListView();

        currentCoinText = findView(currentCoinText, R.id.cur_coin_tv);
        totalCoinText = findView(totalCoinText, R.id.total_coin_tv);
        coinTipText = findView(coinTipText, R.id.coin_tip_tv);
        privilegeText = findView(privilegeText, R.id.teqaun_value_tv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        // Runs only after all four text views are found, because it writes to each of them.
        refreshCoinViews();

        findViewById(R.id.refresh_icon_btn).setOnClickListener(this);
        findViewById(R.id.tequan_layout).setOnClickListener(this);
        showBanner(bannerContainer);
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onTask(Task task) {
        // On coinWallTask the labels are redrawn, the stored rotation is cancelled, and
        // the field is cleared so the refresh button accepts taps again.
        if (AppConstants.ActionKeys.TaskKeys.coinWallTask.equals(task.getTaskKey())) {
            refreshCoinViews();
            if (null != refreshAnimator) {
                refreshAnimator.cancel();
                refreshAnimator = null;
            }
        }
        super.onTask(task);
    }

    @Override
    public void onSuccess(Platform platform) {

    }

    /**
     * 首次分享到QQ或微信后奖励积分。
     */
    @Override
    public void onResult(Platform platform, int code, String description,
                         UserInfo result) {
        // Each platform has its own flag. The reward is paid while the stored value still equals
        // the fallback passed to getInt. Writing 1 afterwards makes every later result for that
        // platform skip the reward.
        if ("qq".equals(platform.getName())) {
            if (1462 == Preferences.getInt("lsqt", 1462)) {
                CoinManager.getInstance().addMoney(200.0F, true);
                Preferences.putInt("lsqt", 1);
                ToastUtil.showToast("您经获得200积分的奖励~");
            }
        } else if ("wechat".equals(platform.getName())) {
            if (1462 == Preferences.getInt("lsft", 1462)) {
                CoinManager.getInstance().addMoney(200.0F, true);
                Preferences.putInt("lsft", 1);
                ToastUtil.showToast("您经获得200积分的奖励~");
            }
        }
    }

    @Override
    public void onError(Platform platform, ShareError error) {

    }

    /**
     * Six fixed entries. The ones built with two numbers pair an id with a type: 5 and 3 for the
     * random reward, and 1 and 2 or 2 and 2 for the QQ and WeChat shares. The click listener below
     * dispatches on those values.
     */
    protected void initListView() {
        listView = findView(listView, R.id.jifen_lv);
        emptyView = new EmptyView(this);
        coinItems = new ArrayList<MakeCoinItem>();
        coinItems
                .add(new MakeCoinItem(
                        "手气不错",
                        "看人品，随机获得一定积分奖励，不计入累计积分",
                        5, 3));
        coinItems
                .add(new MakeCoinItem(
                        "推荐积分赚取入口",
                        "获取积分较快，且每次获取积分多，不计入累计积分",
                        4));
        coinItems
                .add(new MakeCoinItem(
                        "巨多积分赚取入口",
                        "获取积分较慢，但每次获取积分多，计入累计积分",
                        1));
        coinItems
                .add(new MakeCoinItem(
                        "秒赚积分赚取入口",
                        "获取积分较快，但每次获取积分少，不计入累计积分",
                        3));
        coinItems.add(new MakeCoinItem("首次分享到QQ空间，立马获得200积分",
                "不计入累计积分", 1, 2));
        coinItems.add(new MakeCoinItem("首次分享到朋友圈，立马获得300积分",
                "不计入累计积分", 2, 2));
        if (0 == coinItems.size()) {
            emptyView.showEmpty();
        }
        SparseArray holders = new SparseArray();
        holders.put(0, MakeCoinViewHolder.class);
        // Every row uses view type 0, mapped to MakeCoinViewHolder, and the adapter is given
        // coinItems itself.
        itemAdapter = new ListAdapter2(MyApplication.getInstance(),
                coinItems, holders,
                null);
        listView.setAdapter(itemAdapter);
        emptyView.attachTo(listView);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // position indexes coinItems directly, so the rows must stay in the same order as
                // the list.
                MakeCoinItem item = coinItems.get(position);
                if (1 == item.getType()) {
                    // Type 1 entries pass their own id to AdsLauncher.showAds.
                    AdsLauncher
                            .showAds(coinItems.get(position).getId());
                } else if (3 == item.getType()) {
                    if (5 == item.getId()) {
                        long lastRandomTime = Preferences.getLong("last_random_time", 0L);
                        // Example: a reward 12,500 ms ago gives deltaMils 12500, which fails the
                        // 30,000 ms check. The toast then shows 30 - 12 = 18 seconds, because
                        // deltaMils / 1000 truncates. The timestamp is written only when an ad is
                        // received, so a failed load starts no cooldown.
                        long deltaMils = System.currentTimeMillis() - lastRandomTime;
                        if (deltaMils > 30000L) {
                            loadInterstitialAd();
                        } else {
                            ToastUtil.showToast("请休息 " + (30L - deltaMils / 1000L) + " 秒再来哦~");
                        }
                    } else if (6 == item.getId()) {
                        ToastUtil.showToast("客官求打赏~");
                    }
                } else if (2 == item.getType()) {
                    // This activity is passed as the ShareListener, so the share result arrives in
                    // onResult, where the first-share reward is paid.
                    if (1 == item.getId()) {
                        ShareHelper.share("qq", MakeCoinActivity.this);
                    } else if (2 == item.getId()) {
                        ShareHelper.share("wechat", MakeCoinActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (R.id.refresh_icon_btn == viewId) {
            // A live animator means a refresh is still pending, so repeat taps neither stack
            // rotations nor send more refresh requests.
            if (null == refreshAnimator) {
                refreshAnimator = ViewAnimator.getInstance().rotate(view, false);
                CoinManager.getInstance().refreshBalance();
            }
        } else if (R.id.tequan_layout == viewId) {
            showDialog(getString(R.string.common_alert_dialog_title),
                    getString(R.string.make_coin_activity_tequan),
                    new String[]{getString(R.string.common_label_i_know)}, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh balance every time the screen returns, without the spinning icon. The
        // labels update in onTask once a coinWallTask arrives.
        CoinManager.getInstance().refreshBalance();
    }

    /**
     * Tiers follow the cumulative total, not the current balance. Below 3000 there is no
     * privilege, 3000 to 4999 gives permanent free use, and 5000 and up adds no ads. Example: a
     * total of 2200 shows 800 points to go and privilege "无"; a total of 4000 shows 1000 to go and
     * "永久免费".
     */
    private void refreshCoinViews() {
        int currentCoin = CoinManager.getInstance().getBalance();
        int totalCoin = CoinManager.getInstance().getAllMoney();
        currentCoinText.setText("当前积分：" + currentCoin);
        totalCoinText.setText("累计积分：" + totalCoin);
        if (totalCoin < 3000) {
            coinTipText.setText("还差" + (3000 - totalCoin) + "积分即可享受永久免费特权");
            privilegeText.setText("无");
        } else if (totalCoin < 5000) {
            coinTipText.setText("还差" + (5000 - totalCoin)
                    + "积分即可享受永久免费+永久无广告特权");
            privilegeText.setText("永久免费");
        } else {
            coinTipText.setText("恭喜您已经成为我们的高级会员，可享受永久免费+永久无广告特权");
            privilegeText.setText("永久免费+永久无广告");
        }
    }

    private InterstitialAD getInterstitialAd() {
        if (null == interstitialAd) {
            interstitialAd = new InterstitialAD(this,
                    RemoteConfig.getAdPublisherId(), RemoteConfig.getAdVideoId());
        }
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        // A new listener is set before every load, so each attempt is handled by the callbacks
        // created for it.
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.d("onADReceive");
                // On receipt the ad is shown, a reward from randomScale(5) is credited, and the
                // cooldown timestamp is saved, in that order.
                getInterstitialAd().show();
                float randomMoney = MakeCoinActivity.this.randomScale(5);
                CoinManager.getInstance().addMoney(randomMoney, true);
                ToastUtil.showLongToast("手气不错，已获得 " + randomMoney
                        + " 积分奖励~偷偷告诉你，点击广告会获得更多奖励哦~");
                Preferences.putLong("last_random_time", System.currentTimeMillis());
            }

            @Override
            public void onNoAD(int errorCode) {
                Logger.d("LoadInterstitialAd Fail:" + errorCode);
            }

            @Override
            public void onADClicked() {
                // Clicking the ad credits a second, separate reward from randomScale(10) and then
                // closes the ad's popup.
                float clickMoney = MakeCoinActivity.this.randomScale(10);
                CoinManager.getInstance().addMoney(clickMoney, true);
                ToastUtil.showLongToast("谢谢客官，已获得 " + clickMoney + " 积分奖励~");
                getInterstitialAd().closePopupWindow();
            }
        });
        getInterstitialAd().loadAD();
    }
}
