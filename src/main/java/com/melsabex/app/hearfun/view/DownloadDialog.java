/*
 * Runs one download through DownloadManager2 while a dialog that cannot be cancelled shows its
 * percentage and byte counts, and lets the user retry after a failure by tapping the message text.
 * download saves the url, shows the dialog if it is not already up, and queues a task whose id
 * cancel later uses. Progress, completion and failure arrive through the DecryptCallback methods.
 * canRetry links onDecryptFailed to onClick, and a retry reuses the saved url and savePath. Both
 * completion and the cancel button end in dismissDialog.
 */
package com.melsabex.app.hearfun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.net.DecryptCallback;
import com.melsabex.assistant.net.DownloadManager2;
import com.mfday.but.persist.hearfun.R;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.CommonUtils;
import org.ixrotor.util.ScreenUtils;

/**
 * Shows download progress in a dialog and reports the outcome to one listener. The constructor
 * registers this object with the download manager, so it gets callbacks until it is dismissed.
 */
public class DownloadDialog implements View.OnClickListener, DecryptCallback, EasyDialog.DialogCallback {
    public interface DownloadListener {
        void onComplete();
        void onCancel();
    }

    private View contentView;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView messageView;

    private EasyDialog dialog;

    private DownloadListener listener;

    /**
     * Id returned by the latest addTask call, from either download or retryDownload; cancel passes
     * it to cancelTask, and it stays 0 before any task is queued.
     */
    private int taskId;

    private String url;

    private String savePath;

    /**
     * Set only by onDecryptFailed and cleared each time a task is queued, so one failure allows
     * exactly one retry tap.
     */
    private boolean canRetry = false;

    /**
     * The views are inflated before registerCallback runs, because progress and error callbacks
     * write to them.
     */
    public DownloadDialog(final String savePath) {
        initView();
        this.savePath = savePath;
        DownloadManager2.getInstance(MyApplication.getInstance()).registerCallback(this);
    }

    private void initView() {
        contentView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.download_dialog_layout, null);
        progressText = (TextView) contentView.findViewById(R.id.progress_text);
        messageView = (TextView) contentView.findViewById(R.id.message);
        messageView.setOnClickListener(this);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Done or cancelled, it hears no later download of the same type.
        DownloadManager2.getInstance(MyApplication.getInstance()).unregisterCallback(this);
    }

    private void retryDownload() {
        canRetry = false;
        // A failure does not dismiss the dialog, so the retry runs with the same dialog still
        // showing and the url saved by download.
        taskId = DownloadManager2.getInstance(MyApplication.getInstance()).addTask(url, savePath, getType());
    }

    public void cancel() {
        DownloadManager2.getInstance(MyApplication.getInstance()).cancelTask(taskId);
        dismissDialog();
    }

    @Override
    public void onDecryptProgress(int taskId, int total, int loaded, Object extra) {
        // The division is done in float so that, for example, 512 of 2048 bytes gives 0.25 * 100 =
        // 25 rather than 0; with total 0, the cast yields Integer.MAX_VALUE, or 0 if loaded is
        // also 0.
        int percent = (int) ((float) loaded / total * 100);
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
        messageView.setText(CommonUtils.formatFileSize(loaded) + "/" + CommonUtils.formatFileSize(total));
    }

    @Override
    public void onDecryptStart(int taskId, Object extra) {
    }

    @Override
    public void onDecryptDone(int taskId, Object data, Object extra) {
        dismissDialog();
        if (listener == null) return;
        listener.onComplete();
    }

    @Override
    public void onDecryptFailed(int taskId, int code, String msg, Object extra) {
        canRetry = true;
        // Leaves the dialog open and turns the message into a tappable "download failed, tap to
        // retry" prompt.
        messageView.setText("下载失败，点击重试");
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String url) {
        this.url = url;
        // When the dialog is already showing, only a new task is queued and taskId is overwritten,
        // so cancel reaches only the most recent task.
        if (dialog == null || !dialog.isShowing()) {
            // The dialog has a single button, the cancel label at index 0, and reports clicks to
            // this object.
            dialog = DialogFactory.createCustomViewDialog(ActivityStack.getInstance().top(), 0, 0, "下载",
                    contentView, new String[]{MyApplication.getInstance().getString(R.string.common_alert_dialog_cancel_tip)}, this, null);
            // The back key cannot close the dialog, so it closes only through the button or
            // completion, and both paths unregister the callback.
            dialog.setCancelable(false);
            // Width is the screen width minus 100 pixels; height follows the content.
            dialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
        canRetry = false;
        taskId = DownloadManager2.getInstance(MyApplication.getInstance()).addTask(url, savePath, getType());
    }

    @Override
    public void onPositiveClick(EasyDialog dialog, Object data, Object extra, int which) {
        // Index 0 is the only button, the cancel label; the task is cancelled and the callback
        // removed before the listener hears of it.
        if (which == 0) {
            cancel();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onNegativeClick(EasyDialog dialog, Object data, Object extra, int which) {

    }

    @Override
    public int getType() {
        // The same code is passed to addTask in both download and retryDownload.
        return  AppConstants.Codes.SubCodes.apkDownload;
    }

    @Override
    public void onClick(View v) {
        // canRetry is true only after onDecryptFailed, so taps during a running download do nothing.
        if (messageView == v && canRetry) {
            // The "fetching" text stays until the first progress callback replaces it with byte
            // counts.
            messageView.setText("正在获取...");
            retryDownload();
        }
    }
}
