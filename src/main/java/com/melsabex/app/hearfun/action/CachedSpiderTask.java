/*
 * Handles spider tasks by type: submit either answers a paged chapter list from the in-memory
 * DataCache or hands the task to runSpiderTask. runSpiderTask works on the "cache" executor: it
 * looks for a disk copy keyed by url and method, fetches through PageSpider when that copy is
 * missing, and passes the result to dispatchResult. On a disk hit the cached content is delivered
 * first, then the page is fetched again to refresh the file, and a copy of the task answers that
 * refresh. dispatchResult turns raw content into task results per type and can resubmit a task. A
 * next or previous chapter request that finds no chapter list therefore first fetches the list as
 * type 105, stores it in DataCache, then re-enters submit under its original type.
 */
package com.melsabex.app.hearfun.action;

import android.os.Bundle;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.AppConstants.ApiConstants;
import com.melsabex.app.hearfun.config.ExtraKeys;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.http.BasePage;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.FileReaders;
import com.melsabex.app.hearfun.util.FileWriters;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.spider.PageSpider;
import com.melsabex.app.hearfun.spider.PageSpider.SpiderResult;
import com.melsabex.app.hearfun.spider.TextProcessor;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.task.base.BaseTaskHandler;
import com.google.gson.reflect.TypeToken;
import com.thread.pool.ExecutorManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrotor.util.Md5Utils;

/**
 * 执行spider任务，并缓存结果
 */
public class CachedSpiderTask extends BaseTaskHandler {

    /**
     * Prefix of every debug log line this handler writes.
     */
    private static String logTag = "spider_action";

    // spider文本处理规则
    private TextProcessor textCleaner = new SpiderTextCleaner();

    /**
     * Processor handed to PageSpider.parse. Null becomes empty. A value starting with "/" gets the
     * home host in front, and one starting with "?" gets the book search URL. Anything else loses
     * backslashes and double quotes, has <br> and <br/> turned into newlines, &nbsp; into a space
     * and &#8226; into a middle dot, and is then trimmed. For example "/book/12" becomes homeUrl +
     * "/book/12", while " a<br>b " becomes "a\nb".
     */
    class SpiderTextCleaner implements TextProcessor {
        @Override
        public String process(String target) {
            if (target == null) {
                return "";
            } else if (target.startsWith("/")) {
                return ApiConstants.ApiHosts.homeUrl + target;
            } else if(target.startsWith("?")) {
                return ApiConstants.ApiHosts.bookSearchUrl + target;
            } else {
                // Only values that are neither paths nor query strings reach this cleanup, so a
                // path or query keeps its quotes and surrounding spaces.
                return target.replace("\\", "")
                        .replace("\"", "")
                        .replace("<br>", "\n")
                        .replace("<br/>", "\n")
                        .replace("&nbsp;", " ")
                        .replace("&#8226;", "·")
                        .trim();
            }
        }
    }

    /**
     * Cases 102/106 and 103/104 pass the raw download URL read from the spider JSON through
     * RemoteConfig and use its return value as the final URL.
     */
    private String resolveDownloadUrl(String target) {
        return RemoteConfig.resolveDownloadUrl(target);
    }

    /**
     * The disk cache file name is the base-36 MD5 of url and method joined by "|", so one url
     * fetched with two methods gets two files; a null method contributes the text "null" to the
     * key.
     */
    private String buildCacheKey(String url, String method) {
        return Md5Utils.md5Base36(url + "|" + method);
    }

    /**
     * 异步访问spider，并将数据缓存
     *
     * @param task
     * @param data
     */
    private void runSpiderTask(final Task task, final Bundle data) {
        // Without extras there is no URL to fetch, so the task ends at once with state 5 and
        // nothing goes to the executor.
        if (data == null) {
            task.setState(5);
            finishTask(task);
            return;
        }

        // 在线程池中执行spider任务
        ExecutorManager.getInstance().getExecutor("cache").execute(new Runnable() {
            @Override
            public void run() {
                //解析spider参数
                final String url = data.getString(ExtraKeys.SpiderKeys.spiderUrl);
                String method = data.getString(ExtraKeys.SpiderKeys.spiderMethod);

                // The key is built from the extras as they are now, so it follows any URL and
                // method rewrite submit made for chapter navigation.
                final String cacheKey = buildCacheKey(url, method);
                // readCache returns null while the disk cache preference is off, which the
                // emptiness check below treats as a miss.
                String resultData = readCache(cacheKey);

                PageSpider pageSpider = PageSpider.getInstance(false);

                // On a miss the page is fetched now, and status 1 content (the successful case) is
                // written to disk before dispatch. finishTask is skipped when dispatchResult
                // reports it resubmitted the task, because that second pass finishes it.
                if (StringUtils2.isEmpty(resultData)) {//从spider中获取数据
                    SpiderResult spiderResult = pageSpider.parse(url, method, textCleaner);

                    //成功获取数据,缓存
                    if (1 == spiderResult.status) {
                        writeCache(cacheKey, spiderResult.content);
                    }

                    //process spider data
                    if (dispatchResult(task, spiderResult, data)) {
                        finishTask(task);
                    }
                } else {
                    //缓存命中
                    Logger.debug(logTag + " Cache hit");
                    // Cached text is always dispatched as status 1, so it goes through the same
                    // per-type parsing as a fresh fetch.
                    SpiderResult spiderResult = new SpiderResult(1, resultData);

                    long t1 = System.currentTimeMillis();
                    // The copy is taken before dispatchResult changes the task's type, state or
                    // result, so the refresh below works from the request as submitted.
                    Task refreshTask = task.copy();//用于缓存更新后回调的task
                    if (dispatchResult(task, spiderResult, data)) {
                        //缓存生效
                        Logger.debug(logTag +  " handle time=" + (System.currentTimeMillis() - t1));
                        finishTask(task);
                    }

                    //更新缓存
                    spiderResult = pageSpider.parse(url, method, textCleaner);
                    if (1 == spiderResult.status) {//更新缓存
                        writeCache(cacheKey, spiderResult.content);
                        refreshTask.setSilent(true);
                        refreshTask.complete();
                    } else if (2 == spiderResult.status) {
                        if (dispatchResult(refreshTask, spiderResult, data)) {
                            finishTask(refreshTask);
                        }
                    } else {
                        refreshTask.setSilent(true);
                        refreshTask.complete();
                    }
                }
            }
        });
    }

    /**
     * 结果分发处理
     *
     * @param task   当前spider所在的task
     * @param result spider result
     * @return 是否完全处理完毕
     */
    private boolean dispatchResult(Task task, SpiderResult result, Bundle data) {
        // Becomes false only when case 105 resubmits the task. The caller must then not call
        // finishTask, because the resubmitted pass owns completion.
        boolean finished = true;
        // A failed chapter-list fetch answers under the type the caller asked for.
        if (105 == task.getType() && 1 != result.status) {
            // Example: a next-chapter request (103) was rewritten to 105, and its chapter-list
            // fetch returns status 2. The task goes back to type 103 before state 4 is set.
            task.setType(task.getExtraCode());
        }
        // Status 3 sets state 2 like the error branch below but does not copy the status into the
        // extra code.
        if (3 == result.status) {
            task.setResult(result.content);
            task.setState(2);
        } else if (1 == result.status) {//正常解析结果

            //更新task执行状态
            int taskType = task.getType();

            switch (taskType) {
                case 101://分页列表

                    List<Chapter> newChapters = parseChapters(result.content);
                    if (newChapters != null) {
                        // The whole list is stored in DataCache under the spider URL, so submit
                        // serves later pages of the same list from memory without another fetch.
                        String spiderUrl = data.getString(ExtraKeys.SpiderKeys.spiderUrl);
                        String pageStr = data.getString(ExtraKeys.SpiderKeys.spiderPage);
                        BasePage basePage = GsonHolder.getInstance().fromJsonClass(pageStr, BasePage.class);

                        //put to cache
                        DataCache.getInstance().put(spiderUrl, newChapters);

                        int totalCount = newChapters.size();
                        // Page count is the ceiling of total over page size. With 20 per page, 45
                        // chapters gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 chapters gives
                        // exactly 2.
                        int pageCount = (totalCount % basePage.getmPageCount() == 0 ? totalCount / basePage.getmPageCount() : totalCount / basePage.getmPageCount() + 1);
                        // Clamping lets the shorter last page be sliced: if that page's end index
                        // is 60 and there are 45 chapters, the slice ends at 45.
                        int endIndex = Math.min(totalCount, basePage.getPageEndIndex());

                        //构造分页数据
                        Bundle pageData = new Bundle();
                        // Only the requested page is serialized as the result, while total_pages
                        // and total_count describe the whole list.
                        task.setResult(GsonHolder.getInstance().getGson().toJson(newChapters.subList(basePage.getPageStartIndex(), endIndex)));
                        pageData.putInt("total_pages", pageCount);
                        pageData.putInt("total_count", totalCount);
                        task.setResultExtras(pageData);
                        task.setState(1);
                    } else {
                        // Reached when parseChapters returns null.
                        task.setState(2);
                    }
                    break;
                case 102:
                case 106:

                    // The content is read as a JSON object, and its download URL entry goes
                    // through resolveDownloadUrl. The resolved string is stored as the result even
                    // when empty, and state 2 marks that case.
                    String fullUrl = resolveDownloadUrl((String)GsonHolder.getInstance().fromJsonClass(result.content, Map.class).get(ApiConstants.BookListKeys.downloadUrlKey));

                    //put download url to task arg
                    task.setResult(fullUrl);

                    if (StringUtils2.isNotEmpty(fullUrl)) {
                        task.setState(1);
                    } else {
                        task.setState(2);
                    }

                    break;
                case 103:
                case 104:
                    String newUrl = resolveDownloadUrl((String)GsonHolder.getInstance().fromJsonClass(result.content, Map.class).get(ApiConstants.BookListKeys.downloadUrlKey));

                    // submit placed the chosen chapter on task.attachment; without it there is
                    // nothing to update and state 2 is set. The resolved URL is stored on that
                    // chapter, and the chapter, not the bare URL, is returned as JSON.
                    if (task.attachment != null  && task.attachment instanceof Chapter) {
                        Chapter chapter = (Chapter) task.attachment;
                        chapter.setOnlinePlayUrl(newUrl);
                        if (StringUtils2.isNotEmpty(newUrl)) {
                            task.setState(1);
                        } else {
                            task.setState(2);
                        }

                        task.setResult(GsonHolder.getInstance().getGson().toJson(chapter));
                    } else {
                        task.setState(2);
                    }

                    break;
                case 105://章节列表

                    List<Chapter> chapters = parseChapters(result.content);
                    // 恢复原任务类型
                    task.setType(task.getExtraCode());

                    if (chapters != null) {
                        String spiderUrl = data.getString(ExtraKeys.SpiderKeys.spiderUrl);

                        //put chapter list to cache
                        DataCache.getInstance().put(spiderUrl, chapters);

                        //schedule task
                        submit(task);
                        finished = false;
                    } else {
                        task.setState(2);
                    }
                    break;
                // Types 153 to 157, and any other type without a case here, return the content
                // unchanged with state 1.
                default:
                    task.setResult(result.content);
                    task.setState(1);
                    break;
            }

        } else if (2 == result.status) {
            task.setResult(result.content);
            task.setExtraCode(result.status);
            task.setState(4);
        } else {//错误
            task.setResult(result.content);
            task.setExtraCode(result.status);
            task.setState(2);
        }

        return finished;
    }

    /**
     * Reads content shaped as a JSON object whose chapter-list key holds the chapters, and numbers
     * them 0, 1, 2 in list order. Navigation indexes therefore line up with the list kept in
     * DataCache. Returns null when parsing yields no map or the key is absent; an empty list is
     * returned as is.
     */
    private List<Chapter> parseChapters(String result) {
        List<Chapter> chapters = null;
        Type type = new TypeToken<Map<String, List<Chapter>>>(){}.getType();
        Map<String, List<Chapter>> map = GsonHolder.getInstance().fromJsonType(result, type);

        if (map != null) {
            chapters = map.get(ApiConstants.BookListKeys.chapterKey);
            if (chapters != null && chapters.size() > 0) {
                int index = 0;//设置章节索引
                for (Chapter chapter : chapters) {
                    chapter.setIndex(index++);
                }
            }
        }

        return chapters;
    }

    /**
     * Writes to spiderDir plus the key only while the disk cache preference is on (default
     * diskCacheEnabled), and logs how long the write took.
     */
    private void writeCache(String key, String content) {
        if (Preferences.getBoolean(AppConstants.PlaybackSettings.diskCacheKey, AppConstants.PlaybackSettings.diskCacheEnabled)) {
            long t1 = System.currentTimeMillis();
            FileWriters.write(AppConstants.DirPaths.spiderDir + key, content, false);
            long t2 = System.currentTimeMillis();
            Logger.debug(logTag + " write file time=" + (t2 - t1));
        }
    }

    /**
     * Reads through the file prefix from the same directory and key that writeCache uses; with the
     * preference off it returns null.
     */
    private String readCache(String key) {
        String result = null;
        if (Preferences.getBoolean(AppConstants.PlaybackSettings.diskCacheKey, AppConstants.PlaybackSettings.diskCacheEnabled)) {
            result = FileReaders.read(AppConstants.UrlPrefixes.filePrefix + AppConstants.DirPaths.spiderDir + key);
        }
        return result;
    }

    @Override
    public String getName() {
        return AppConstants.ActionKeys.TaskKeys.spiderTask;
    }

    @Override
    public void submit(Task task) {
        // A null task is ignored without being finished.
        if (task == null) {
            return;
        }
        int taskType = task.getType();
        Bundle data = task.getExtras();
        switch (taskType) {
            case 101://获取分页列表

                String spiderUrl = data.getString(ExtraKeys.SpiderKeys.spiderUrl);
                String pageStr = data.getString(ExtraKeys.SpiderKeys.spiderPage);
                BasePage basePage = GsonHolder.getInstance().fromJsonClass(pageStr, BasePage.class);

                // On an in-memory hit, the page is cut from the list stored by an earlier 101 or
                // 105 dispatch and the task finishes on the calling thread. A miss goes to the
                // spider.
                ArrayList objs = DataCache.getInstance().get(spiderUrl, null, false);
                if (objs != null) {//获取缓存数据
                    int totalCount = objs.size();
                    // Same ceiling arithmetic and end clamping as case 101 in dispatchResult.
                    int pageCount = (totalCount % basePage.getmPageCount() == 0 ? totalCount / basePage.getmPageCount() : totalCount / basePage.getmPageCount() + 1);
                    int endIndex = Math.min(totalCount, basePage.getPageEndIndex());

                    //构造分页数据
                    Bundle pageData = new Bundle();
                    task.setResult(GsonHolder.getInstance().getGson().toJson(objs.subList(basePage.getPageStartIndex(), endIndex)));
                    task.setState(1);
                    pageData.putInt("total_pages", pageCount);
                    pageData.putInt("total_count", totalCount);
                    task.setResultExtras(pageData);
                    finishTask(task);
                } else {
                    runSpiderTask(task, data);
                }
                break;
            case 102:
            case 106:
                runSpiderTask(task, data);
                break;
            case 103:
            case 104:
                String spiderUrl1 = data.getString(ExtraKeys.SpiderKeys.spiderUrl);
                // 103 moves to the next chapter and 104 to the previous one, each clamped to the
                // list. At index 9 of 10 chapters, 103 stays on 9; at index 0, 104 stays on 0.
                int chapterIndex = data.getInt(ExtraKeys.SpiderKeys.spiderCurIndex);
                ArrayList chapters = DataCache.getInstance().get(spiderUrl1, null, false);
                if (chapters != null && chapters.size() > 0) {
                    Chapter chapter = null;
                    if (103 == taskType) {
                        chapterIndex = Math.min(chapters.size() - 1, chapterIndex + 1);
                        chapter = (Chapter) chapters.get(chapterIndex);
                    } else {
                        chapterIndex = Math.max(0, chapterIndex - 1);
                        chapter = (Chapter) chapters.get(chapterIndex);
                    }

                    // update chapter
                    task.attachment = chapter;

                    // update args
                    data.putString(ExtraKeys.SpiderKeys.spiderUrl, chapter.getDetailUrl());
                    // The extras are rewritten in place so runSpiderTask fetches the chosen
                    // chapter's detail page with the download-URL method; the disk cache key
                    // follows the new URL.
                    data.putString(ExtraKeys.SpiderKeys.spiderMethod, ApiConstants.ApiMethods.getChapterDownloadUrlMethod);
                    runSpiderTask(task, data);
                } else {
                    //重新获取章节列表
                    data.putString(ExtraKeys.SpiderKeys.spiderUrl, spiderUrl1);
                    // Without a cached list the request becomes a type-105 chapter-list fetch for
                    // the book URL, with the original type kept in the extra code. dispatchResult
                    // restores that type and resubmits once the list is cached.
                    data.putString(ExtraKeys.SpiderKeys.spiderMethod, ApiConstants.ApiMethods.getBookChapterListMethod);
                    task.setExtraCode(task.getType());// 保存原任务类型
                    task.setType(105);// 改为获取章节列表
                    runSpiderTask(task, data);
                }

                break;
            // Types 153 to 157 go straight to the spider, and dispatchResult's default branch
            // returns their content as is.
            case 153:
                runSpiderTask(task, data);
                break;
            case 154:
                runSpiderTask(task, data);
                break;
            case 155:
                runSpiderTask(task, data);
                break;
            case 156:
                runSpiderTask(task, data);
                break;
            case 157:
                runSpiderTask(task, data);
                break;
            // Unknown types are neither run nor finished.
            default:
                break;
        }
    }
}
