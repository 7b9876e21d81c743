/*
 * Sets up the network and spider layers when the service initializes. It copies the debug flag
 * into AppFlags, gives ExecutorFactory the executor named "cache", initializes DownloadManager2
 * with this service, creates the PcsClient and HttpDownloader singletons, and registers the two
 * spider actions with ActionManager. onStartCommand only logs and defers to the base class.
 */
package com.melsabex.app.hearfun.service;

import android.content.Intent;

import com.thread.pool.ExecutorManager;
import com.melsabex.app.hearfun.action.CachedSpiderTask;
import com.melsabex.app.hearfun.action.PlainSpiderAction;
import com.melsabex.app.hearfun.baidu.PcsClient;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.common.TService;
import com.melsabex.assistant.net.DownloadManager2;
import com.melsabex.assistant.net.ExecutorFactory;
import com.melsabex.assistant.net.AppFlags;
import com.melsabex.assistant.net.HttpDownloader;

public class SpiderService extends TService {

    public static String serviceName = "spider_service";

    @Override
    public void initService() {
        AppFlags.debugMode = Logger.isDebug;
        ExecutorFactory.init(ExecutorManager.getInstance().getExecutor("cache"));
        DownloadManager2.init(this);
        // The results are discarded. These calls only force both singletons to be created now
        // rather than on first use.
        PcsClient.getInstance();
        HttpDownloader.getInstance();
        ActionManager.getInstance().register(new CachedSpiderTask());
        ActionManager.getInstance().register(new PlainSpiderAction());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("服务启动");
        return super.onStartCommand(intent, flags, startId);
    }

}
