/*
 * Shows one chapter download row and turns taps on its single control button into calls on
 * ChapterDownloadManager. The row has a cover, a "book|chapter" title, byte counts, a percentage
 * and a progress bar. bind draws the task's current progress and then calls updateSuspendedItem,
 * which repaints the row from the item's suspend flag and status, using updateDownloadState for
 * items that are not suspended. showProgress repaints only the numbers. onClick reads the same
 * status and task state to choose start, pause or cancel, so the button label and the action taken
 * on tap follow the same cases.
 */
package com.melsabex.app.hearfun.viewholder;

import static com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem.STATUS_DOWNLOADED;
import static com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem.STATUS_DOWNLOADING;
import static com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem.STATUS_ERROR_IN_READY;
import static com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem.STATUS_READY;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.config.AppConstants.ActionKeys;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.net.DownloadTask;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.util.CommonUtils;

public class DownloadingViewHolder extends BaseViewHolder implements OnClickListener {
	BookView bookView;
	TextView titleView;
	TextView fileSizeView;
	TextView percentView;
	ProgressBar progressBar;
	Button controlButton;

	@Override
	protected View createItemView() {
		return null;
	}

	public void showProgress(int curProgress, int maxProgress) {
		// Percent is computed in long so multiplying by 100 cannot overflow: 30,000,000 bytes
		// times 100 exceeds int range, while 512,000 of 2,048,000 gives 25. A zero total shows 0%
		// instead of dividing by zero.
		int progress = maxProgress == 0 ? 0 : (int) ((long) curProgress * 100 / maxProgress);
		String fileSize = CommonUtils.formatFileSize(curProgress) + "/" + CommonUtils.formatFileSize(maxProgress);
		progressBar.setProgress(progress);
		fileSizeView.setText(fileSize);
		percentView.setText(progress + "%");
	}

	/**
	 * update view
	 */
	public void updateDownloadState(int status, int taskStatus, int curProgress, int maxProgress) {
		int progress = (maxProgress == 0 ? 0 : (int) ((long) curProgress * 100 / maxProgress));
		String fileSize = CommonUtils.formatFileSize(curProgress) + "/" + CommonUtils.formatFileSize(maxProgress);
		// The button is disabled only while the download address is being fetched (STATUS_READY);
		// every other state leaves it tappable.
		controlButton.setEnabled(STATUS_READY != status);
		if (STATUS_READY == status) {
			progressBar.setProgress(0);
			fileSizeView.setText("正在获取下载地址");
			percentView.setText("0%");
		} else if (STATUS_ERROR_IN_READY == status) {
			progressBar.setProgress(0);
			fileSizeView.setText("获取下载地址失败");
			percentView.setText("0%");
			controlButton.setText("重试");
		} else {
			// Within downloading, the task's own state picks the label: started or running shows
			// 暂停 (pause), failed 重试 (retry), done 已完成, paused 继续 (continue). Any other task state,
			// such as -1 for no task, leaves the row untouched.
			if (STATUS_DOWNLOADING == status) {
				if (DownloadTask.STATE_STARTED == taskStatus || DownloadTask.STATE_RUNNING == taskStatus) {
					progressBar.setProgress(progress);
					fileSizeView.setText(fileSize);
					percentView.setText(progress + "%");
					controlButton.setText("暂停");
				} else if (DownloadTask.STATE_FAILED == taskStatus) {
					progressBar.setProgress(progress);
					fileSizeView.setText(fileSize);
					percentView.setText(progress + "%");
					controlButton.setText("重试");
				} else if (DownloadTask.STATE_DONE == taskStatus) {
					progressBar.setProgress(progress);
					fileSizeView.setText(fileSize);
					percentView.setText(progress + "%");
					controlButton.setText("已完成");

				} else if (DownloadTask.STATE_PAUSED == taskStatus) {
					progressBar.setProgress(progress);
					fileSizeView.setText(fileSize);
					percentView.setText(progress + "%");
					controlButton.setText("继续");
				}
			} else if (STATUS_DOWNLOADED == status) {
				// For a finished chapter only this action is fired, with fixed arguments; the
				// views keep whatever bind drew.
				ActionManager.getInstance().runAction(
						ActionKeys.TaskKeys.clientMessageTask,
						null,
						17,
						1,
						212);
			} else {
				// Any other status, including 0, is shown as not started with a 下载 button, which
				// onClick maps back to startDownload.
				progressBar.setProgress(0);
				fileSizeView.setText("未启动下载");
				percentView.setText("0%");
				controlButton.setText("下载");
			}
		}
	}

	/**
	 * Chooses how to repaint the row. A suspended item always shows 继续, with real byte counts only
	 * when its status is downloading and blank texts otherwise. A non-suspended item defers to
	 * updateDownloadState with the task's state and sizes.
	 */
	private void updateSuspendedItem(ChapterDownloadListViewItem item) {
		int dlStatus = item.getStatus();
		int progress = 0;
		if (item.isSuspend()) {
			String fileSize;
			// 状态是下载中的暂停状态
			if (STATUS_DOWNLOADING == item.getStatus()) {
				int curProgress = 0;
				int maxProgress = 0;
				DownloadTask task = item.getDownloadTask();
				// Without a task both sizes stay 0, so the row reads 0% rather than failing.
				if (task != null) {
					curProgress = (int) task.getCurrentSize();
					maxProgress = (int) task.getTotalSize();
				}
				progress = (maxProgress == 0 ? 0 : (int) ((long) curProgress * 100 / maxProgress));
				fileSize = CommonUtils.formatFileSize(curProgress) + "/" + CommonUtils.formatFileSize(maxProgress);
				progressBar.setProgress(progress);
				fileSizeView.setText(fileSize);
				percentView.setText(progress + "%");
				controlButton.setText("继续");
			} else {
				progressBar.setProgress(0);
				fileSizeView.setText("");
				percentView.setText("");
				controlButton.setText("继续");
			}
		} else {
			DownloadTask task = item.getDownloadTask();
			// With no task, -1 matches none of the status codes, so a downloading row keeps what
			// bind drew.
			int taskStatus = -1;
			int curProgress = 0;
			int maxProgress = 0;
			if (task != null) {
				taskStatus = task.getStatus();
				curProgress = (int) task.getCurrentSize();
				maxProgress = (int) task.getTotalSize();
			}
			updateDownloadState(dlStatus, taskStatus, curProgress, maxProgress);
		}
	}

	@Override
	protected void initView(View root) {
		bookView = (BookView) itemView.findViewById(R.id.book_img_bv);
		titleView = (TextView) itemView.findViewById(R.id.book_title_tv);
		fileSizeView = (TextView) itemView.findViewById(R.id.download_file_size_tv);
		percentView = (TextView) itemView.findViewById(R.id.download_percent_tv);
		progressBar = (ProgressBar) itemView.findViewById(R.id.download_pb);
		controlButton = (Button) itemView.findViewById(R.id.control_btn);
		controlButton.setOnClickListener(this);
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... args) {
		super.bind(data, position, count);
		if (data != null && data instanceof ChapterDownloadListViewItem) {
			ChapterDownloadListViewItem item = (ChapterDownloadListViewItem) data;
			// Stores this holder on the item, tying the item to the row that currently shows it.
			item.setViewHolder(this);
			DownloadTask task = item.getDownloadTask();
			titleView.setText(item.getBookName() + "|" + item.getChapter().getName());
			// These values are a first pass; updateSuspendedItem below may overwrite them, for
			// example resetting progress to 0 while the address is still being fetched.
			if (task != null) {
				int progress = task.getProgress(100);
				progressBar.setProgress(progress);
				percentView.setText(progress + "%");
				fileSizeView.setText(CommonUtils.formatFileSize(task.getCurrentSize()) + "/"
						+ CommonUtils.formatFileSize(task.getTotalSize()));
			}
			bookView.loadImage(
					getTag() == null ? null : getTag().toString(),
					null,
					item.getBookUrl(),
					false);
			// Runs last so the status-specific texts and button label replace the generic progress
			// set above.
			updateSuspendedItem(item);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_downloading_listview;
	}

	@Override
	public void onClick(View v) {
		if (controlButton == v) {
			if (null == item) {
				return;
			}
			// The cast requires item to be a ChapterDownloadListViewItem.
			ChapterDownloadListViewItem item = (ChapterDownloadListViewItem) this.item;
			// A suspended item is resumed whatever its status, matching the 继续 label
			// updateSuspendedItem shows for it.
			if (item.isSuspend()) {
				item.setSuspend(false);
				ChapterDownloadManager.getInstance().startDownload(item);
			} else {
				// 状态为就绪失败; status 0 is not started yet, where the button reads 下载
				if (STATUS_ERROR_IN_READY == item.getStatus() || 0 == item.getStatus()) {
					ChapterDownloadManager.getInstance().startDownload(item);
				}
				// 状态为在下载中
				else if (STATUS_DOWNLOADING == item.getStatus()) {
					DownloadTask task = item.getDownloadTask();
					// Mirrors the labels of updateDownloadState: tapping 暂停 pauses, 继续 restarts,
					// and 重试 on a failed task cancels it. A done task does nothing here.
					if (DownloadTask.STATE_STARTED == task.getStatus()
							|| DownloadTask.STATE_RUNNING == task.getStatus()) {
						ChapterDownloadManager.getInstance().pauseDownload(item);
					} else if (DownloadTask.STATE_PAUSED == task.getStatus()) {
						ChapterDownloadManager.getInstance().startDownload(item);
					} else if (DownloadTask.STATE_FAILED == task.getStatus()) {
						ChapterDownloadManager.getInstance().cancelDownload(item);
					}
				}
			}
		}
	}
}
