/*
 * Runs one-off background setup on the "cache" executor: it touches the service holder, runs the
 * service initializer, stores a system property read through getprop as the device's custom name,
 * and starts Bugly crash reporting with upgrade checks. The task that triggers this setup gets no
 * reply.
 */
package com.melsabex.app.hearfun.task;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.manager.DeviceInfo;
import com.melsabex.app.hearfun.util.ServiceInitializer;
import com.melsabex.app.hearfun.util.ShellUtil;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.thread.pool.ExecutorManager;

import org.ixrotor.util.LogUtils;

public class CacheTask extends BaseTask {
    @Override
    public String getName() {
        return ActionKeys.TaskKeys.asyncInitTask;
    }

    @Override
    public boolean runTask(final Task task) {
        // The work runs off the calling thread, so runTask returns before any of it finishes.
        ExecutorManager.getInstance().getExecutor("cache").execute(new Runnable() {
            @Override
            public void run() {
                ServiceHolder.getService();
                ServiceInitializer.initialize();
                ShellUtil.ShellResult result = ShellUtil.exec("getprop  ro.miui.ui.version.name", false);
                DeviceInfo.getInstance().setCustomName(result.output);

                // Both upgrade flags are assigned before Bugly.init is called later in the same
                // runnable.
                Beta.autoCheckUpgrade = true;
                Beta.autoDownloadOnWifi = true;

                Bugly.init(MyApplication.getInstance(), "YOUR_BUGLY_APP_ID", LogUtils.enabled);
            }
        });
        // No reply is wanted because nothing in this scheduler ever enqueues the task back.
        task.setNeedReply(false);
        return true;
    }

}
