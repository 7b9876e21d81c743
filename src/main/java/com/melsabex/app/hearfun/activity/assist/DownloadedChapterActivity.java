/*
 * Shows the chapters of one downloaded book, which it fetches from ChapterDownloadManager using
 * the book index that start puts in the Bundle. Tapping a chapter plays it. Downloads can be
 * deleted one at a time with the slide-to-delete row, or several at once in edit mode. Each delete
 * request first records what to remove (pendingDeleteUrl or selectedChapters) and opens a dialog;
 * onPositiveClick then acts on that record according to the dialog tag. The playing highlight
 * follows playingIndex, which is set from the cached play record at startup and from play task
 * messages after that.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.player.PlayRecord;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.helper.anim.ViewAnimator;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.ChapterDownloadedViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.ItemListeners;
import com.melsabex.assistant.dadapter.core.ViewHolderProvider;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadedChapterActivity extends CommonTitleActivity implements ItemListeners.OnItemDeleteListener {

	private EmptyView emptyView;
	private SlideListView listView;
	private ViewGroup bannerContainer;
	private ListAdapter2 adapter;
	private List<Chapter> chapters;
	private Book book;
	private Button deleteButton;
	private Set<Chapter> selectedChapters;
	private boolean deleteButtonShown;
	/**
	 * Detail URL of the chapter whose single-delete dialog is open, kept until onPositiveClick
	 * reads the answer.
	 */
	private String pendingDeleteUrl;

	/**
	 * Holds a chapter's own index as returned by getIndex, not a list position, and -1 means
	 * nothing is playing; findPositionByIndex turns it into a position.
	 */
	private int playingIndex = -1;

	/**
	 * Clears curPlaying on the old chapter's row, sets it on the new one and scrolls there; an
	 * unchanged index does nothing at all, not even a refresh.
	 */
	private void setPlayingIndex(int index) {
		// check index weather changed
		if (index != playingIndex) {
			// clear old playing status
			int slidePos = findPositionByIndex(playingIndex);
			// The list is not changed between the two lookups, so one size serves both bounds
			// checks; a -1 position from a missing chapter fails them and is skipped.
			int count = chapters.size();
			if (slidePos >= 0 && slidePos < count) {
				chapters.get(slidePos).setCurPlaying(false);
			}
			// set new playing status
			slidePos = findPositionByIndex(index);
			if (slidePos >= 0 && slidePos < count) {
				chapters.get(slidePos).setCurPlaying(true);
				listView.setSelection(slidePos);
			}
			// Stored even when no row matches, so a chapter that is later found by this index
			// still counts as playing.
			playingIndex = index;
			refreshList();
		}
	}

	private void selectChapter(Chapter chapter) {
		// The set is a HashSet, so adding a chapter already present (as judged by equals) leaves
		// the count and the delete button label unchanged.
		selectedChapters.add(chapter);
		updateDeleteButton();
	}

	private void deselectChapter(Chapter chapter) {
		selectedChapters.remove(chapter);
		updateDeleteButton();
	}

	/**
	 * Removes only the first chapter whose detail URL matches; url must not be null because equals
	 * is called on it.
	 */
	private void removeChapterByUrl(String url) {
		Iterator<Chapter> iterator = chapters.iterator();
		Chapter chapter;
		while (iterator.hasNext()) {
			chapter = iterator.next();
			if (chapter != null && url.equals(chapter.getDetailUrl())) {
				// need remove
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Linear search that returns the first matching position, or -1 when no chapter has this
	 * index, as with the -1 of playingIndex.
	 */
	private int findPositionByIndex(int index) {
		int pos = -1;
		for (int i = 0; i < chapters.size(); i++) {
			if (index == chapters.get(i).getIndex()) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * The activity mode reuses the Chapter state constants, so rows and screen share one
	 * vocabulary.
	 */
	private int mode = Chapter.STATE_NORMAL;

	/**
	 * Entering edit mode marks every row except the playing one as STATE_EDIT and unselected, so
	 * select-all, which only picks STATE_EDIT rows, never picks the playing chapter; swipe delete
	 * is turned off while rows are checkable. Leaving resets every row to normal. Both branches
	 * clear the selection before updateDeleteButton so the button hides.
	 */
	private void toggleEditMode() {
		if (Chapter.STATE_NORMAL == mode) {
			for (Chapter item : chapters) {
				if (item.isCurPlaying()) {
					// curPlaying item should not be selected
					continue;
				}
				item.setState(Chapter.STATE_EDIT);
				item.setIsSelected(false);
			}
			listView.setSlideDelEnable(false);
			listView.closeSlide();
			mode = Chapter.STATE_EDIT;
			selectedChapters.clear();
			updateDeleteButton();
			setLeftButton("全选", View.VISIBLE);
			setRightButton("取消", View.VISIBLE);
		} else {
			for (Chapter item : chapters) {
				item.setState(Chapter.STATE_NORMAL);
			}
			listView.setSlideDelEnable(true);
			mode = Chapter.STATE_NORMAL;
			selectedChapters.clear();
			updateDeleteButton();
			setRightButton("编辑", View.VISIBLE);
			setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		}
		this.refreshList();
	}

	/**
	 * Only turns the empty view on when the list is empty; in every case the adapter is told to
	 * redraw from the current chapter flags.
	 */
	private void refreshList() {
		if ((chapters == null || chapters.size() == 0) && emptyView != null) {
			emptyView.showEmpty();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * deleteButtonShown makes the slide-in or slide-out animation run only when the selection goes
	 * from empty to non-empty or back, while the count in the label is refreshed on every call,
	 * e.g. three selected chapters give a count of 3.
	 */
	private void updateDeleteButton() {
		if (selectedChapters.size() > 0 && !deleteButtonShown) {
			deleteButtonShown = true;
			deleteButton.setVisibility(View.VISIBLE);
			ViewAnimator.getInstance().playAnimationRes(deleteButton,
					R.anim.translate_in_from_bottom);
		} else if (selectedChapters.size() <= 0 && deleteButtonShown) {
			deleteButtonShown = false;
			deleteButton.setVisibility(View.GONE);
			ViewAnimator.getInstance().playAnimationRes(deleteButton,
					R.anim.translate_out_from_bottom);
		}
		deleteButton.setText("删除（" + selectedChapters.size() + "）");
	}

	private void initList() {
		this.listView.setDividerHeight(0);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as the index into chapters.
				Chapter chapter = chapters.get(position);
				if (Chapter.STATE_NORMAL == mode) {
					PlayEntity entity = PlayEntity.createPlayEntity(chapter);
					entity.setCurBookDetailUri(book.getDetailUrl());
					entity.setCurBookName(book.getName());
					PlayCommands.play(entity);
				} else if (Chapter.STATE_EDIT == mode) {
					// Toggles the row's checkbox view directly and then flips the model flag, so
					// the checkbox and isSelected stay in step without a full list refresh.
					ViewHolderProvider holder = (ViewHolderProvider) view
							.getTag();
					((ChapterDownloadedViewHolder) holder.getViewHolder()).selectBox
							.toggle();
					chapter.setIsSelected(!chapter.isSelected());
					if (chapter.isSelected()) {
						selectChapter(chapter);
					} else {
						deselectChapter(chapter);
					}
				}
			}

		});
		chapters = this.book.getChapterList();
		// Clears playing and edit flags that may be left on these chapter objects from an earlier
		// screen; setPlayingIndex restores the highlight afterwards.
		for (Chapter item : chapters) {
			item.setCurPlaying(false);
			item.setState(Chapter.STATE_NORMAL);
		}
		// One view type, 0, mapped to the downloaded-chapter holder.
		SparseArray poolMap = new SparseArray();
		poolMap.put(0, ChapterDownloadedViewHolder.class);
		this.adapter = new RemovableAdapter(MyApplication.getInstance(),
				chapters, poolMap, this);
		listView.setAdapter(this.adapter);
		listView.setOnScrollListener(this.getScrollListener(this.getClass()
				.getName(), this.adapter));
		emptyView = new EmptyView(this);
		emptyView.showEmpty();
		emptyView.attachTo(listView);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.layout_common_single_listview;
	}

	public static void start(boolean finishOldTop, int bookIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(AppConstants.IntentKeys.extraData, bookIndex);
		ActivityStack.getInstance().launch(DownloadedChapterActivity.class,
				finishOldTop, bundle);
	}

	@Override
	public void initData(Bundle bundle) {
		// 标题栏
		setTitleText("已下载章节");
		setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		setRightButton("编辑", View.VISIBLE);
		listView = findView(listView,
				R.id.single_lv);
		bannerContainer = findView(bannerContainer, R.id.bannerContainer);
		int bookIndex = getIntent().getIntExtra(AppConstants.IntentKeys.extraData,
				0);
		// A book that cannot be found shows a toast and finishes at once; the return keeps the
		// rest of setup from touching a null book.
		this.book = ChapterDownloadManager.getInstance().getBook(bookIndex);
		if (this.book == null) {
			ToastUtil.showToast("书籍文件出错，请删除后重新下载！");
			this.finish();
			return;
		}
		// Created before initList and before the delete button listener, both of which rely on it.
		selectedChapters = new HashSet<Chapter>();
		deleteButton = findView(deleteButton, R.id.delete_btn);
		deleteButton.setOnClickListener(this);
		initList();
		// init playing index
		PlayRecord record = DataCache.getInstance().get(
				"cur_play_info", null, false);
		// Restores the highlight only when the cached record's label equals this book's detail
		// URL.
		if (record != null && book.getDetailUrl().equals(record.label)) {
			setPlayingIndex(record.index);
		}
		showBanner(bannerContainer);
	}

	@Override
	public void onTask(Task task) {
		// A play message for this book with code 200 moves the highlight to the task's index, and
		// a client message for this book with code 211 refreshes the rows; every task still
		// reaches super.
		if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
			if (200 == task.getCode()) {
				String label = task.getLabel();
				if (StringUtils2.isNotEmpty(label) && label.equals(book.getDetailUrl())) {
					setPlayingIndex(task.getIndex());
				}
			}
		} else if (AppConstants.ActionKeys.TaskKeys.clientMessageTask.equals(task.getTaskKey())) {
			if (211 == task.getCode()) {
				String label = task.getLabel();
				if (StringUtils2.isNotEmpty(label) && label.equals(book.getDetailUrl())) {
					refreshList();
				}
			}
		}
		super.onTask(task);
	}

	@Override
	public void onPositiveClick(EasyDialog dialog, Object tag, Object data,
			int realPosition) {
		super.onPositiveClick(dialog, tag, data, realPosition);
		if ("delete_single_chapter_confirm".equals(tag)) {
			// realPosition 0 is the first dialog button, the yes button.
			if (realPosition == 0) {
				// need delete this chapter
				if (ChapterDownloadManager.getInstance().removeByUrl(
						this.pendingDeleteUrl)) {
					// remove downloaded chapter success
					if (this.book.getChapterList().size() <= 1) {
						// if no chapters left,will remove this Book
						ChapterDownloadManager.getInstance()
								.removeBook(this.book);
						postTask(AppConstants.ActionKeys.TaskKeys.clientMessageTask, 17,
								1, 210,
								new Object[0]);
					}
					listView.slideOutCurrent(true, true);
				} else {
					// A failed removal or a cancel only closes the open slide, so the row stays.
					listView.closeSlide();
				}
			} else {
				listView.closeSlide();
			}
		} else if ("delete_group_chapter_confirm".equals(tag)) {
			if (realPosition == 0) {
				// need delete this chapter
				for (Chapter chapter : selectedChapters) {
					if (ChapterDownloadManager.getInstance().removeByUrl(
							chapter.getDetailUrl())) {
						// remove downloaded chapter success
						removeChapterByUrl(chapter.getDetailUrl());
					}
				}
				this.refreshList();
				if (this.book.getChapterList().size() == 0) {
					// if no chapters left,will remove this Book
					ChapterDownloadManager.getInstance().removeBook(this.book);
					postTask(AppConstants.ActionKeys.TaskKeys.clientMessageTask, 17, 1,
							210,
							new Object[0]);
				}
				this.toggleEditMode();
			}
		}
	}

	@Override
	public boolean onItemDeleteRequested(View v, AdapterItem data, int position) {
		boolean flag = false;
		// Only a view with id -1 counts as the slide delete button; for any other view the method
		// returns false.
		if (-1 == v.getId()) {
			flag = true;
			// delete button clicked
			final int playingPos = this.findPositionByIndex(playingIndex);
			// playingPos is -1 when nothing is playing, so no row matches and every row can be
			// deleted.
			if (position == playingPos) {
				ToastUtil.showToast("正在播放章节不能删除哦~");
				listView.closeSlide();
				
			} else {
				// confirm
				if (data != null) {
					// need confirm
					final Chapter chapter = (Chapter) data;
					// Kept in a field because the dialog answers later in onPositiveClick.
					this.pendingDeleteUrl = chapter.getDetailUrl();
					String dialogContent = String.format(
							getString(R.string.common_alert_dialog_content_chapter_delete_warning_text),
							chapter.getName());
					showDialog(
							getString(R.string.common_alert_dialog_title),
							dialogContent,
							new String[] {
									getString(R.string.common_alert_dialog_yes_tip),
									getString(R.string.common_alert_dialog_cancel_tip) },
							"delete_single_chapter_confirm");
				}
			}
		}
		return flag;
	}

	@Override
	public void onLeftClick() {
		// The left button means back in normal mode and select-all in edit mode, which matches the
		// labels toggleEditMode sets.
		if (mode == Chapter.STATE_NORMAL) {
			this.finish();
		} else if (mode == Chapter.STATE_EDIT) {
			// select all
			for (Chapter item : chapters) {
				if (item.getState() == Chapter.STATE_EDIT) {
					item.setIsSelected(true);
					selectChapter(item);
				}
			}
			this.refreshList();
		}
	}

	@Override
	public void onRightClick() {
		this.toggleEditMode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Opens the group delete dialog; the selection is read only when the user confirms.
		if (R.id.delete_btn == v.getId()) {
			// group chapters delete request
			showDialog(
					getString(R.string.common_alert_dialog_title),
					"您确定要删除选中的章节？",
					new String[] {
							getString(R.string.common_alert_dialog_yes_tip),
							getString(R.string.common_alert_dialog_cancel_tip) },
					"delete_group_chapter_confirm");
		}
	}
}
