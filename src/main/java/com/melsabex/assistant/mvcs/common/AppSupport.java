/*
 * Holds the app's MVCSupporter and decides, from the name of the process it runs in, whether that
 * process stops itself or registers with MVCSManager. setSupporter must come before any other
 * call, since getSupporter throws IllegalArgumentException while it is unset and every method here
 * goes through it. checkProcess and registerProcess both find the current process by pid in the
 * running-process list and compare its name with the application's process name.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.log.Logger;

import java.util.List;

public class AppSupport implements MVCSManager.IRegisterListener {
    private static AppSupport instance;

    private MVCSupporter supporter;

    private boolean serviceProcess = false;

    private boolean mainProcess = false;

    private AppSupport() {
    }

    public static AppSupport getInstance() {
        if(instance == null) {
            synchronized (AppSupport.class) {
                if(instance == null) {
                    instance = new AppSupport();
                }
            }
        }
        return instance;
    }

    public void setSupporter(MVCSupporter supporter) {
        this.supporter = supporter;
    }

    /**
     * Throws instead of returning null, so a caller either gets a supporter or an exception.
     */
    public MVCSupporter getSupporter() {
        if(supporter == null) {
            throw new IllegalArgumentException("You must called setMVCSupporter(IMVCSupporter aSupporter) first!");
        }
        return supporter;
    }

    /**
     * 检查进程，如果是子进程则停止后台服务，如果是主进程则向后台进行注册。
     */
    public void checkProcess() {
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ApplicationInfo info = getAppContext().getApplicationInfo();
        // Stops at the first entry with our pid. For an application process name "x": "x" marks
        // the main process, "x:core" marks the service process, and "x:remote" marks neither, so
        // neither branch below runs.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = list.get(i);
            if (android.os.Process.myPid() == processInfo.pid) {
                if (processInfo.processName.equals(info.processName)) {
                    Logger.log("主进程启动");
                    mainProcess = true;

                } else if (processInfo.processName.equals(info.processName + ":core")) {
                    Logger.log("service进程启动");
                    serviceProcess = true;
                }
                break;
            }
        }
        // A service process asks the supporter to stop itself. The main process first registers
        // this object as the listener with MVCSManager, then calls init.
        if (serviceProcess) {
            getSupporter().stopSelf();
        } else if (mainProcess) {
            //向Service进行注册
            MVCSManager.of(this).register(this);
            getSupporter().init();
        }
    }

    public boolean isSupporterReady() {
        // With no supporter set, getSupporter throws before the check, so this ends in
        // IllegalArgumentException rather than false.
        return getSupporter() != null ? getSupporter().isRunning() : false;
    }

    @Override
    public void registerProcess() {
        // Answers the register callback through supporter.setResult. The result is true only when
        // the current process name equals the application's process name; it is false for a
        // ":core" process or a pid that is not found.
        boolean isMainProcess = false;
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ApplicationInfo info = getAppContext().getApplicationInfo();
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = list.get(i);
            if (android.os.Process.myPid() == processInfo.pid) {
                if (processInfo.processName.equals(info.processName)) {
                    isMainProcess = true;
                }
                break;
            }
        }

        getSupporter().setResult(isMainProcess);
    }

    public Context getAppContext() {
        // A supporter that returns null here makes this method throw IllegalArgumentException.
        Context context = getSupporter().getApplicationContext();
        if(context == null) {
            throw new IllegalArgumentException("getApplicationContext() can't return null");
        }
        return context;
    }

    public String getSupporterName() {
        return getSupporter().getName();
    }
}
