/*
 * Shows one page of a book's chapter list, lets the user page through it, play a chapter, and
 * start, pause or resume chapter downloads. onCreate reads the book URL, name and playing index
 * from the arguments, falling back to a cached play record, and sets the page size to 50. loadData
 * and every page change call requestChapterPage, whose result returns through onTaskResult. That
 * callback refills the shared chapters list in place, rebuilds the page groups when the total
 * changes and marks the playing row. Download progress arrives through the ChapterDownloadManager
 * listener callbacks and goes to the matching row's view holder. curPlayingIndex counts across the
 * whole catalogue, not within the page.
 */
package com.melsabex.app.hearfun.fragment.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.domain.player.PlayRecord;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.CoinChecker;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.viewholder.ChapterDownloadViewHolder;
import com.melsabex.app.hearfun.viewholder.TagViewHolder;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.app.hearfun.viewitem.KeyedViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.net.DownloadTask;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ixrotor.util.ScreenUtils;

/**
 * 书籍的章节
 */
public class BookChapter extends BaseFragment implements View.OnClickListener, ChapterDownloadManager.DownloadListener,
        BaseViewHolder.OnItemClickListener {
    private PullToRefreshView refreshView;
    private ListView chapterListView;
    private Button lastPageBtn;
    private Button pageBtn;
    private Button nextPageBtn;
    /**
     * Built lazily by the first showPageGroupDialog call and reused for every later dialog.
     */
    private GridView pageGroupGridView;// 页组的gridview

    /**
     * The same list instance is handed to chapterAdapter, so results are cleared and refilled into
     * it rather than replacing it.
     */
    private List<Chapter> chapters;// 当前页章节列表
    private EmptyView emptyView; // 无数据提示
    private ListAdapter2 chapterAdapter;

    /**
     * One entry per page, labelled with its chapter number range; built by buildPageGroups and
     * used as the dialog grid's data.
     */
    private List<KeyedViewItem> pageGroups;// 页组列表
    private KeyedViewItem selectedPageGroup;// 当前选中的页组

    /**
     * The page number is 1-based, and the page size is fixed at 50 in onCreate; this object is
     * sent with every chapter request.
     */
    private BasePage pageInfo; // 页码信息
    /**
     * Set from the result extras; stays 0 until the first successful result.
     */
    private int totalPages;// 总页数
    /**
     * Compared with each new total so page groups are rebuilt only when the count changes.
     */
    private int totalCount;

    private String bookDetailUrl;
    private String bookName; // 书籍名称
    /**
     * -1 means no chapter of this book is playing.
     */
    private int curPlayingIndex = -1; // 当前播放的index(目录中的索引)
    /**
     * Only the first chapter result may move the view to the playing chapter's page;
     * refreshPlayingState clears it.
     */
    private boolean firstLoad = true;

    /**
     * 获取一个实例
     */
    public static BookChapter newInstance(int chapterIndex, String bookDetailUrl, String bookName) {
        // The arguments are read back in onCreate under the same keys.
        BookChapter instance = new BookChapter();
        Bundle data = new Bundle();
        data.putString(AppConstants.IntentKeys.extraData, bookDetailUrl);
        data.putInt(AppConstants.IntentKeys.extraData1, chapterIndex);
        data.putString(AppConstants.IntentKeys.extraData2, bookName);
        instance.setArguments(data);
        return instance;
    }

    /**
     * Resolves the row holder for a chapter reported by a download callback. indexOf matches
     * through Chapter's equals, so the found entry may be a different object. The holder is
     * returned only while its current item is that exact in-list instance; otherwise null is
     * returned, so a holder now showing another chapter is not updated.
     */
    private ChapterDownloadViewHolder findChapterViewHolder(Chapter chapter) {
        ChapterDownloadViewHolder ret = null;
        if (chapters != null) {
            int idx = chapters.indexOf(chapter);// 对应的章节在当前章节列表中的索引
            if (-1 != idx) {
                Chapter chapterInList = chapters.get(idx);
                ret = (ChapterDownloadViewHolder) chapterInList.getViewHolder();
                if (ret != null) {
                    ret = (ret.getItem() == chapterInList) ? ret : null;// 两个对象(章节)引用一样，才为同一个
                }
            }
        }
        return ret;
    }

    /**
     * 设置当前播放的章节(目录中的索引)，必要时切换到其所在的页
     *
     * @param index
     */
    private void setPlayingIndex(int index) {
        // Example with page size 50: index 123 gives row 23 on page 3. If page 3 is not shown, the
        // page is switched (clamped to totalPages once known) and requested, and
        // refreshPlayingState marks the row when the result arrives. If page 3 is already shown,
        // row 23 is marked and scrolled to at once.
        if (index != curPlayingIndex) {
            int idx = index < 0 ? index : (index % pageInfo.getmPageCount()); // 当前转化(显示)在ListView中的索引
            int lastIdx = curPlayingIndex < 0 ? curPlayingIndex : (curPlayingIndex % pageInfo.getmPageCount());// 之前播放章节(显示)在ListView中的索引
            int maxIdx = chapters.size();// 当前页章节数

            // The old row's flag is cleared only when the old index lies on the page now shown; a
            // previous index of -1 fails the range check and is skipped.
            if (curPlayingIndex / pageInfo.getmPageCount() + 1 == pageInfo.getmPage()
                    && (lastIdx >= 0 && lastIdx < maxIdx)) {// 之前播放的章节也在当前页
                chapters.get(lastIdx).setCurPlaying(false);
            }
            int newPage = index / pageInfo.getmPageCount() + 1;// 修改成为当前进度所在的页
            curPlayingIndex = index;

            // -1 / 50 is 0 in Java, so a negative index also yields page 1; the index >= 0 check
            // stops a cleared playback from jumping to page 1.
            if (newPage != pageInfo.getmPage() && index >= 0) {// 展示的不是当前页，则需要设置成当前页
                pageInfo.setmPage(totalPages > 0 ? Math.min(totalPages, newPage) : newPage);
                requestChapterPage();
            } else if (newPage == pageInfo.getmPage() && (idx >= 0 && idx < maxIdx)) {// 展示当前页，则更新数据
                chapters.get(idx).setCurPlaying(true);
                chapterListView.setSelection(idx);
            }
            // Runs on every change so a cleared flag is redrawn even when no row is newly marked.
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses ceiling division. Example: 120 chapters with size 50 give 3 groups, "1~50", "51~100"
     * and "101~120", keyed 1 to 3 as page numbers, with the current page's group flagged selected.
     */
    private void buildPageGroups(int totalCount, int pageSize) {
        int pageCount = totalCount / pageSize;
        if (totalCount % pageSize != 0) {
            pageCount += 1;
        }
        // A total of 0 leaves the existing groups untouched.
        if (pageCount > 0) {
            pageGroups.clear();
            int startNum = 0;
            int endNum = 0;
            StringBuilder sbLabel = new StringBuilder();
            for (int k = 0; k < pageCount; ++k) {
                endNum = Math.min((k + 1) * pageSize, totalCount);
                startNum = k * pageSize + 1;
                sbLabel.append(startNum).append("~").append(endNum);
                pageGroups.add(new KeyedViewItem(sbLabel.toString(), k + 1, k == (pageInfo.getmPage() - 1)));
                sbLabel.delete(0, sbLabel.length());
            }
            // Points at the first group whatever is flagged; showPageGroupDialog re-selects the
            // current page's group before each show.
            selectedPageGroup = pageGroups.get(0);
        }
    }

    /**
     * Chooses an action from the chapter's download entry. With no entry a download is added, and
     * when check is true one coin must be ensured first. A suspended entry is resumed, and an
     * entry with a ready-time error is restarted. A downloading entry is toggled: started or
     * running is paused, paused is resumed and failed is cancelled. Any other status does nothing.
     */
    private void handleChapterClick(Chapter chapter, boolean check) {
        ChapterDownloadListViewItem match = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());

        if (match == null) { // 下载列表没有匹配的项(添加一个下载)
            if (!check || CoinChecker.getInstance().ensureCoins(1)) {
                ChapterDownloadManager.getInstance().addDownload(bookName, bookDetailUrl, chapter);
            }
        } else { // 下载列表有匹配的项(判断状态)
            if (match.isSuspend()) { // a.该项为手动暂停的，此时点击，则重新加入下载队列
                // 进入下载，则修改为非手动暂停状态
                match.setSuspend(false);
                ChapterDownloadManager.getInstance().startDownload(match);
            } else {// b.该项为非手动暂停的项(处于等待，错误，下载中，完成状态)
                // 之前下载报错，重试
                if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == match.getStatus()) {
                    ChapterDownloadManager.getInstance().startDownload(match);
                } else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == match.getStatus()) {// 下载中
                    DownloadTask downloadTask = match.getDownloadTask();
                    if (DownloadTask.STATE_STARTED == downloadTask.getState() || DownloadTask.STATE_RUNNING == downloadTask.getState()) {
                        ChapterDownloadManager.getInstance().pauseDownload(match);
                    } else if (DownloadTask.STATE_PAUSED == downloadTask.getState()) {
                        ChapterDownloadManager.getInstance().startDownload(match);
                    } else if (DownloadTask.STATE_FAILED == downloadTask.getState()) {
                        ChapterDownloadManager.getInstance().cancelDownload(match);
                    }
                }
            }
        }
    }

    /**
     * 展示页组的Dialog
     */
    private void showPageGroupDialog() {
        // The grid, adapter and click listener are created once; the listener keeps the adapter it
        // was built with.
        if (null == pageGroupGridView) {
            pageGroupGridView = new GridView(getHostActivity(this));
            pageGroupGridView.setNumColumns(3);
            pageGroupGridView.setHorizontalSpacing(ScreenUtils.dpToPx(MyApplication.getInstance(), 10.0F));
            pageGroupGridView.setVerticalSpacing(ScreenUtils.dpToPx(MyApplication.getInstance(), 10.0F));

            SparseArray mappings = new SparseArray<>();
            mappings.put(0, TagViewHolder.class);
            final ListAdapter2 groupAdapter = new ListAdapter2(MyApplication.getInstance(), pageGroups, mappings, null);
            pageGroupGridView.setAdapter(groupAdapter);
            pageGroupGridView.setSelector(R.drawable.transparent);

            pageGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Moves the selection flag to the tapped group, jumps to its page, requests it
                    // and closes the dialog.
                    if (selectedPageGroup != null) {
                        selectedPageGroup.selected = false;
                    }
                    selectedPageGroup = pageGroups.get(position);
                    selectedPageGroup.selected = true;
                    groupAdapter.notifyDataSetChanged();

                    pageInfo.setmPage(selectedPageGroup.index);
                    requestChapterPage();
                    getMyActivity().dismissDialog();
                }
            });
        }
        if (null != selectedPageGroup) {
            selectedPageGroup.selected = false;
        }

        // The page is 1-based and groups are 0-based, so one is subtracted, clamped at 0.
        int shouldSelectIndex = Math.max(pageInfo.getmPage() - 1, 0);
        // Before the first result there are no groups, so nothing is selected and an empty grid is
        // shown.
        if (pageGroups.size() > shouldSelectIndex) {
            selectedPageGroup = pageGroups.get(shouldSelectIndex);
            selectedPageGroup.selected = true;
            ListAdapter2 adapter = (ListAdapter2) pageGroupGridView.getAdapter();
            adapter.notifyDataSetChanged();
        }

        getMyActivity().showViewDialog(getString(R.string.common_alert_dialog_title_select_chapter_group), pageGroupGridView,
                null, true, "select_chapter_group");
    }

    @Override
    public Object getExtraValue(String key, Object defaultValue) {
        // Exposes the current page and page size by key; if pageInfo is null either key falls
        // through to defaultValue, and other keys go to the base class.
        if ("getCurPage".equals(key)) {
            if (pageInfo != null) {
                return pageInfo.getmPage();
            }
        } else if ("getPageSize".equals(key)) {
            if (pageInfo != null) {
                return pageInfo.getmPageCount();
            }
        } else {
            return super.getExtraValue(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    protected void loadData() {
        requestChapterPage();
    }

    /**
     * Runs after every chapter-page result, successful or not, so an empty or failed load shows
     * the empty view.
     */
    private void refreshPlayingState() {
        if (chapters.size() == 0) {
            emptyView.showEmpty();
        }

        if (curPlayingIndex >= 0) { // 当前正在播放
            int idx = curPlayingIndex % pageInfo.getmPageCount(); // 显示的索引
            int maxIdx = chapters.size(); // 当前页章节数

            int newPage = curPlayingIndex / pageInfo.getmPageCount() + 1; // 新页
            // Only on the first load does this jump to the playing chapter's page and request it
            // again; later the page the user picked stays.
            if (newPage != pageInfo.getmPage() && firstLoad) { // 不显示当前页，则需要设置成当前页
                pageInfo.setmPage(totalPages > 0 ? Math.min(totalPages, newPage) : newPage);
                requestChapterPage();
            }
            // Example: index 123 with page 3 shown marks row 23 and scrolls to it.
            if (newPage == pageInfo.getmPage() && (idx >= 0 && idx < maxIdx)) { // 当前页，则更新
                chapters.get(idx).setCurPlaying(true);
                chapterListView.setSelection(idx);
            }
        }
        firstLoad = false;
        chapterAdapter.notifyDataSetChanged();
    }

    private void updatePageText() {
        // Shows e.g. "3/12" for page 3 of 12.
        pageBtn.setText(pageInfo.getmPage() + "/" + totalPages);
    }

    /**
     * Sends the spider task with the book URL, the chapter-list method and pageInfo, so pageInfo
     * must already hold the wanted page. Action id 101 is the one onTaskResult handles. Without an
     * activity the action runs through ActionManager directly.
     */
    private void requestChapterPage() {
        MyBaseActivity activity = getMyActivity();
        if (activity == null) {
            ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.spiderTask, null, 17, 1, 101,
                    new Object[] { bookDetailUrl, AppConstants.ApiConstants.ApiMethods.getBookChapterListMethod, pageInfo });
        } else {
            activity.runAction(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 101,
                    new Object[] { bookDetailUrl, AppConstants.ApiConstants.ApiMethods.getBookChapterListMethod, pageInfo });
        }
    }

    private void initChapterList() {
        chapterListView.setSelector(R.drawable.transparent);
        // Tapping a row plays that chapter; the book name comes from the hosting activity's intent
        // under extraData2, not from this fragment's arguments.
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayEntity entity = PlayEntity.createPlayEntity(chapters.get(position));
                entity.setCurBookDetailUri(bookDetailUrl);
                String name = getActivity().getIntent().getStringExtra(AppConstants.IntentKeys.extraData2);
                entity.setCurBookName(name);
                PlayCommands.play(entity);
            }
        });

        refreshView.bindTargetView(null, chapterListView);

        // chapters is created here, so methods that read its size, such as refreshPlayingState and
        // setPlayingIndex, need onCreateView to have run.
        chapters = new ArrayList<Chapter>();
        SparseArray mappings = new SparseArray<>();
        mappings.put(0, ChapterDownloadViewHolder.class);
        // Passing this makes row item clicks arrive in onItemClick(View, AdapterItem, int).
        chapterAdapter = new ListAdapter2(MyApplication.getInstance(), chapters, mappings, this);
        chapterListView.setAdapter(chapterAdapter);

        emptyView = new EmptyView(getActivity());
        emptyView.attachTo(chapterListView);

        // Pulling is disabled; the refresh view only wraps the list.
        refreshView.setPullRefreshType(PullToRefreshView.PULL_NONE);
    }

    /**
     * Counts chapters on the current page with no download entry at all; paused or failed entries
     * are not counted. The result is the coin amount that downloadAllChapters checks.
     */
    private int countUndownloaded() {
        int ret = 0;
        ChapterDownloadListViewItem match = null;
        for (Chapter chapter : chapters) {
            match = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());
            if (match == null) {
                ++ret;
            }
        }
        return ret;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("fragment-->onActivityCreated()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.log("fragment-->[1]onAttach()");
    }

    @Override
    public void onClick(View v) {
        // Next is clamped to totalPages and previous to 1, then the new page is requested.
        if (nextPageBtn == v) {
            pageInfo.setmPage(Math.min(this.totalPages, pageInfo.getmPage() + 1));
            requestChapterPage();
        } else if (lastPageBtn == v) {
            pageInfo.setmPage(Math.max(1, pageInfo.getmPage() - 1));
            requestChapterPage();
        } else if (pageBtn == v) {
            showPageGroupDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing values become "", so the later equals calls on bookDetailUrl never hit null.
        bookDetailUrl = bundle != null ? bundle.getString(AppConstants.IntentKeys.extraData) : "";
        bookName = bundle != null ? bundle.getString(AppConstants.IntentKeys.extraData2) : "";
        bookDetailUrl = (null == bookDetailUrl ? "" : bookDetailUrl);
        bookName = (null == bookName ? "" : bookName);
        curPlayingIndex = bundle != null ? bundle.getInt(AppConstants.IntentKeys.extraData1, -1) : -1;
        // -1 means no index was passed; the cached record is used only when its label equals this
        // book's URL.
        if (-1 == curPlayingIndex) {// 本地缓存中存储的有
            PlayRecord localRecord = DataCache.getInstance().get("cur_play_info", null, false);
            if (localRecord != null && bookDetailUrl.equals(localRecord.label)) {
                curPlayingIndex = localRecord.index;
            }
        }
        pageGroups = new ArrayList<KeyedViewItem>();
        pageInfo = new BasePage();
        pageInfo.setmPageCount(50);
        pageInfo.setmPage(1);
        firstLoad = true;
        // Paired with removeListener in onDestroy.
        ChapterDownloadManager.getInstance().addListener(this);
        Logger.log("fragment-->[2]onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("fragment-->[3]onCreateView()");
        View root = inflater.inflate(R.layout.fragment_book_chapter_layout, container, false);
        refreshView = (PullToRefreshView) root.findViewById(R.id.refreshView);
        chapterListView = (ListView) root.findViewById(R.id.book_chapter_lv);
        chapterListView.setDividerHeight(0);
        lastPageBtn = (Button) root.findViewById(R.id.last_page_btn);
        pageBtn = (Button) root.findViewById(R.id.page_btn);
        nextPageBtn = (Button) root.findViewById(R.id.next_page_btn);
        lastPageBtn.setOnClickListener(this);
        nextPageBtn.setOnClickListener(this);
        pageBtn.setOnClickListener(this);
        // Needs the list and refresh views found above.
        initChapterList();
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onDestroy() {
        ChapterDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.log("fragment-->onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onItemUpdated(ChapterDownloadListViewItem downloadItem, int status, int subStatus) {
        ChapterDownloadViewHolder holder = findChapterViewHolder(downloadItem.getChapter());
        if (holder != null) {
            DownloadTask downloadTask = downloadItem.getDownloadTask();
            // Progress is -1 when the entry has no task yet.
            holder.updateStatus(status, subStatus, downloadTask == null ? -1 : downloadTask.getProgress(100));
        }
    }

    /**
     * 下载所有的章节
     */
    public void downloadAllChapters() {
        // The coin check is all or nothing: if coins for every chapter without an entry cannot be
        // ensured, nothing on the page is queued.
        if (null != chapters && chapters.size() > 0) {
            if (CoinChecker.getInstance().ensureCoins(countUndownloaded())) {
                // 添加下载
                ChapterDownloadListViewItem match = null;
                for (Chapter chapter : chapters) {
                    match = ChapterDownloadManager.getInstance().findItemByUrl(chapter.getDetailUrl());

                    if (match == null) { // 下载列表没有匹配的项(添加一个下载)
                        ChapterDownloadManager.getInstance().addDownload(bookName, bookDetailUrl, chapter);
                    } else { // 下载列表有匹配的项(判断状态)
                        if (match.isSuspend()) { // a.该项为手动暂停的，则重新加入下载队列
                            // 进入下载，则修改为非手动暂停状态
                            match.setSuspend(false);
                            ChapterDownloadManager.getInstance().startDownload(match);
                        } else {// b.该项为非手动暂停的项(处于等待，错误，下载中，完成状态)
                            // 之前下载报错，重试
                            if (ChapterDownloadListViewItem.STATUS_ERROR_IN_READY == match.getStatus()) {
                                ChapterDownloadManager.getInstance().startDownload(match);
                            } else if (ChapterDownloadListViewItem.STATUS_DOWNLOADING == match.getStatus()) {// 下载中
                                DownloadTask downloadTask = match.getDownloadTask();
                                // Unlike handleChapterClick, started or running tasks are left
                                // running rather than paused.
                                if (DownloadTask.STATE_STARTED == downloadTask.getState() || DownloadTask.STATE_RUNNING == downloadTask.getState()) {
                                    // 这两种状态的任务保持不变
                                } else if (DownloadTask.STATE_PAUSED == downloadTask.getState()) {
                                    ChapterDownloadManager.getInstance().startDownload(match);
                                } else if (DownloadTask.STATE_FAILED == downloadTask.getState()) {
                                    ChapterDownloadManager.getInstance().cancelDownload(match);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean onItemClick(View v, AdapterItem item, int position) {
        if (item != null) {
            // check is true, so a new single download needs one coin.
            handleChapterClick((Chapter) item, true);
        }
        return true;
    }

    @Override
    public void onStatusChanged(ChapterDownloadListViewItem downloadItem, int key, int value) {
        ChapterDownloadViewHolder holder = findChapterViewHolder(downloadItem.getChapter());
        if (holder != null) {
            // key is the total and value the amount done. Example: value 30 of key 120 gives 25; a
            // key of 0 gives 0 instead of dividing by zero.
            holder.updateProgress((key == 0) ? 0 : value * 100 / key);
        }
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
            if (101 == task.getActionId()) {
                if (1 == task.getResultCode() && task.result != null) {

                    // total_pages and total_count come from the task extras; groups are rebuilt
                    // only when the count differs from the stored one.
                    if (null != task.getExtras(false)) {
                        int pageCount = task.getExtras(false).getInt("total_pages");
                        int newTotalCount = task.getExtras(false).getInt("total_count");
                        if (totalCount != newTotalCount) {
                            buildPageGroups(newTotalCount, pageInfo.getmPageCount());
                        }
                        this.totalPages = pageCount;
                        this.totalCount = newTotalCount;
                    }
                    // Only a result code of 1 with a non-null result replaces the rows; otherwise
                    // the old rows stay.
                    chapters.clear();
                    chapters.addAll((Collection<? extends Chapter>) task.result);
                    updatePageText();
                }
                refreshPlayingState();
            } else if (102 == task.getActionId()) {

            }
        } else if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {// 更新当前章节
            // A play message for this book, matched by container id, moves the playing mark to the
            // reported index.
            if (200 == task.getActionId()) {
                String bookUrl = task.getContainerId();
                if (StringUtils2.isNotBlank(bookUrl) && bookUrl.equals(bookDetailUrl)) {
                    setPlayingIndex(task.getIntValue());
                }
            }
        }
    }

}
