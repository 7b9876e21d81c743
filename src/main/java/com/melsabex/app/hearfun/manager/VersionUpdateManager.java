/*
 * Compares the installed version code with remote update info and shows either a forced or a
 * general update dialog. The manager is its own dialog callback, and the dialog tag picks the
 * branch in onPositiveClick. Upgrading installs an APK already saved under a version-named path,
 * or downloads it there and installs it on completion. The update info is read from RemoteConfig
 * at construction and can be replaced with setVersionUpdate.
 */
package com.melsabex.app.hearfun.manager;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.view.DownloadDialog;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.File;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.ScreenUtils;
import org.ixrotor.util.StorageInfo;

/**
 * 版本更新管理器<br/>
 */
public class VersionUpdateManager implements EasyDialog.DialogCallback {
    private static VersionUpdateManager instance;

    private VersionUpdate versionUpdate;

    private VersionUpdateManager() {
        versionUpdate = RemoteConfig.getVersionUpdate();
    }

    /**
     * 获取一个实例
     */
    public static VersionUpdateManager getInstance() {
        if (null == instance) {
            instance = new VersionUpdateManager();
        }
        return instance;
    }

    /**
     * Opens the package installer for the file from the top activity.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        ActivityStack.getInstance().top().startActivity(intent);
    }

    /**
     * Downloads from the update's fixed URL into apkPath and installs on completion; cancelling
     * does nothing.
     */
    private void downloadApk(final String apkPath) {
        DownloadDialog downloadDialog = new DownloadDialog(apkPath);
        downloadDialog.setListener(new DownloadDialog.DownloadListener() {

            @Override
            public void onComplete() {
                installApk(new File(apkPath));
            }

            @Override
            public void onCancel() {

            }
        });
        downloadDialog.download(versionUpdate.getFixDownloadUrl());
    }

    /**
     * 设置一个版本更新信息
     */
    public void setVersionUpdate(VersionUpdate versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    @Override
    public void onPositiveClick(EasyDialog dialog, Object tag, Object object, int which) {
        // which 0 is the first button, the upgrade one.
        if ("force_update".equals(tag)) {//强制更新
            if (which == 0) {//点击了升级按钮
                // The file name carries the remote version, so an APK saved earlier for the same
                // version is installed without downloading again.
                String apkPath = AppConstants.DirPaths.apkDir + "enjoylisten_version_" + versionUpdate.getVersion() + ".apk";
                File file = new File(apkPath);
                if (file.exists()) {
                    installApk(file);
                } else {
                    if (!StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
                        ToastUtil.showToast("升级版本功能需要存储卡支持，请先插入存储卡~");
                        // Returning skips the dismiss below, so the dialog stays open.
                        return;
                    } else {
                        downloadApk(apkPath);
                    }
                }
            } else {
                // Declining a forced update ends all the app's processes.
                MyApplication.getInstance().killAllProcesses();
            }
        } else if ("general_update".equals(tag)) {//普通更新
            // Declining a general update only dismisses the dialog.
            if (which == 0) {//点击了升级按钮
                String apkPath = AppConstants.DirPaths.apkDir + "enjoylisten_version_" + versionUpdate.getVersion() + ".apk";
                File file = new File(apkPath);
                if (file.exists()) {
                    installApk(file);
                } else {
                    if (!StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
                        ToastUtil.showToast("升级版本功能需要存储卡支持，请先插入存储卡~");
                        return;
                    } else {
                        downloadApk(apkPath);
                    }
                }
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onNegativeClick(EasyDialog dialog, Object tag, Object object, int which) {
    }

    /**
     * 检测版本是否需要更新
     *
     * @param isForce
     *            是否需要强制提示更新
     */
    public void checkUpdate(boolean isForce) {
        if (versionUpdate != null) {
            int appVersion = MyApplication.getInstance().getVersionCode();
            // Prompts only when the remote version is higher; isForceUpdate then decides, from the
            // installed version, which dialog to show.
            if (appVersion < versionUpdate.getVersion()) {// 版本有更新
                if (versionUpdate.isForceUpdate(appVersion)) {// 强制更新
                    String title = MyApplication.getInstance().getString(R.string.common_alert_dialog_title_update);
                    String content = versionUpdate.getForceUpdateWords();
                    EasyDialog easyDialog = DialogFactory.createMessageDialog(ActivityStack.getInstance().top(), 0, 0, title,
                            content, new String[] { MyApplication.getInstance().getString(R.string.common_alert_dialog_confirm_tip),
                                    MyApplication.getInstance().getString(R.string.common_alert_dialog_cancel_tip) },
                            instance, "force_update");
                    // Not cancelable, so the user must press a button; the width is the screen
                    // width less 100 pixels.
                    easyDialog.setCancelable(false);
                    easyDialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    easyDialog.show();
                } else {// 普通更新
                    // The general prompt appears once per remote version unless isForce is set.
                    // Example: stored 12 and remote 13 shows it and stores 13; the next check
                    // stays silent.
                    boolean shouldTip = Preferences.getInt("update_tip", -1) != versionUpdate.getVersion();// 需要更新提示
                    if (shouldTip || isForce) {
                        Preferences.putInt("update_tip", versionUpdate.getVersion());
                        String title = MyApplication.getInstance().getString(R.string.common_alert_dialog_title_update);
                        String content = versionUpdate.getUpdateWords();
                        EasyDialog easyDialog = DialogFactory.createMessageDialog(ActivityStack.getInstance().top(), 0, 0, title,
                                content, new String[] { MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_update),
                                        MyApplication.getInstance().getString(R.string.common_alert_dialog_btn_ignore) },
                                instance, "general_update");
                        easyDialog.setCancelable(false);
                        easyDialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        easyDialog.show();
                    }
                }
            }
        }
    }
}
