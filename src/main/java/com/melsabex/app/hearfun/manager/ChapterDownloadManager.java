/*
 * Keeps the chapter downloads: a list of all items, the subset still unfinished, and finished
 * chapters grouped into Book objects. It is a lazily created singleton; construction reloads saved
 * items from the chapter_download.getAll service call and registers itself as DecryptCallback with
 * DownloadManager2. A download goes addDownload to startDownload; a chapter with no online play
 * URL first gets a spider action (106), and once updateOnlinePlayUrl stores the URL,
 * handleOnlinePlayUrl calls startDownload again. DownloadManager2 then reports through the
 * onDecrypt callbacks, which update and persist item status and notify listeners; onDecryptDone
 * moves the chapter into books.
 */
package com.melsabex.app.hearfun.manager;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.net.DecryptCallback;
import com.melsabex.assistant.net.DecryptTask;
import com.melsabex.assistant.net.DownloadManager2;
import com.melsabex.assistant.net.DownloadTask;
import com.melsabex.assistant.sqlmap.ServiceException;
import org.ixrotor.util.Md5Utils;
import org.ixrotor.util.StorageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChapterDownloadManager implements DecryptCallback {
	
	/**
	 * onStatusChanged receives decrypt progress; onItemUpdated receives every setStatus call,
	 * before the stored status changes.
	 */
	public interface DownloadListener {
		void onStatusChanged(ChapterDownloadListViewItem file, int status, int second);
        void onItemUpdated(ChapterDownloadListViewItem file, int status, int second);
	}

	/**
	 * A copy-on-write set lets a listener add or remove listeners while the loops in setStatus and
	 * notifyListeners run; adding the same listener twice keeps one entry.
	 */
	private Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();
	private static ChapterDownloadManager instance;
	private List<Book> books = new ArrayList<>();
	/**
	 * items holds every known item and downloadingItems the unfinished ones; getDownloadingItems
	 * and getBooks hand out these live lists, not copies.
	 */
	private List<ChapterDownloadListViewItem> downloadingItems = new ArrayList<>(), items = new ArrayList<>();

	// Restores the persisted download items; unfinished ones are put back as suspended
	private ChapterDownloadManager() {
		// A ServiceException is caught below, keeping whatever was loaded before it, and the
		// callback is still registered afterwards.
		try {
			List<Map> list = (List<Map>)ServiceHolder.getService().call("chapter_download.getAll");
			if (list != null) {
				for (Map map : list) {
					if (map != null) {
						String json = (String)map.get(ChapterDownloadListViewItem.DATA);
						ChapterDownloadListViewItem item = GsonHolder.getInstance().fromJsonClass(json, ChapterDownloadListViewItem.class);
					    // Rows whose JSON yields no item, or whose local file is gone, are
					    // skipped.
					    if (item != null && item.isLocalFileExists()) {
					    	if (ChapterDownloadListViewItem.STATUS_DOWNLOADED == item.getStatus()) {
					    		addToBooks(item, false);
					    	} else {
					    		// Unfinished items come back suspended, each with a task carrying
					    		// the item's id, so pause and delete have a task to pass to
					    		// DownloadManager2.
					    		item.setSuspend(true);
					    		DownloadTask task = new DownloadTask();
					    		task.setId(item.getId());
					    		task.onFinish();
					    		item.setDownloadTask(task);
					    		// add(0, ...) puts each restored item in front, so both lists end
					    		// up in reverse order of the stored rows.
					    		downloadingItems.add(0, item);
                            }
					    	items.add(0, item);
					    }
					}
				}
			}
		} catch (ServiceException e) {
			if (Logger.enabled) {
				e.printStackTrace();
			}
		}
		DownloadManager2.getManager(MyApplication.getInstance()).registerCallback(this);
	}

	public static ChapterDownloadManager getInstance() {
		if (instance == null) {
			instance = new ChapterDownloadManager();
		}
		return instance;
	}
	
	/**
	 * Listeners hear every call, even when the status is unchanged; persist() runs only when the
	 * status changes, e.g. READY to DOWNLOADING persists, while repeated DOWNLOADING calls with
	 * new task states do not.
	 */
	private void setStatus(ChapterDownloadListViewItem item, int status, int second) {
		if (item != null) {
			for (DownloadListener listener : listeners) {
				listener.onItemUpdated(item, status, second);
			}
			if (item.getStatus() != status) {
				item.setStatus(status);
				item.persist();
			}
		}
	}
	
	/**
	 * indexOf matches a probe book built from URL and name through Book.equals; a match gets the
	 * chapter appended, otherwise the probe becomes a new book. The client message runs only in
	 * that second case, so only a book's first finished chapter triggers it.
	 */
	private void addToBooks(ChapterDownloadListViewItem item, boolean notifyUser) {
		Book book = new Book();
		book.setDetailUrl(item.getBookUrl());
		book.setName(item.getBookName());
		
		int idx = books.indexOf(book);
		
		if (-1 != idx) {
			book = books.get(idx);
			book.addChapter(item.getChapter());
		} else {
			book.addChapter(item.getChapter());
			books.add(book);
			if (notifyUser) {
				ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.clientMessageTask, null, 17, 1, 210);
			}
		}
	}
	
	private void notifyListeners(ChapterDownloadListViewItem file, int status, int second) {
        if (file != null) {
            for (DownloadListener listener : listeners) {
                listener.onStatusChanged(file, status, second);
            }
        }
    }
	
	/**
	 * Matching is by chapter detail URL, so an empty URL counts as not downloading.
	 */
	private boolean isDownloading(String url) {
		if(!StringUtils2.isEmpty(url)) {
			for (ChapterDownloadListViewItem item : downloadingItems) {
				if (url.equals(item.getChapter().getDetailUrl())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Book getBook(int position) {
		// Positions out of range, negative ones included, give null instead of throwing.
		return position >= 0 && position < books.size() ? books.get(position) : null;
	}
	
	/**
	 * Returns the first chapter with that index in any book whose detail URL matches; a null URL
	 * or no match gives null.
	 */
	public Chapter findChapter(String bookUrl, int index) {
		if (bookUrl == null) {
			return null;
		}
		
		for (Book book : books) {
			if (bookUrl.equals(book.getDetailUrl())) {
				List<Chapter> chapterList = book.getChapterList();
				if (chapterList != null) {
					for (Chapter chapter : chapterList) {
						if (index == chapter.getIndex()) {
							return chapter;
						}
					}
				}
			}
		}
		return null;
	}
	
	public ChapterDownloadListViewItem findItemByUrl(String chapterUrl) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
            // Every item here needs a chapter with a non-null detail URL; a null chapterUrl
            // matches nothing and gives null.
            if (items.get(i).getChapter().getDetailUrl().equals(chapterUrl)) {
                return items.get(i);
            }
        }
		
		return null;
	}
	
	/**
	 * Only unfinished items are searched. An empty play URL marks the first match
	 * STATUS_ERROR_IN_READY and returns null, as with no match; otherwise the URL is stored on the
	 * chapter and the item is returned.
	 */
	public ChapterDownloadListViewItem updateOnlinePlayUrl(String chapterUrl, String onlinePlayUrl) {
		if (!StringUtils2.isEmpty(chapterUrl)) {
			for (ChapterDownloadListViewItem item : downloadingItems) {
				if (chapterUrl.equals(item.getChapter().getDetailUrl())) {
					if (StringUtils2.isEmpty(onlinePlayUrl)) {
						setStatus(item, ChapterDownloadListViewItem.STATUS_ERROR_IN_READY, 14);
						break;
					}
					item.getChapter().setOnlinePlayUrl(onlinePlayUrl);
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Restarts the download of an item whose play url has just been resolved (action 106).
	 */
	public void handleOnlinePlayUrl(ChapterDownloadListViewItem item) {
		if (item != null) {
			startDownload(item);
		}
	}

    /**
     * The item comes from the "download_item" extra set in startDownload. total and current reach
     * listeners as the status and second arguments.
     */
    @Override
    public void onDecryptProgress(int taskId, int total, int current, Object extra) {
        ChapterDownloadListViewItem item = DownloadTask.getOrDefault(extra, "download_item", null);
        notifyListeners(item, total, current);
    }

    @Override
    public void onDecryptFailed(int taskId, int errCode, String errMsg, Object extra) {
        ChapterDownloadListViewItem item = DownloadTask.getOrDefault(extra, "download_item", null);
        // A failed decrypt leaves the item DOWNLOADING with task state STATE_FAILED, so it stays
        // in downloadingItems and can be started again.
        setStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_FAILED);
        // Error code -1002 also shows a long toast to the user.
        if (-1002 == errCode) {
            ToastUtil.showLongToast("手机存储空间不足，请清理存储卡后再试~");
        }
    }

    @Override
    public void onDecryptStart(int taskId, Object extra) {
        ChapterDownloadListViewItem item = DownloadTask.getOrDefault(extra, "download_item", null);
        setStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_STARTED);
    }

    @Override
    public void onDecryptDone(int taskId, Object result, Object extra) {
        // The extra must hold the item, since its names are read for the toast; it leaves
        // downloadingItems but stays in items.
        ChapterDownloadListViewItem item = DownloadTask.getOrDefault(extra, "download_item", null);
        downloadingItems.remove(item);
        addToBooks(item, true);
        ToastUtil.showLongToast(item.getBookName() + "|" + item.getChapter().getName() + "已下载完成，可以在“下载管理->已下载”查看");
        // Status is set last, so listeners see DOWNLOADED only after the chapter is in books.
        setStatus(item, ChapterDownloadListViewItem.STATUS_DOWNLOADED, DownloadTask.STATE_DONE);
    }

    public void removeBook(Book book) {
		// Only the in-memory book list changes; items and persisted rows stay as they are.
		books.remove(book);
	}
	
	public void addListener(DownloadListener listener) { 
		listeners.add(listener);
	}

    public void cancelDownload(ChapterDownloadListViewItem downloadFile) {
        if (downloadFile != null && StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
            // Dropping the task makes startDownload build a new DownloadTask. Without a storage
            // card startDownload builds none, so the task is kept. A null item does nothing beyond
            // the storage check.
            downloadFile.setDownloadTask(null);
        }
        startDownload(downloadFile);
    }

    public void addDownload(String bookName, String bookUrl, Chapter chapterItem) {
		ChapterDownloadListViewItem item = new ChapterDownloadListViewItem();
		item.setBookName(bookName);
		item.setBookUrl(bookUrl);
		item.setChapter(chapterItem);
		// The id is the base-36 MD5 of the chapter detail URL, so one chapter always gets the same
		// id; chapterItem must be non-null.
		item.setId(Md5Utils.md5Base36(chapterItem.getDetailUrl()));
		startDownload(item);
	}

	@Override
	public int getType() {
		return AppConstants.Codes.SubCodes.chapterDownload;
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public void startDownload(ChapterDownloadListViewItem downloadItem) {
		// Without external storage it only shows a toast and returns, before any null check.
		if (!StorageInfo.getInstance(MyApplication.getInstance()).externalAvailable) {
	         ToastUtil.showToast("下载功能需要存储卡支持，请先插入存储卡~");
	         return;
	    }
		
		if (downloadItem != null) {
			// An item whose chapter URL is already tracked is not added again, though its task is
			// still started below.
			if (!isDownloading(downloadItem.getChapter().getDetailUrl())) {
				downloadingItems.add(downloadItem);
				items.add(downloadItem);
			}
			
			Chapter chapterItem = downloadItem.getChapter();
			DownloadTask requestInfo = downloadItem.getDownloadTask();
			// An existing task is reused, so pause and delete act on the same object;
			// cancelDownload clears it to force a new one.
			if (null == requestInfo) {
				requestInfo = new DownloadTask(1);
				downloadItem.setDownloadTask(requestInfo);
			}
			requestInfo.localPath = downloadItem.getLocalPath();
			requestInfo.resumeEnabled = false;
            requestInfo.extras = downloadItem.getId();
            requestInfo.cancelled = true;
			requestInfo.progress = getType();
			if (downloadItem.getChapter() != null) {
				requestInfo.putHeader(DecryptTask.refererHeader, downloadItem.getChapter().getDetailUrl());
			}
			requestInfo.putExtra("download_item", downloadItem);
			if (StringUtils2.isNotEmpty(chapterItem.getOnlinePlayUrl())) {
				// The task id is the play URL's hashCode, so starting the same URL twice gives the
				// same id.
				requestInfo.taskId = chapterItem.getOnlinePlayUrl().hashCode();
				requestInfo.contentType = chapterItem.getOnlinePlayUrl();
				setStatus(downloadItem, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_RUNNING);
				DownloadManager2.getManager(MyApplication.getInstance()).startTask(requestInfo);
			} else {
				// The play url is not known yet: request it first
				setStatus(downloadItem, ChapterDownloadListViewItem.STATUS_READY, 14);
				ActionManager.getInstance().runAction(
						AppConstants.ActionKeys.TaskKeys.spiderTask,
						null,
						17,
						1,
						106,
						new Object[] {chapterItem.getDetailUrl(), AppConstants.ApiConstants.ApiMethods.getChapterDownloadUrlMethod});								
			}
		}
	}
	
	/**
	 * Only items is searched; the first match is unpersisted and removed, while downloadingItems
	 * and books keep it.
	 */
	public boolean removeByUrl(String chapterUrl) {
		if (chapterUrl != null) {
			Iterator<ChapterDownloadListViewItem> it = items.iterator();
			while (it.hasNext()) {
				ChapterDownloadListViewItem item = it.next();
				Chapter chapter = item.getChapter();
				if (chapter != null) {
					if (chapterUrl.equals(chapter.getDetailUrl())) {
						item.unPersist();
						it.remove();
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	public List<ChapterDownloadListViewItem> getDownloadingItems() {
		return downloadingItems;
	}
	
	public void pauseDownload(ChapterDownloadListViewItem downloadFile) {
		if (downloadFile != null) {
			// The item stays in downloadingItems; listeners get STATE_PAUSED through setStatus.
			DownloadManager2.getManager(MyApplication.getInstance()).pauseTask(downloadFile.getDownloadTask());	
			setStatus(downloadFile, ChapterDownloadListViewItem.STATUS_DOWNLOADING, DownloadTask.STATE_PAUSED);
		}
	}

	public List<Book> getBooks() {
		return books;
	}

	public void deleteDownload(ChapterDownloadListViewItem downloadFile) {
		if (downloadFile != null) {
			// Deletes the task, drops the persisted row and removes the item from both lists; a
			// chapter already in books stays there.
			DownloadManager2.getManager(MyApplication.getInstance()).deleteTask(downloadFile.getDownloadTask());	
			downloadFile.unPersist();
			downloadingItems.remove(downloadFile);
			items.remove(downloadFile);
		}
	}

}
