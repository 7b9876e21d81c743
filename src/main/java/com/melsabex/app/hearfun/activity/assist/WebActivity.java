/*
 * Displays a URL in a WebView with a loading bar. It keeps link navigation inside the view and
 * hands downloads to another app through an ACTION_VIEW intent. launch packs the URL and title
 * into extras, and initData reads them before setting up the progress bar and WebView. A handler
 * holding a weak reference fires first 60 seconds after start. While the activity is resumed, the
 * handler shows an interstitial ad and schedules the next one. The banner is shown only when the
 * app's ad rules allow, and the back key walks WebView history.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.arch.lifecycle.Lifecycle;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.lang.ref.WeakReference;
import java.util.Random;

public class WebActivity extends CommonTitleActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private InterstitialAD interstitialAd;
    private String url;

    /**
     * The keys URL and TITLE must match the ones initData reads from the intent extras.
     */
    public static void launch(String url, String title, boolean finishOldTop) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("TITLE", title);
        ActivityStack.getInstance().openWithExtras(WebActivity.class, finishOldTop, bundle, new int[0]);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);

        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 缓存
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setAppCacheEnabled(true);

        setting.setUseWideViewPort(true);// 可任意比例缩放
        setting.setSupportMultipleWindows(true);// 多窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 可通过js打开窗口

        setting.setLoadsImagesAutomatically(true);// 图像载入
        setting.setLightTouchEnabled(true);

        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);

        // This later call replaces the LOAD_NO_CACHE mode set above, so LOAD_DEFAULT is the mode
        // in effect.
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);
        Logger.log(url);
        // Loads the url field, which initData sets from the extras before calling this.
        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of passing it to
            // another app.
            return false;
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLenght) {
            // The WebView does no downloading itself; the URL goes to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and nothing here makes it visible again, so later page
            // loads show no progress.
            if (100 == newProgress) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            boolean haveError = false;
            // A console message containing this text closes the activity and returns true to mark
            // it handled. Any other message returns false and gets default handling.
            if (consoleMessage.message() != null
                    && consoleMessage.message().contains(
                    "goback is not defined")) {
                WebActivity.this.finish();
                haveError = true;
            }
            return haveError;
        }
    };

    private InterstitialAD getInterstitialAd() {
        if (null == interstitialAd) {
            interstitialAd = new InterstitialAD(this,
                    RemoteConfig.getAdPublisherId(), RemoteConfig.getAdVideoId());
        }
        return interstitialAd;
    }

    private void loadInterstitialAd() {
        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.d("onADReceive");
                interstitialAd.show();
            }

            @Override
            public void onNoAD(int errorCode) {
                Logger.d("LoadInterstitialAd Fail:" + errorCode);
            }
        });
        // Reads the field directly, since getInterstitialAd has already created it in the line
        // above.
        interstitialAd.loadAD();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle extras = this.getIntent().getExtras();
        if (null != extras) {
            url = extras.getString("URL");
            setTitleText(extras.getString("TITLE"));
        }
        // An empty or missing URL shows a toast and finishes the activity.
        if (StringUtils2.isEmpty(url)) {
            ToastUtil.showToast(R.string.toast_web_url_not_right);
            finish();
        }
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        progressBar = findView(progressBar, R.id.progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The first ad check comes after 60 seconds. what=1 is the only message this handler uses,
        // and onDestroy removes it.
        delayHandler = new ActivityHandler(this);
        delayHandler.sendEmptyMessageDelayed(1, 60000L);
        initWebView();
    }

    @Override
    protected void showBanner(ViewGroup bannerContainer) {
        // Returns early unless isRuleOneBlocked is true and isBelowHighThreshold is false; only
        // that combination shows a banner.
        if (!MyApplication.getInstance().isRuleOneBlocked()
                || MyApplication.getInstance().isBelowHighThreshold()) {
            return;
        }

        // bannerView is the inherited field. The banner is created and added to the container
        // once, and later calls only load a new ad into it.
        if (null == bannerView) {
            BannerView adBanner = new BannerView(this, ADSize.BANNER,
                    RemoteConfig.getAdPublisherId(), RemoteConfig.getAdFeedId());
            adBanner.setRefresh(30);
            adBanner.setADListener(new AbstractBannerADListener() {
                @Override
                public void onADReceiv() {
                    Logger.d("ONBannerReceive");
                }

                @Override
                public void onNoAD(int errorCode) {
                    Logger.d("BannerNoAD，eCode=" + errorCode);
                }
            });
            bannerContainer.addView(adBanner);
            bannerView = adBanner;
        }
        bannerView.loadAD();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending ad message so it cannot fire after the activity is destroyed.
        delayHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Back walks the page history first and closes the activity only when there is none; the
        // key is consumed either way.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            if (webView.canGoBack()){
                webView.goBack();
            }else {
                finish();
            }
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    private ActivityHandler delayHandler;

    /**
     * Static, with a weak reference, so a queued message does not keep a destroyed activity in
     * memory.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<WebActivity> activityRef;

        ActivityHandler(WebActivity activity) {
            this.activityRef = new WeakReference<WebActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != activityRef && null != activityRef.get()) {
                // Only a resumed activity shows an ad and schedules the next one. Otherwise
                // nothing is rescheduled, and the chain stops for this instance.
                if (activityRef.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    activityRef.get().loadInterstitialAd();
                    // The next delay is 180,000 ms plus 0 to 119,999 ms, so between 3 minutes and
                    // just under 5 minutes.
                    sendEmptyMessageDelayed(1, 3 * 60 * 1000 + new Random().nextInt(120000));
                }
            }
        }
    }
}
