/*
 * Shows one chapter row with a round download progress control and keeps that control in step with
 * the download state. bind registers the holder on the Chapter and colors the title when the
 * chapter is playing. It then looks up the chapter's download entry in ChapterDownloadManager by
 * detail url and routes either to updateDownloadState or straight to updateStatus. updateStatus
 * maps a status and a DownloadTask sub-state to either a progress ring or a text label, and
 * updateProgress lets other code move the ring between binds. Taps on the download area are
 * forwarded to the item click listener, with the progress bar as the view.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.net.DownloadTask;
import com.melsabex.view.widget.progress.RoundProgressBar;
import com.mfday.but.persist.hearfun.R;

/**
 * 下载
 */
public class ChapterDownloadViewHolder extends BaseViewHolder implements View.OnClickListener {

    TextView titleTv;

    RoundProgressBar progressBar;

    /**
     * A suspended item shows 继续: over the task's progress while the status is still downloading,
     * or as plain text otherwise. A running item passes the task's sub-state and getProgress(100)
     * to updateStatus, or -1 for both when it has no task.
     */
    private void updateDownloadState(ChapterDownloadListViewItem item) {
        // 暂停了，我们需要将查看当前的状态在后台是否是正常下载中
        if (item.isSuspend()) {
            // In this branch the task is used without a null check, so a suspended item in
            // downloading status must carry a DownloadTask.
            if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == item.getStatus()) {
                DownloadTask task = item.getDownloadTask();
                progressBar.setStatusText("继续");
                progressBar.setProgress(task.getProgress(100));
                progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
            } else {
                progressBar.setShowText("继续");
                progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
            }
        } else {
            DownloadTask task = item.getDownloadTask();
            int subStatus = task == null ? -1 : task.getSubStatus();
            // With no task, both values are -1, and a sub-status of -1 matches no case in the
            // downloading branch of updateStatus, so the bar keeps its current look.
            int progress = task == null ? -1 : task.getProgress(100);
            updateStatus(item.getStatus(), subStatus, progress);
        }
    }

    @Override
    protected View createItemView() {
        return null;
    }

    /**
     * The null check lets progress arrive before initView has run.
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Statuses are checked in the order ready, error in ready, downloading, downloaded. Any other
     * value, such as the -1 that bind passes for a chapter with no usable download, shows the 下载
     * label. Text states use setShowText with STATUS_TEXT, and ring states use setProgress and
     * setStatusText with STATUS_PROGRESS.
     */
    public void updateStatus(int status, int subStatus, int progress) {
        if (ChapterDownloadListViewItem.STATUS_READY == status) {
            // Ready shows an empty ring at 0 with no status text.
            progressBar.setProgress(0);
            progressBar.setStatusText(null);
            progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
        } else if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == status) {
            progressBar.setShowText("重试");
            progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
        } else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == status) {
            // Started and running show the live progress as a ring; failed shows 重试, done shows
            // 已下载, and paused keeps the ring at its progress with 继续. Any other sub-state leaves
            // the bar as it was.
            if (DownloadTask.STATE_STARTED == subStatus
                    || DownloadTask.STATE_RUNNING == subStatus) {
                progressBar.setProgress(progress);
                progressBar.setStatusText(null);
                progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
            } else if (DownloadTask.STATE_FAILED == subStatus) {
                progressBar.setShowText("重试");
                progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
            } else if (DownloadTask.STATE_DONE == subStatus) {
                progressBar.setShowText("已下载");
                progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
            } else if (DownloadTask.STATE_PAUSED == subStatus) {
                progressBar.setStatusText("继续");
                progressBar.setProgress(progress);
                progressBar.setStatus(RoundProgressBar.STATUS_PROGRESS);
            }
        } else if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == status) {
            progressBar.setShowText("已下载");
            progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
        } else {
            progressBar.setShowText("下载");
            progressBar.setStatus(RoundProgressBar.STATUS_TEXT);
        }
    }

    @Override
    protected void initView(View itemView) {
        titleTv = (TextView) itemView.findViewById(R.id.chapter_title_tv);
        progressBar = (RoundProgressBar) itemView.findViewById(R.id.download_pb);
        // Only the download_layout area is wired to this holder, and onClick checks that id before
        // forwarding.
        itemView.findViewById(R.id.download_layout).setOnClickListener(this);
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Chapter) {
            Chapter chapter = (Chapter) data;
            // The chapter keeps a reference to the holder now showing it, so code holding the
            // chapter can call updateProgress or updateStatus on this row.
            chapter.setViewHolder(this);
            String title;
            // A playing chapter gets the 【正在播放】 suffix and the main color; setting black in the
            // other branch resets a row recycled from a playing chapter.
            if (chapter.isCurPlaying()) {
                title = chapter.getName() + "【正在播放】";
                titleTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.main_color));
            } else {
                title = chapter.getName();
                titleTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black));
            }
            titleTv.setText(title);
            ChapterDownloadListViewItem item = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());
            if (item != null) {
                // 需要通过判断本地是否有文件来确定状态
                if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == item.getStatus() && !item.isLocalFileExists()) {
                    // A downloaded entry whose file is gone is shown as not downloaded, since -1
                    // falls through to the 下载 label.
                    updateStatus(-1, -1, -1);
                } else {
                    updateDownloadState(item);
                }
            } else {
                // No entry in the manager also gives the plain 下载 label.
                updateStatus(-1, -1, -1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_chapter_listview;
    }

    @Override
    public void onClick(View v) {
        if (R.id.download_layout == v.getId()) {
            if (getOnItemClickListener() != null) {
                // The progress bar is passed as the clicked view, together with the bound item and
                // its position, so the listener gets the download control itself.
                getOnItemClickListener().onItemClick(progressBar, item, position);
            }
        }
    }
}
