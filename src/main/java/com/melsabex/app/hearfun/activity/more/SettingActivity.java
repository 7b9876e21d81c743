/*
 * Settings screen that mirrors two playback switches into preferences, shows the cache size,
 * clears the cache after confirmation, and shows and changes the download folder. initData fills
 * the views and asks a background file task for the cache size. Results come back through onTask,
 * keyed by task key and type: type 2 reports the size and type 3 reports the outcome of a clear.
 * cacheReady is the shared gate. It stays false until the size result arrives, and until then
 * tapping the cache row only shows a wait toast instead of the clear dialog.
 */
package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.EasyDialog;

import java.io.File;

public class SettingActivity extends CommonTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch spiderCacheSwitch;
    private Switch autoPlaySwitch;
    private TextView cacheSizeText;
    private TextView downloadPathText;
    private String downloadPath;
    private boolean cacheReady;

    /**
     * Opens the settings screen.
     */
    public static void start(boolean finishOldTop) {
        ActivityStack.getInstance().start(SettingActivity.class, finishOldTop);
    }

    private void showEnableToast(boolean isEnable) {
        if (isEnable) {
            ToastUtil.showToast(R.string.toast_setting_activity_enable);
        } else {
            ToastUtil.showToast(R.string.toast_setting_activity_unable);
        }
    }

    /**
     * Rereads the saved download folder, falling back to the default download directory, and shows
     * it. onTask calls this when a client message of type 260 arrives.
     */
    private void refreshDownloadPath() {
        downloadPath = Preferences.getString(ExtraKeys.DownloadKeys.downloadSavePath, AppConstants.DirPaths.downloadDir);
        downloadPathText.setText(downloadPath);
    }

    /**
     * onPositiveClick matches the key "delete_cache". The confirm text is the first button, which
     * is why onPositiveClick starts the clear only for positiveId 0.
     */
    private void showClearCacheDialog() {
        showDialog(getString(R.string.common_alert_dialog_title),
                "本地缓存文件是为了减少您手机访问网络的次数，所以可以有效的减少您的网络流量的使用，如果手机存储空间足够使用，不建议您删除缓存文件。\n" +
                        "您现在确认要删除缓存文件？",
                new String[] {getString(R.string.common_alert_dialog_confirm_tip), getString(R.string.common_alert_dialog_cancel_tip)},
                "delete_cache");
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_setting_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.more_label_setting);
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        // Each switch takes its saved state before the listeners are attached below. setChecked on
        // a switch that already has a listener would call onCheckedChanged, rewriting the
        // preference and showing a toast each time the screen opens.
        spiderCacheSwitch = findView(spiderCacheSwitch, R.id.spider_cache_sv);
        spiderCacheSwitch.setChecked(Preferences.getBoolean(AppConstants.PlaybackSettings.diskCacheKey, AppConstants.PlaybackSettings.diskCacheEnabled));
        autoPlaySwitch = findView(autoPlaySwitch, R.id.spider_auto_play_sv);
        autoPlaySwitch.setChecked(Preferences.getBoolean(AppConstants.PlaybackSettings.autoPlayKey, AppConstants.PlaybackSettings.autoPlayEnabled));
        cacheSizeText = findView(cacheSizeText, R.id.cache_size_value_tv);
        downloadPathText = findView(downloadPathText, R.id.download_path_value_tv);
        spiderCacheSwitch.setOnCheckedChangeListener(this);
        autoPlaySwitch.setOnCheckedChangeListener(this);
        // The activity is the click listener for both rows, and onClick tells them apart by view
        // id.
        findViewById(R.id.cache_layout).setOnClickListener(this);
        findViewById(R.id.download_path_layout).setOnClickListener(this);
        downloadPath = Preferences.getString(ExtraKeys.DownloadKeys.downloadSavePath, AppConstants.DirPaths.downloadDir);
        // Creates the saved download folder and any missing parents so the path shown exists.
        // mkdirs just returns false if the folder is already there.
        new File(downloadPath).mkdirs();
        downloadPathText.setText(downloadPath);
        // Blocks the clear dialog until the size request below has answered.
        cacheReady = false;
        // type 2 asks for the cache size, type 3 clears the cache
        sendTask(AppConstants.ActionKeys.TaskKeys.fileOperatorTask, 17, 1, 2, AppConstants.DirPaths.cacheDir);
    }

    @Override
    public void onTask(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.fileOperatorTask.equals(task.getTaskKey())) {
            if (2 == task.getTaskType()) {
                // Size result: unlocks the clear dialog and shows the reported size.
                cacheReady = true;
                cacheSizeText.setText("缓存文件:" + task.getResult());
            } else if (3 == task.getTaskType()) {
                // Clear result: closes the progress dialog opened in onPositiveClick. Result state
                // 1 counts as success and resets the label to zero; any other state keeps the old
                // label and shows a retry toast.
                dismissDialog();
                if (1 == task.getResultState()) {
                    cacheSizeText.setText("缓存文件:0M");
                } else {
                    ToastUtil.showToast("缓存文件清除失败，点击重试~");
                }
            }
        } else if (AppConstants.ActionKeys.TaskKeys.clientMessageTask.equals(task.getTaskKey())) {
            if (260 == task.getTaskType()) {
                // refresh download path
                refreshDownloadPath();
            }
        }
        // The base class sees every task, including the ones handled above.
        super.onTask(task);
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (R.id.cache_layout == id) {
            if (cacheReady) {
                showClearCacheDialog();
            } else {
                ToastUtil.showToast("不要着急哦，正在计算缓存大小~");
            }
        } else if (R.id.download_path_layout == id) {
            // Opens the folder picker starting from the path currently shown.
            FilePathSelectActivity.start(false, downloadPath);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (R.id.spider_cache_sv == id) {
            // Writes the shared static flag as well as the preference, so code in this process
            // that reads AppConstants.PlaybackSettings sees the change without rereading
            // preferences.
            AppConstants.PlaybackSettings.diskCacheEnabled = isChecked;
            Preferences.putBoolean(AppConstants.PlaybackSettings.diskCacheKey, AppConstants.PlaybackSettings.diskCacheEnabled);
            showEnableToast(AppConstants.PlaybackSettings.diskCacheEnabled);
        } else if (R.id.spider_auto_play_sv == id) {
            AppConstants.PlaybackSettings.autoPlayEnabled = isChecked;
            Preferences.putBoolean(AppConstants.PlaybackSettings.autoPlayKey, AppConstants.PlaybackSettings.autoPlayEnabled);
            showEnableToast(AppConstants.PlaybackSettings.autoPlayEnabled);
        }
    }

    @Override
    public void onPositiveClick(EasyDialog dialog, Object key, Object value, int positiveId) {
        if ("delete_cache".equals(key)) {
            if (0 == positiveId) {
                // The progress dialog stays up until the type 3 result reaches onTask, which
                // dismisses it; cancel does nothing here.
                showProgressDialog("正在清除缓存文件...", true, null);
                sendTask(AppConstants.ActionKeys.TaskKeys.fileOperatorTask, 17, 1, 3, AppConstants.DirPaths.cacheDir, false);
            }
        }
        super.onPositiveClick(dialog, key, value, positiveId);
    }
}
