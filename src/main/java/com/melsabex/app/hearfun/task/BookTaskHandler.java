/*
 * Turns fetched book-site responses into app data for the task queue. isBlocked copies each task's
 * url, method, index or page into its extras before the base check runs. executeRemote then, by
 * action, parses the JSON in the task data into book groups, sections, lists, details or chapters,
 * sets task.result or status 2, and enqueues the task. For a status 4 response of type 2, the
 * first eval(...) in the data is rewritten by buildEvalParams. cancel passes such a task's data to
 * requestAndRewriteUrl, which rebuilds the spider url from a window.open(...) call and dispatches
 * the task again. Action 106 also hands its play url to ChapterDownloadManager on the main thread.
 */
package com.melsabex.app.hearfun.task;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.domain.http.JsBridge;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewitem.BookGroupViewItem;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Spider task handler. isBlocked fills each task's extras from its params, executeRemote parses the
 * response by action, and cancel triggers a script rewrite of the task url.
 */
public class BookTaskHandler extends BaseTask {

    // Removes and returns the category with the given name; if none matches, null is returned.
    private Category takeCategoryByName(String src, List<Category> categories) {
        Category ret = null;
        // A null name, a null list or an empty list skips the search and leaves the list
        // untouched.
        if (src != null && categories != null && categories.size() > 0) {
            for (Iterator<Category> it = categories.iterator(); it.hasNext(); ) {
                Category category = it.next();
                if (src.equals(category.getName())) {
                    ret = category;
                    // Removing through the iterator rather than the list avoids a
                    // ConcurrentModificationException, and the break stops iterating right after
                    // the change.
                    it.remove();
                    break;
                }
            }
        }
        return ret;
    }

    // Evaluates the page script and rebuilds the task url from the window.open(...) expression, then restarts the task.
    private void requestAndRewriteUrl(String url, final String taskId) {
        // The rewrite happens inside this callback: result is read as a query string and source as
        // the text holding the window.open( call.
        JsBridge bridge = new JsBridge(new JsBridge.JsResultCallback() {

            @Override
            public void onResult(String source, String result) {
                String key = null, value = null;
                Map<String, String> params = new HashMap<String, String>();
                // For a=1&b=2 this gives params {a=1, b=2}. A pair without '=' maps to an empty
                // string, only the text between the first and second '=' is kept as the value, and
                // a repeated key overwrites the earlier one.
                String[] kvs = result.split("&");
                String[] arrays;
                if (kvs != null) {
                    for (String kv : kvs) {
                        arrays = kv.split("=");
                        if (arrays != null && arrays.length > 0) {
                            key = arrays[0];
                            value = arrays.length > 1 ? arrays[1] : "";
                            params.put(key, value);
                        }
                    }
                }

                String tp = "window.open(";
                String[] contents;
                // Only the first window.open( in source is used. If there is none, the task is
                // left unchanged and is not dispatched.
                int startIndex = source.indexOf(tp);
                if (-1 != startIndex) {
                    int endIndex = source.indexOf(")", startIndex);
                    // The arguments run to the first ')' after the call, so
                    // window.open("a"+k+".html","_self") gives "a"+k+".html","_self".
                    String actualScript = source.substring(startIndex + tp.length(), endIndex);

                    contents = actualScript.split(",");
                    if (contents != null && contents.length > 0) {
                        // Only the first argument, the url expression, is kept. Its quotes are
                        // stripped and it is split on '+', so the example gives the parts a, k and
                        // .html.
                        contents[0] = contents[0].replace("\"", "");
                        String[] exps = contents[0].split("\\+");
                        if (exps != null) {
                            Task task = getTask(taskId);
                            if (task != null) {
                                Bundle bundle = task.getExtras();
                                if (bundle != null) {
                                    // The new url keeps the scheme and host of the task's current
                                    // spider url.
                                    Uri uri = Uri.parse(bundle.getString(ExtraKeys.SpiderKeys.spiderUrl));
                                    String scheme = uri.getScheme();
                                    String host = uri.getHost();
                                    String path = uri.getPath();
                                    String last = uri.getLastPathSegment();
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(scheme);
                                    buffer.append("://");
                                    buffer.append(host);

                                    // When the last segment contains a dot, its directory is kept,
                                    // so /book/12/index.html becomes /book/12/ and is appended. A
                                    // path left as a bare / is dropped, and without a dotted last
                                    // segment no path is added at all.
                                    if (!TextUtils.isEmpty(last) && last.contains(".")) {
                                        path = path.replace(last, "");
                                        if (path.length() > 1) {
                                            buffer.append(path);
                                        }
                                    }

                                    String tmp = null;
                                    for (int i = 0, length = exps.length; i < length; i++) {
                                        tmp = exps[i];
                                        if (params.containsKey(tmp)) {
                                            tmp = params.get(tmp);
                                            buffer.append(tmp);
                                        } else {
                                            buffer.append(tmp);
                                        }
                                    }
                                    // The url is written back and setExtras is called before
                                    // dispatchPending, so the dispatched task requests the rebuilt
                                    // address. isBlocked will not overwrite it because the extras
                                    // are no longer null.
                                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, buffer.toString());
                                    task.setExtras(bundle);
                                    dispatchPending(taskId);
                                    Logger.debug("new-url=" + buffer.toString());
                                }
                            }
                        }
                    }
                }
            }

        });
        // The argument is the task data handed over by cancel. The callback above does all
        // remaining work.
        bridge.loadScript(url);

    }

    // Replaces the first eval(...) call with a script that serializes the function parameters as a query string.
    private String buildEvalParams(String content) {
        Logger.debug("jsonData=" + content);
        // The parameter names run from the first '(' to the next ')', so content starting with
        // function(p,a,c){...} gives p, a and c.
        int start = content.indexOf("(");
        int end = content.indexOf(")", start);
        String paramsDesc = content.substring(start + 1, end);
        String[] params = paramsDesc.split(",");

        StringBuffer buffer = new StringBuffer();
        // For p, a and c, this builds var param="p="+p+"&"+"a="+a+"&"+"c="+c+"&""". Its value is a
        // query string such as p=1&a=2&c=3&, which is the format requestAndRewriteUrl splits on &
        // and =.
        buffer.append("var param=");
        for (String param : params) {
            buffer.append("\"").append(param.trim()).append("=\"").append("+").append(param.trim()).append("+").append("\"&\"").append("+");
        }
        buffer.append("\"\"");

        // Only the first script piece containing eval( is changed. If no piece has one, the pieces
        // are joined again unchanged.
        List<String> scripts = JsBridge.splitScript(content);
        String script = null;
        for (int i = 0, size = scripts.size(); i < size; i++) {
            script = scripts.get(i);
            int start2 = script.indexOf("eval(");
            if (-1 == start2) {
                continue;
            } else {
                int end2 = script.indexOf(")", start2);
                // target is the text inside eval( up to the next ')', and it is passed to
                // buildCallScript together with the variable name param.
                String target = script.substring(start2 + "eval(".length(), end2);
                // Both inserts use index i, so the param declaration lands just before the call
                // that replaces the eval piece. The loop then stops, because the list has shifted.
                scripts.remove(i);
                scripts.add(i, JsBridge.buildCallScript(target, "param", false));
                scripts.add(i, buffer.toString());

                break;
            }
        }
        return JsBridge.buildScript(scripts);
    }

    /**
     * Builds the home page groups. The first is a recommend group from the weekly list. After it
     * comes one category group for each entry of the category recommend array, in array order,
     * each paired with its Category taken out of the parsed category list. Nothing in this method
     * catches exceptions.
     */
    private List<BookGroupViewItem> parseBookPage(String json) {
        List<BookGroupViewItem> ret = new ArrayList<BookGroupViewItem>();

        JsonParser parser = new JsonParser();
        JsonObject jObject = parser.parse(json).getAsJsonObject();

        Type bookType = new TypeToken<List<Book>>() {}.getType();
        List<Book> books = GsonHolder.getInstance().fromJsonElement(jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.weekRecommendBookListKey), bookType);
        ret.add(BookGroupViewItem.createRecommendGroup(books));
        // The weekly list is stored in DataCache before the books variable is reused for the
        // category lists below.
        DataCache.getInstance().put(AppConstants.RecommendKeys.weekRecommendBookListKey, books);

        Type cateType = new TypeToken<List<Category>>() {}.getType();
        List<Category> categories = GsonHolder.getInstance().fromJsonElement(jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.categoryListKey), cateType);

        JsonArray jArray = null, jBookArray = null;
        JsonObject jCategory = null;
        String categoryName = null;
        jArray = jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.categoryRecommendListKey);
        for (int i = 0, size = jArray.size(); i < size; i++) {
            jCategory = jArray.get(i).getAsJsonObject();
            categoryName = jCategory.get(AppConstants.ApiConstants.BookListKeys.categoryNameKey).getAsString();

            jBookArray = jCategory.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.categoryRecommendBookListKey);
            books = GsonHolder.getInstance().fromJsonElement(jBookArray, bookType);
            // Each matched category is removed from the list, so a repeated name gets no
            // category unless the list holds that name twice.
            ret.add(BookGroupViewItem.createCategoryGroup(books, takeCategoryByName(categoryName, categories)));

        }

        return ret;
    }

    /**
     * Used for action 101, where the whole data string is a single JSON array of chapters.
     */
    private List<Chapter> parseChapters(String json) {
        Type type = new TypeToken<List<Chapter>>() {}.getType();
        return GsonHolder.getInstance().fromJsonType(json, type);
    }

    /**
     * Reads the profile, the main book, the relative books and the same-type books in four
     * separate try blocks, so each part is attempted even after an earlier one fails. Any failure
     * sets status 2 and leaves task.result unset. Otherwise the result is {mainBook,
     * relativeBooks, sameTypeBooks}, in that order.
     */
    private void parseBookDetail(Task task) {
        String json = task.getData();
        JsonParser parser = new JsonParser();
        JsonObject jObject = parser.parse(json).getAsJsonObject();
        boolean result = true;
        String profile = null;
        Book mainBook = null;
        List<Book> relativeBooks = null;
        List<Book> sameTypeBooks = null;

        try {
            profile = jObject.get(AppConstants.ApiConstants.BookListKeys.bookProfileBookDetailKey).getAsString();
        } catch (Exception e) {
            result = false;
            if (Logger.isDebug) {
                e.printStackTrace();
            }
        }
        JsonArray jArray = null;
        try {
            JsonElement jElement = jObject.get(AppConstants.ApiConstants.BookListKeys.bookDetailKey);
            mainBook = GsonHolder.getInstance().fromJsonElement(jElement, Book.class);
            // The profile comes from its own key and is copied onto the main book. If reading it
            // failed, null is set here, but status 2 is already decided.
            mainBook.setProfile(profile);
        } catch (Exception e) {
            result = false;
            if (Logger.isDebug) {
                e.printStackTrace();
            }
        }
        Type bookType = new TypeToken<List<Book>>() {}.getType();
        try {
            jArray = jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.relativeBookListKey);
            relativeBooks = GsonHolder.getInstance().fromJsonElement(jArray, bookType);
        } catch (Exception e) {
            result = false;
            if (Logger.isDebug) {
                e.printStackTrace();
            }
        }
        try {
            jArray = jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.sameTypeBookListKey);
            sameTypeBooks = GsonHolder.getInstance().fromJsonElement(jArray, bookType);
        } catch (Exception e) {
            result = false;
            if (Logger.isDebug) {
                e.printStackTrace();
            }
        }
        if (!result) {
            task.setStatus(2);
        } else {
            task.result = new Object[]{mainBook, relativeBooks, sameTypeBooks};
        }
    }

    /**
     * Search results for action 156. The book list becomes task.result, or status 2 is set on
     * failure. Either way, the task data is then replaced by the next-page value, so the raw JSON
     * is gone after this call.
     */
    private void parseBookList(Task task) {
        String json = task.getData();
        JsonParser parser = new JsonParser();
        JsonObject jObject = parser.parse(json).getAsJsonObject();

        Type bookType = new TypeToken<List<Book>>() {}.getType();
        List<Book> books = null;
        try {
            books = GsonHolder.getInstance().fromJsonElement(jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.searchBookListKey), bookType);
            task.result = books;
        } catch (Exception e) {
            if (Logger.isDebug) {
                e.printStackTrace();
            }
            task.setStatus(2);
        }

        task.setData(jObject.get(AppConstants.ApiConstants.BookListKeys.searchBookListNextPageKey).getAsString());
    }

    /**
     * Flattens three ranked lists into one list for a sectioned view. Each non-empty list gets a
     * header Book first: view type 1, not clickable, section id 1, 2 or 3. Its books follow, each
     * tagged with the same section name. A missing or empty list adds no header, so with only the
     * new-book list present the result is [header 2, its books]. A null map sets status 2.
     */
    private void parseBookSections(Task task) {
        Type mapType = new TypeToken<Map<String, List<Book>>>() {}.getType();
        Map<String, List<Book>> map = GsonHolder.getInstance().fromJsonType(task.getData(), mapType);
        if (map != null) {
            List<Book> ret = new ArrayList<Book>();
            // Indexes 0, 1 and 2 name the today-hot, new and month-top sections, so this array
            // needs three entries whenever those lists are present.
            String[] rankSections = RemoteConfig.getRankSections();
            List<Book> books = null;
            Book sectionBook = null;

            books = map.get(AppConstants.ApiConstants.BookListKeys.todayHotBookListKey);
            if (books != null && books.size() > 0) {
                sectionBook = new Book();
                sectionBook.section = rankSections[0];
                sectionBook.setViewType(1);
                sectionBook.setViewSectionId(1);
                sectionBook.setClickable(false);
                ret.add(sectionBook);
                for (int i = 0, size = books.size(); i < size; i++) {
                    Book book = books.get(i);
                    book.section = sectionBook.section;
                    ret.add(book);
                }
            }
            books = map.get(AppConstants.ApiConstants.BookListKeys.newBookListKey);
            if (books != null && books.size() > 0) {
                sectionBook = new Book();
                sectionBook.section = rankSections[1];
                sectionBook.setViewType(1);
                sectionBook.setViewSectionId(2);
                sectionBook.setClickable(false);
                ret.add(sectionBook);
                for (int i = 0, size = books.size(); i < size; i++) {
                    Book book = books.get(i);
                    book.section = sectionBook.section;
                    ret.add(book);
                }
            }
            books = map.get(AppConstants.ApiConstants.BookListKeys.monthTopBookListKey);
            if (books != null && books.size() > 0) {
                sectionBook = new Book();
                sectionBook.section = rankSections[2];
                sectionBook.setViewType(1);
                sectionBook.setViewSectionId(3);
                sectionBook.setClickable(false);
                ret.add(sectionBook);
                for (int i = 0, size = books.size(); i < size; i++) {
                    Book book = books.get(i);
                    book.section = sectionBook.section;
                    ret.add(book);
                }
            }
            task.result = ret;
        } else {
            task.setStatus(2);
        }
    }

    /**
     * Same flow as parseBookList, but for category book lists (action 154) and their keys. The
     * task data ends up as the category next-page value.
     */
    private void parseBookListByKey(Task task) {
        String json = task.getData();
        JsonParser parser = new JsonParser();
        JsonObject jObject = parser.parse(json).getAsJsonObject();

        Type bookType = new TypeToken<List<Book>>() {}.getType();
        List<Book> books = null;
        try {
            books = GsonHolder.getInstance().fromJsonElement(jObject.getAsJsonArray(AppConstants.ApiConstants.BookListKeys.categoryBookListKey), bookType);
            task.result = books;
        } catch (Exception e) {
            if (Logger.isDebug) {
                e.printStackTrace();
            }
            task.setStatus(2);
        }

        task.setData(jObject.get(AppConstants.ApiConstants.BookListKeys.categoryListNextPageKey).getAsString());
    }

    @Override
    public Task createTask(int action) {
        Task task = super.createTask(action);
        task.setRemote(true);
        return task;
    }

    @Override
    protected boolean isBlocked(Task task) {
        int action = task.getAction();
        Object[] params = task.getParams();
        Bundle bundle = task.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
            String url = null;
            String method = null;

            switch (action) {
                case 102:
                case 106:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
                case 103:
                case 104:
                    url = null == params[0] ? "" : (String) params[0];
                    // For 103 and 104, params[1] is an index unboxed from Integer, so a null there
                    // throws a NullPointerException.
                    int curIndex = (Integer) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putInt(ExtraKeys.SpiderKeys.spiderCurIndex, curIndex);
                    break;
                case 153:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
                case 101:
                    // Action 101 also needs a BasePage in params[2], which is stored as JSON under
                    // spiderPage.
                    BasePage basePage = (BasePage) params[2];
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderPage, GsonHolder.getInstance().getGson().toJson(basePage));
                    break;
                case 154:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
                case 155:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
                case 156:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
                case 157:
                    url = null == params[0] ? "" : (String) params[0];
                    method = null == params[1] ? "" : (String) params[1];
                    bundle.putString(ExtraKeys.SpiderKeys.spiderUrl, url);
                    bundle.putString(ExtraKeys.SpiderKeys.spiderMethod, method);
                    break;
            }

            // An action not listed above still gets an empty bundle, and because the extras are
            // then non-null it is never filled on a later check.
            task.setExtras(bundle);
        }

        return super.isBlocked(task);
    }

    @Override
    public String getName() {
        return AppConstants.ActionKeys.TaskKeys.spiderTask;
    }

    @Override
    public boolean runTask(Task task) {
        return true;
    }

    @Override
    public void executeRemote(Task task) {
        if (task != null) {
            // status 1: success, 2: failed, 4: needs script evaluation
            if (1 == task.getStatus()) {
                switch (task.getAction()) {
                    case 153:
                        // Action 153 sets task.result here because parseBookPage returns its list
                        // instead of writing to the task.
                        List<BookGroupViewItem> items = parseBookPage(task.getData());
                        task.result = items;
                        break;
                    case 155:
                        parseBookSections(task);
                        break;
                    case 154:
                        parseBookListByKey(task);
                        break;
                    case 157:
                        parseBookDetail(task);
                        break;
                    case 156:
                        parseBookList(task);
                        break;
                    case 101:
                        List<Chapter> chapters = parseChapters(task.getData());
                        task.result = chapters;
                        break;
                }
            } else if (2 == task.getStatus()) {
                ToastUtil.showToastOnUiThread("现在有点忙，休息一下再试哦~", Toast.LENGTH_SHORT);
            } else if (4 == task.getStatus()) {
                // Only a response of type 2 gets its data replaced by the rewritten script; cancel
                // checks the same pair of values.
                if (2 == task.getResponseType()) {
                    String param = buildEvalParams(task.getData());
                    task.setData(param);
                }
            }

            // Action 106 is not parsed above. Its data is passed on as the play url when the
            // status is 1, and null is passed otherwise.
            if (task.getAction() == 106) {
                String url = null;
                Bundle bundle = task.getExtras();
                if (bundle != null) {
                    url = bundle.getString(ExtraKeys.SpiderKeys.spiderUrl);
                }
                String responseData = null;
                if (1 == task.getStatus()) {
                    responseData = task.getData();
                }

                // The download listeners change views, so the manager hears the url on the main thread.
                final String chapterUrl = url, playUrl = responseData;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ChapterDownloadListViewItem item = ChapterDownloadManager.getInstance().updateOnlinePlayUrl(chapterUrl, playUrl);
                        ChapterDownloadManager.getInstance().handleOnlinePlayUrl(item);
                    }
                });
            }
            enqueue(task);
        }
    }

    @Override
    public boolean cancel(Task task) {
        boolean ret = false;
        if (4 == task.getStatus() && 2 == task.getResponseType()) {
            ret = true;
            requestAndRewriteUrl(task.getData(), task.getUuid());
        }

        return ret;
    }
}
