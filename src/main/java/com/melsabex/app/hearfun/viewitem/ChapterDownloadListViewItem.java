/*
 * Tracks one chapter download in a list with swipe-to-delete and stores it in the database. The
 * status field moves between the four STATUS values and decides whether the file is looked up at
 * its final path or at that path plus ".tmp". getLocalPath computes the path lazily and stores it
 * in the Chapter. persist calls it first, so the JSON written through "chapter_download.insert"
 * already holds that path. unPersist undoes persist: it removes the row by id, then deletes the
 * file.
 */
package com.melsabex.app.hearfun.viewitem;

import android.text.TextUtils;

import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.net.DownloadTask;
import com.melsabex.assistant.sqlmap.ServiceException;
import com.google.gson.annotations.Expose;

import org.ixrotor.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChapterDownloadListViewItem extends SlidableViewItem implements NotConfuseInterface {
    /**
     * Keys of the parameter map passed to the insert statement.
     */
    public static String ID = "id";
    public static String DATA = "data";

    public static int STATUS_READY = 1;// 准备下载
    public static int STATUS_ERROR_IN_READY = 2;// 准备下载时出错
    public static int STATUS_DOWNLOADING = 3;// 下载中
    public static int STATUS_DOWNLOADED = 4;// 下载已完成

    @Expose
    private String bookUrl;
    @Expose
    private Chapter chapter;
    @Expose
    private int status;//下载状态
    @Expose
    private String bookName;
    @Expose
    private String id;

    private DownloadTask downloadTask;
    private boolean isSuspend;// 是否暂停，默认为false

    public ChapterDownloadListViewItem() {
        super();
    }

    public boolean delLocalFile(){
        // For any status other than STATUS_DOWNLOADED, a path P is deleted as P.tmp, the file used
        // while the download is unfinished.
        final String path = STATUS_DOWNLOADED == status ? getLocalPath():getLocalPath() + ".tmp";
        return FileUtils.deletePath(path);
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("deprecation")
    public String getLocalPath() {
        if (chapter == null) {
            return "";
        }
        // The computed path is written back into the chapter, so later calls reuse it and it
        // travels with the chapter when serialized.
        if (TextUtils.isEmpty(chapter.getLocalPlayUrl())) {
            String path = Chapter.getLocalSavePath(bookName, chapter.getName(),
                    chapter.getDetailUrl());
            chapter.setLocalPlayUrl(path);
        }
        return chapter.getLocalPlayUrl();
    }

    public int getStatus() {
        return status;
    }

    public boolean isLocalFileExists() {
        final String path = STATUS_DOWNLOADED == status ? getLocalPath():getLocalPath() + ".tmp";
        return new File(path).exists();
    }

    public boolean isSuspend() {
        return isSuspend;
    }

    public boolean persist(){
        // Called only for its side effect of filling the chapter's local path before
        // serialization.
        getLocalPath();
        Map<String,String> params = new HashMap<String, String>();
        params.put(ID,id);
        params.put(DATA,GsonHolder.getInstance().getGson().toJson(this));
        try {
            ServiceHolder.getService().insert("chapter_download.insert", params);
        } catch (ServiceException e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuspend(boolean isSuspend) {
        this.isSuspend = isSuspend;
    }

    public boolean unPersist(){
        try {
            // If the delete throws, the file is kept and false is returned. Otherwise the result
            // is whether deleting the file succeeded.
            ServiceHolder.getService().delete("chapter_download.deleteById", id);
        } catch (ServiceException e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
        return delLocalFile();
    }
}
