/*
 * Application class that keeps a static instance of itself and acts as the MVCS supporter.
 * onCreate stores the instance and hands it to AppSupport. init then loads the channel, sets up
 * image loading, the download engine, Vitamio and sharing, and registers the task handlers with
 * ActionManager. The static helpers read the instance, so they work only after onCreate. Other
 * methods report process, service, package and version facts, and gate features on a coin total
 * and on remote channel and version rules. They also open the app's store page and shut down the
 * app's processes.
 */
package com.melsabex.app.hearfun.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import com.melsabex.app.hearfun.task.BookTaskHandler;
import com.melsabex.app.hearfun.task.CacheTask;
import com.melsabex.app.hearfun.task.FileTask;
import com.melsabex.app.hearfun.task.ForwardTask;
import com.melsabex.app.hearfun.task.OnlineConfigHandler;
import com.melsabex.app.hearfun.task.PlayTask;
import com.melsabex.app.hearfun.task.TotalMoneyTask;
import com.melsabex.app.hearfun.baidu.PcsClient;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.crash.CrashHandler;
import com.melsabex.app.hearfun.domain.feature.FeatureFlags;
import com.melsabex.app.hearfun.domain.image.ImageHelper;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.nads.AdHandler;
import com.melsabex.app.hearfun.service.SpiderService;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.mvcs.common.AppSupport;
import com.melsabex.assistant.mvcs.common.MVCSupporter;
import com.melsabex.assistant.net.AppFlags;
import com.melsabex.assistant.net.DownloadManager2;
import com.melsabex.assistant.net.ExecutorFactory;
import com.melsabex.assistant.net.HttpDownloader;
import com.melsabex.dsharesdk.DShareSdk;
import com.melsabex.dsharesdk.platform.ShareInfo;
import com.vendor.sdk.core.SdkKeys;
import com.thread.pool.ExecutorManager;
import com.thread.pool.ThreadPoolFactory;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ixrotor.device.util.DeviceInfo;
import org.ixrotor.util.ParseUtils;

public class MyApplication extends Application implements MVCSupporter {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    private String channel;
    public static String sAppName = "app";
    private long launchTime = 0;

    /**
     * Returns 3 when the named process is in the foreground and 2 when it is in the background. It
     * returns 1 when the process is not running or has any other importance level.
     */
    public static int getProcessImportance(String pckName) {
        ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        int importance = 0;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pckName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    importance = 2;
                } else if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    importance = 3;
                }
                break;
            }
        }
        if (0 == importance) {
            importance = 1;
        }
        return importance;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Scans at most 100 running services and compares each service's class name with
     * cls.getName().
     */
    public static boolean isServiceRunning(Class<?> cls) {
        boolean isRun = false;
        ActivityManager manager = (ActivityManager) getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(100);
        if (runningServices.size() > 0) {
            for (int i = 0; i < runningServices.size(); i++) {
                if (runningServices.get(i).service.getClassName().equals(cls.getName())) {
                    isRun = true;
                    break;
                }
            }
        }
        return isRun;
    }

    @Override
    public void setResult(boolean isOk) {
    }

    @Override
    public String getName() {
        return AppConstants.ServiceConfig.spiderServiceClassName;
    }

    @Override
    public boolean isRunning() {
        // Reads the configured flag; no process or service is queried.
        return AppConstants.ServiceConfig.spiderServiceEnabled;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getVersionName() {
        PackageManager pckManager = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = pckManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True only when the top activity of the most recent task belongs to a package that answers
     * the home intent, that is, a launcher is in front. False when no launcher package is found.
     */
    public boolean isAppOnTop() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        List<String> launcherPkgs = getLauncherPackages();
        if (null != launcherPkgs && launcherPkgs.size() > 0) {
            return launcherPkgs.contains(runningTaskInfos.get(0).topActivity.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * Collects the packages of activities that answer MAIN with category HOME and prints each to
     * standard output.
     */
    private List<String> getLauncherPackages() {
        List<String> lanPkgs = new ArrayList<String>();
        PackageManager pckManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> lanResInfos = pckManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : lanResInfos) {
            lanPkgs.add(info.activityInfo.packageName);
            System.out.println(info.activityInfo.packageName);
        }

        return lanPkgs;
    }

    /**
     * Builds the full list of installed package names, then checks whether pckName is among them.
     */
    public boolean isPackageInstalled(String pckName) {
        PackageManager pckManager = getPackageManager();
        List<PackageInfo> packInfos = pckManager.getInstalledPackages(0);
        List<String> packNames = new ArrayList<String>();
        if (null != packInfos) {
            for (int i = 0; i < packInfos.size(); i++) {
                PackageInfo packInfo = packInfos.get(i);
                packNames.add(packInfo.packageName);
            }
        }
        return packNames.contains(pckName);
    }

    /**
     * When isBelowThreshold is false, the stored counter "fuc" limits use. Counts 0 through 10
     * still return true, and with update set each such call adds one. Starting from 0, eleven
     * updating calls return true and the twelfth returns false. When isBelowThreshold is true, the
     * counter is neither read nor changed.
     */
    public boolean checkUsageLimit(boolean update) {
        boolean flag = true;
        if (!isBelowThreshold()) {
            int fuc = Preferences.getInt("fuc", 0);
            if (10 < fuc) {
                flag = false;
            } else {
                if (update) {
                    fuc++;
                    Preferences.putInt("fuc", fuc);
                }
            }
        }
        return flag;
    }

    /**
     * Falls back to 1 if the package lookup fails.
     */
    public int getVersionCode() {
        PackageManager pckManager = getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo packInfo = pckManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void init() {
        // The order matters here. The channel is loaded before anything can call getChannel, and
        // the ImageLoader executor is registered before ImageHelper is created. The "default"
        // executor is looked up for download callbacks after DownloadManager2.init.
        launchTime = System.currentTimeMillis();
        AppConstants.AppInfo.defaultName = sAppName;
        loadChannel();
        ExecutorManager.getInstance().setExecutor("ImageLoader_disco", ThreadPoolFactory.newExecutor(ThreadPoolFactory.getDefaultSize()));
        ImageHelper.getInstance(getInstance());
        SdkKeys.setKeyAndSecret("YOUR_APP_KEY", "YOUR_APP_SECRET");
        SdkKeys.setAppKey("YOUR_STATS_APP_KEY");
        // 初始化Debug模式
        AppFlags.debugMode = Logger.debugEnabled;
        // 设置下载的引擎
        DownloadManager2.init(getInstance());
        // 设置callback所在线程池
        ExecutorFactory.setCallbackExecutor(ExecutorManager.getInstance().getExecutor("default"));
        HttpDownloader.getInstance();
        PcsClient.getInstance();
        // 初始化vitamio
        initVitamio();
        ServiceHolder.getService();
        // The crash handler is created only when Logger.debugEnabled is set.
        if (Logger.debugEnabled) {
            new CrashHandler();
        }

        // 注册任务处理
        ActionManager.getInstance().register(new OnlineConfigHandler());
        ActionManager.getInstance().register(new BookTaskHandler());
        ActionManager.getInstance().register(new PlayTask());
        ActionManager.getInstance().register(new FileTask());
        ActionManager.getInstance().register(new CacheTask());
        ActionManager.getInstance().register(new ForwardTask());
        ActionManager.getInstance().register(new TotalMoneyTask());
        ActionManager.getInstance().register(new AdHandler());
        // 注册DShareSdk ShareInfo
        DShareSdk.getInstance(this).putShareInfo(new ShareInfo("qq", "YOUR_QQ_APP_ID"));
        DShareSdk.getInstance(this).putShareInfo(new ShareInfo("wechat", "YOUR_WECHAT_APP_ID"));
        FeatureFlags.getInstance();

        Logger.debug(DeviceInfo.from(getInstance()).toString());
        initDebug();
    }

    /**
     * True when the coin total is at least 3000.
     */
    public boolean isBelowThreshold() {
        return CoinManager.getInstance().getAllMoney() >= 3000;
    }

    /**
     * Same test with a limit of 5000.
     */
    public boolean isBelowHighThreshold() {
        return CoinManager.getInstance().getAllMoney() >= 5000;
    }

    /**
     * Each rule reads a remote config value under its own cache key, in the format isBlockedByRule
     * parses.
     */
    public boolean isRuleOneBlocked() {
        return isBlockedByRule(ExtraKeys.CacheKeys.cacheKeyFour);
    }

    public boolean isRuleTwoBlocked() {
        return isBlockedByRule(ExtraKeys.CacheKeys.cacheKeyTwo);
    }

    public boolean isRuleThreeBlocked() {
        return isBlockedByRule(ExtraKeys.CacheKeys.cacheKeyThree);
    }

    /**
     * Empty means not blocked, "null" in any case means blocked, and "all" means not blocked.
     * Anything else is a list of channel=versionCode pairs joined by "&" that names the builds
     * allowed. With "a=5&b=7", channel b with version code 7 gives false, while channel b with
     * code 8, or channel c, gives true.
     */
    private boolean isBlockedByRule(String key) {
        String ruleV1 = RemoteConfig.getConfigValue(key, "", null, null);
        boolean blocked = false;
        if (TextUtils.isEmpty(ruleV1)) {

        } else if ("null".equals(ruleV1.toLowerCase(Locale.getDefault()))) {
            blocked = true;
        } else if ("all".equals(ruleV1.toLowerCase(Locale.getDefault()))) {
            blocked = false;
        } else {
            do {
                String[] isInRules = ruleV1.split("&");
                if (isInRules == null || isInRules.length <= 0) {
                    blocked = false;
                    break;
                } else {
                    String channel = getChannel();
                    int versionCode = getVersionCode();
                    boolean isInRule = false;
                    for (String version : isInRules) {
                        String[] channelVersion = version.split("=");
                        // Entries with no value after "=" are skipped, and the first exact match
                        // of channel and version code ends the search.
                        if (channelVersion != null && channelVersion.length > 1) {
                            String ch = channelVersion[0];
                            int ver = ParseUtils.parseInt(channelVersion[1], -1);
                            if (channel.equals(ch)) {
                                if (versionCode == ver) {
                                    blocked = false;
                                    isInRule = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isInRule) {
                        blocked = true;
                    }
                }
            } while (false);
        }

        return blocked;
    }

    private void initDebug() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before the supporter and process check, since the static
        // helpers and init use getInstance.
        instance = this;
        // 配置MVCS构建器
        AppSupport.getInstance().setSupporter(this);
        // 检查服务进程
        AppSupport.getInstance().checkProcess();
    }

    /**
     * Finishes every activity, then looks up the app's main process and the one named after it
     * plus ":core", stopping once both are found. It kills the core process first, then the main
     * one, and exits.
     */
    public void killAllProcesses() {
        // 先关闭所有Activity
        ActivityStack.getInstance().finishAll();

        ApplicationInfo appInfo = getApplicationInfo();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager
                .getRunningAppProcesses();
        int found = 0;
        int mainPid = 0;
        int corePid = 0;
        for (int i = 0; i < runningAppProcessInfoList.size() && 2 != found; i++) {
            ActivityManager.RunningAppProcessInfo info = runningAppProcessInfoList.get(i);
            if (info.processName.equals(appInfo.processName)) {
                mainPid = info.pid;
                found++;
            } else if (info.processName.equals(appInfo.processName + ":core")) {
                corePid = info.pid;
                found++;
            }
        }
        Logger.debug(">>>>>>>main_pid=" + mainPid + ">>>>>>>>>>server_pid=" + corePid);
        Process.killProcess(corePid);
        Process.killProcess(mainPid);
        System.exit(0);
    }

    /**
     * Reads the channel string from the application's manifest meta-data and strips square
     * brackets and surrounding spaces, so "[abc] " becomes "abc". If the package lookup fails, the
     * fixed default value is used.
     */
    private void loadChannel() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            channel = "default_channel_value";
            return;
        }
        channel = appInfo.metaData.getString("UMENG_CHANNEL");
        channel = channel.replace("[", "").replace("]", "").trim();
        Logger.debug("channel=" + channel);
    }

    /**
     * Vitamio is initialized off the main thread only when not already initialized, using a raw
     * resource looked up by name. A false result shows a long toast on the main thread.
     */
    private void initVitamio() {
        if (!Vitamio.isInitialized(this)) {
            new AsyncTask<Object, Object, Boolean>() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    return Vitamio.initialize(MyApplication.getInstance(), getResources()
                            .getIdentifier("libarm", "raw", getPackageName()));
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (!result) {
                        ToastUtil.showLongToast("语音引擎初始化失败，请重启再试~");
                    }
                }

            }.execute();
        }
    }

    @Override
    public void stopSelf() {
        // Switches the app name constant to the service's name.
        AppConstants.AppInfo.defaultName = SpiderService.serviceName;
    }

    /**
     * Opens this app's store page through a market URI. NEW_TASK is needed because the activity is
     * started from the application context rather than from an activity.
     */
    public void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        intent.setData(uri);
        // When one specific store app is installed, the intent is pinned to it; otherwise any
        // handler may take it.
        if (isPackageInstalled("com.qihoo.appstore")) {
            intent.setPackage("com.qihoo.appstore");
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Covers the case where no app can handle the market URI.
            Logger.error(e);
        }
    }
}
