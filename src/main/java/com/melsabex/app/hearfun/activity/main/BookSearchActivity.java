/*
 * Takes a typed query, turns it into a paged search URL and shows the returned books in a
 * pull-to-refresh list. A query from the keyboard search action or the right title button goes
 * through buildSearchUrl, which rejects banned words and builds the first-page URL. requestSearch
 * then sends a spider task, and onTask picks up the matching reply, stores the next-page URL from
 * its data and merges the books into bookList. A header pull repeats searchUrl, and other pulls
 * follow nextPageUrl until isSameUrl finds it equal to the URL last sent. replaceResults, set
 * around each request, tells onTask whether to clear the list first.
 */
package com.melsabex.app.hearfun.activity.main;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.others.KeyWordFilter;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.BookSearchViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dorlerio.android.dialog.ExpandEditText;

/**
 * BookSearchActivity
 * <p/>
 * 功能说明：
 * 1、搜索书籍
 */
public class BookSearchActivity extends MyBaseActivity implements TextView.OnEditorActionListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private ExpandEditText searchEditText;
    private EmptyView emptyView;
    private ListAdapter2 adapter;
    /**
     * Item clicks read this field by position, so it must stay the same list the adapter was built
     * on. Only the reassignment in setupListView, before the adapter exists, is safe.
     */
    private List<Book> bookList = new ArrayList<Book>();
    private ViewGroup bannerContainer;

    /**
     * First-page URL of the current query, kept by buildSearchUrl so a header pull can request
     * page 1 again.
     */
    private String searchUrl;
    /**
     * Next-page URL taken from the data string of the last successful reply; it is compared with
     * requestedUrl to detect the last page.
     */
    private String nextPageUrl;
    /**
     * URL of the most recent request actually sent; requestSearch sets it only for a URL it does
     * not treat as empty.
     */
    private String requestedUrl;
    /**
     * When true, onTask clears bookList before adding the reply's books. A new query and a header
     * pull set it, and a next-page pull clears it so pages append.
     */
    private boolean replaceResults;

    @Override
    public void initViews(Bundle savedInstanceState) {
        leftButton = (ClickImageView) findViewById(R.id.TitleLeftBtn);
        rightButton = (ClickImageView) findViewById(R.id.TitleRightBtn);
        searchEditText = findView(searchEditText, R.id.TitleSearchEt);
        searchEditText.requestFocus();
        refreshView = findView(refreshView, R.id.refreshView);
        listView = findView(listView, R.id.search_result_lv);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        // setupListView creates bookList and the adapter that onTask, updateList and onResume work
        // on.
        setupListView();
        showBanner(bannerContainer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_search_layout;
    }

    @Override
    public void onClick(View v) {
        if (leftButton == v) {
            finish();
        } else if (rightButton == v) {
            // Runs the same path as the keyboard search action. A banned query makes
            // buildSearchUrl return null, and requestSearch sends a task only for a URL that
            // StringUtils2.isEmpty does not report as empty.
            requestSearch(buildSearchUrl(searchEditText.getText().toString()), true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed (returns true); any other action returns false so
        // the editor keeps its default handling.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            requestSearch(buildSearchUrl(v.getText().toString()), true);
            return true;
        }
        return false;
    }

    private void setupListView() {
        // Refresh type PULL_BOTH (11) is also passed to every setRefreshComplete call in this class,
        // so those values must stay the same.
        refreshView.setPullRefreshType(PullToRefreshView.PULL_BOTH);
        //绑定listView,adapter
        listView.setFastScrollEnabled(false);
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.drawable.list_view_selector));
        // This list is handed to the adapter on the next lines and is then only changed in place
        // (clear/addAll). Reassigning it afterwards would leave the adapter showing a stale list.
        bookList = new ArrayList<Book>();
        // Only view type 0 is registered, so every row is bound by BookSearchViewHolder.
        SparseArray<Class<?>> viewHolders = new SparseArray<Class<?>>();
        viewHolders.put(0, BookSearchViewHolder.class);
        adapter = new ListAdapter2(MyApplication.getInstance(), bookList, viewHolders, null);
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(getScrollListener(getClass().getName(), adapter));

        emptyView = new EmptyView(this);
        emptyView.attachTo(listView);
        // The list starts with no books, so the empty placeholder is shown before any search.
        emptyView.showEmpty();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes bookList directly, which works because the adapter was
                // built on this same list object.
                Book book = bookList.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        });
        refreshView.bindTargetView(null, listView);//绑定出发事件视图，此处是listView,也可能是scrollView,recyclerView
        refreshView.setScrollListener(new PullToRefreshView.ScrollListener() {
            @Override
            public void onRefresh(PullToRefreshView view, int state) {
                // In state REFRESH_HEADER the first page is requested again from searchUrl and the results
                // replace the list. Every other state asks for the next page.
                if (PullToRefreshView.REFRESH_HEADER == state) {
                    requestSearch(searchUrl, false);
                    // A header pull always replaces the shown results, so replaceResults is forced
                    // true for that reply.
                    replaceResults = true;
                } else if (isSameUrl(requestedUrl, nextPageUrl)) {
                    //当页面地址相同时，表示已加载全部--拦截页面请求事件
                    refreshView.setRefreshComplete(11);
                    ToastUtil.showToast(R.string.toast_no_more_data);
                } else {
                    // A next-page pull must append, so replaceResults is cleared before the
                    // request goes out.
                    replaceResults = false;
                    requestSearch(nextPageUrl, false);
                }
            }

            @Override
            public void onStateChanged(PullToRefreshView view, int state) {
            }
        });
    }

    /**
     * Sends the spider task with id 156 and the search-list method, optionally behind a progress
     * dialog. onTask handles only replies with that service key and id.
     */
    private void requestSearch(String url, boolean showDialog) {
        if (!StringUtils2.isEmpty(url)) {
            if (showDialog) {
                showProgressDialog(getString(R.string.main_load_wait_text), true, null);
            }
            sendTask(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 156,
                    url, AppConstants.ApiConstants.ApiMethods.getSearchBookListMethod);
            // Recorded after sending, so the next-page check compares against a page that was
            // really requested.
            requestedUrl = url;
        } else {
            // With nothing to send, the pull is still ended so the refresh view does not stay in
            // its refreshing state.
            refreshView.setRefreshComplete(11);
        }
    }

    private void updateList() {
        // The placeholder is shown only when no books remain; the list is then redrawn from
        // bookList either way.
        if (bookList.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes the raw query text and returns one of three things: the first-page search URL, null
     * when the query holds a banned word, or the input unchanged when StringUtils2 reports it
     * empty.
     */
    private String buildSearchUrl(String url) {
        if (!StringUtils2.isEmpty(url)) {
            if (isBannedKeyword(url)) {
                ToastUtil.showLongToast("您搜索的关键词中包含国家法律法规不允许的词汇，不予搜索，请谅解！");
                url = null;
            } else {
                // Example: query abc becomes bookSearchUrl +
                // "?page=1&searchtype=-1&searchword=abc".
                StringBuilder searchUrlStr = new StringBuilder();
                searchUrlStr.append(AppConstants.ApiConstants.ApiHosts.bookSearchUrl);
                searchUrlStr.append("?page=").append(1);
                searchUrlStr.append("&searchtype=").append(-1);
                searchUrlStr.append("&searchword=");
                try {
                    // The query is percent-encoded from its GB2312 bytes. If that charset is
                    // unsupported, the raw text is appended unencoded instead.
                    searchUrlStr.append(URLEncoder.encode(url.toString(), "gb2312"));
                } catch (UnsupportedEncodingException e) {
                    searchUrlStr.append(url);
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // A fresh query always replaces the list, and its URL is kept in searchUrl for
                // later header pulls.
                replaceResults = true;
                searchUrl = searchUrlStr.toString();
                url = searchUrl;
            }
        }
        return url;
    }

    @Override
    public void onTask(Task result) {
        // Only spider replies with task id 156 are handled here, but every task, matched or not,
        // still reaches super.onTask.
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(result.getServiceKey()) && 156 == result.getTaskId()) {
            dismissDialog();
            // The dialog and the pull are ended for success and failure alike.
            refreshView.setRefreshComplete(11);
            if (1 == result.getStatus()) {
                // The reply's data string is stored as the next-page URL before its book list is
                // checked.
                nextPageUrl = result.getData();
                if (result.result != null) {
                    List<Book> books = (List<Book>) result.result;
                    if (replaceResults) {
                        bookList.clear();
                    }
                    // A reply with zero books shows a "no related books" toast. After a new query
                    // this leaves the list cleared, and updateList then shows the empty view.
                    if (books.size() == 0) {
                        ToastUtil.showToast("没有相关书籍~");
                    }
                    bookList.addAll(books);
                }
            } else {
                // On failure the list and nextPageUrl keep their previous values.
                ToastUtil.showToast(R.string.toast_http_error);
            }
            updateList();
        }
        super.onTask(result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because adapter is set only once setupListView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 其他界面跳转到搜索界面
     */
    public static void launchSearch(boolean finishOldTop) {
        ActivityStack.getInstance().startActivity(BookSearchActivity.class, finishOldTop);
    }

    //判断是否为禁止词汇
    private boolean isBannedKeyword(String keyword) {
        boolean banned = false;
        KeyWordFilter filter = RemoteConfig.getKeyWordFilter();
        // The filter applies only when its version is not -1 and either equals this app's version
        // code or is -2. Example: filter version 35 applies for app version 35 but not for 36.
        if (filter != null && -1 != filter.getVersion() && (MyApplication.getInstance().getVersionCode() == filter.getVersion() || -2 == filter.getVersion())) {
            Set<String> channels = filter.getChannels();
            // A non-empty channel set limits the filter to those channels, so other channels skip
            // the word check. A null or empty set applies it everywhere.
            if (channels != null && channels.size() != 0 && !channels.contains(MyApplication.getInstance().getChannel())) {
                return false;
            }
            Set<String> words = filter.getWords();
            banned = containsAnyWord(words, keyword);
        }
        return banned;
    }

    //两个连接是否是同一个连接
    private boolean isSameUrl(String url1, String url2) {
        // A missing URL on either side never matches, so a next-page pull goes ahead.
        if (url1 == null || url2 == null) {
            return false;
        }
        if (url1.equals(url2)) {
            return true;
        }
        // Parts before the first '?' must be equal before the query parts are compared at all.
        int index1 = url1.indexOf("?");
        int index2 = url2.indexOf("?");
        String baseUrl1 = index1 == -1 ? url1 : url1.substring(0, index1);
        String baseUrl2 = index2 == -1 ? url2 : url2.substring(0, index2);
        if (baseUrl1.equals(baseUrl2)) {
            String params1 = index1 == -1 ? url1 : url1.substring(index1);
            String params2 = index2 == -1 ? url1 : url2.substring(index2);
            if (params1.equals(params2)) {
                return true;
            }
            // Each query part keeps its leading '?', which stays on the first pair, so the first
            // pair must match while later pairs may come in any order. Example: a?p=1&q=2&r=3 and
            // a?p=1&r=3&q=2 split into the same three pairs and match.
            String[] pairs1 = params1.split("&");
            String[] pairs2 = params2.split("&");
            if (containsAllParams(pairs1, pairs2) && containsAllParams(pairs2, pairs1)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsAnyWord(Set<String> words, String keyword) {
        if (words != null) {
            for (String word : words) {
                // Plain substring test: the word ab matches the query xaby.
                if (keyword.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arrays of different length never match. Each entry of pairs2 must equal some entry of
     * pairs1.
     */
    private boolean containsAllParams(String[] pairs1, String[] pairs2) {
        if (pairs1 == null || pairs2 == null || pairs1.length != pairs2.length) {
            return false;
        }
        int length = pairs1.length;
        // isSameUrl runs this in both directions. Duplicates only count for membership, so [x,x,y]
        // and [x,y,y] still pass both checks.
        for (String pair : pairs2) {
            boolean hasParam = false;
            for (int i = 0; i < length; i++) {
                if (pair.equals(pairs1[i])) {
                    hasParam = true;
                    break;
                }
            }
            if (!hasParam) {
                return false;
            }
        }
        return true;
    }

}
