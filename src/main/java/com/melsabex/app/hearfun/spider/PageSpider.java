/*
 * Fetches HTML pages and extracts values from them into a JSON string, following extraction rules
 * read from remote configuration. The constructor loads a map of named rules plus a map from a
 * site key to an ordered list of rule names; parse picks that list by key and hands it to
 * parseUrl. parseUrl serves the page from a timed LRU cache or downloads it, then either builds
 * JSON through buildJson or returns the page's script text when the page looks like a script page.
 * buildJson runs parseProperty once per rule, and each call consumes the HTML it matched and
 * passes the rest on, so rule order follows the order of content in the page.
 */
package com.melsabex.app.hearfun.spider;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.config.AppConstants.ApiConstants.ApiHosts;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.ixrotor.util.StreamUtils;

public class PageSpider {

    public static final String baseUrl = ApiHosts.homeUrl;

    /**
     * Rule name to rule, parsed from the spider property JSON; replaced by an empty map when
     * parsing yields null.
     */
    private Map<String,Property> properties;

    /**
     * Site key to the rules applied to that site's pages, in the order they were listed in the
     * method JSON.
     */
    private Map<String, List<Property>> siteProperties;

    private Gson gson;

    private TextProcessor defaultFilter = new TextProcessor() {
        @Override
        public String process(String str) {
            return str;
        }
    };

    /**
     * Reads both configuration strings on every construction, so a new instance picks up whatever
     * RemoteConfig returns at that moment.
     */
    private PageSpider() {
        gson = GsonHolder.getInstance().getGson();

        String jsonStr = RemoteConfig.getSpiderPropertyFile();
        log("jsonstr=" + jsonStr);

        properties = gson.fromJson(jsonStr,
                new TypeToken<Map<String,Property>>(){}.getType());

        if (properties == null) {
            properties = new HashMap<>();
        }

        siteProperties = new HashMap<>();
        String mapJson = RemoteConfig.getSpiderMethodFile();

        log("jsonstr=" + mapJson);

        Map<String, List<String>> mtdMap = gson.fromJson(mapJson,
                new TypeToken<Map<String,List<String>>>(){}.getType());

        // A rule name with no entry in properties is added as null; parseProperty returns the text
        // unchanged for a null rule, so such names produce no output.
        if (mtdMap != null) {
            Set<String> keys = mtdMap.keySet();
            for (String key: keys) {
                List<Property> proList = new ArrayList<>();
                for (String pkey : mtdMap.get(key)) {
                    proList.add(properties.get(pkey));
                }
                siteProperties.put(key, proList);
            }
        }
    }

    /**
     * Status is 1 when content is extracted JSON, 2 when content is script text, and 3 with
     * content "error" when the download or key lookup failed.
     */
    public static class SpiderResult {
        public int status;
        public String content;
        public SpiderResult() {
        }

        public SpiderResult(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    private static PageSpider instance;
    /**
     * Passing true builds a throwaway instance that is not stored; otherwise one shared instance
     * is created on first use and reused.
     */
    public static PageSpider getInstance(boolean newInstance) {
        if (newInstance) {
            return new PageSpider();
        }

        if(instance == null) {
            instance = new PageSpider();
        }
        return instance;
    }

    /**
     * cacheSize is static, so it is already 50 when this instance field is initialized even though
     * it is declared below.
     */
    private LruCache<String, CachedPage> pageCache = new LruCache<>(cacheSize);
    private static int cacheSize = 50;
    /**
     * Cached pages older than this are downloaded again on the next request for the same URL.
     */
    private long cacheTimeoutMillis = 1000 * 60 * 60; //缓存一个小时

    // matchTag may hold several alternatives separated by '|'; the first one found between start and end wins
    private SpiderField findTag(String src, String matchTag, int start, int end, boolean forward) {
        // Example: matchTag "<b>|<strong>", src "x<strong>y", start -1, end 10; "<b>" is not
        // found, "<strong>" is at 1, which lies strictly between -1 and 10, so index 1 and key
        // "<strong>" are returned.
        SpiderField field = new SpiderField();
        int rst = -1;

        String[] matchTags = matchTag.split("\\|");
        if (matchTags != null && matchTags.length > 0) {
            for (String temp : matchTags) {
                if (forward)
                    rst = src.indexOf(temp);
                else
                    rst = src.lastIndexOf(temp);

                // Each alternative is searched over the whole string; a hit outside the open range
                // (start, end) is rejected and the next alternative is tried.
                if (start < rst && rst < end) {
                    matchTag = temp;
                    break;
                }
                rst = -1;
            }
        } else {
            if (forward)
                rst = src.indexOf(matchTag);
            else
                rst = src.lastIndexOf(matchTag);

            if (start >= rst || rst >= end) {
                rst = -1;
            }
        }

        field.index = rst;
        field.key = matchTag;
        return field;
    }

    /**
     * A cache entry is used only when it is younger than cacheTimeoutMillis and has content;
     * otherwise a fresh download replaces it.
     */
    private SpiderResult parseUrl(final List<Property> properties, final String url,
                                  TextProcessor filter) {
        CachedPage cachedPage = pageCache.get(url);
        SpiderResult spiderResult = new SpiderResult();
        String html_data;

        if (cachedPage != null
                && cachedPage.timestamp + cacheTimeoutMillis > System.currentTimeMillis()
                && StringUtils2.isNotEmpty(cachedPage.content)) {
            html_data = cachedPage.content;
        } else {
            html_data = download(url);

            // download reports every failure with the literal "error", which becomes status 3
            // without touching the cache.
            if ("error".equals(html_data)) {
                spiderResult.status = 3;
                spiderResult.content = "error";
                return spiderResult;
            }

            if (cachedPage == null) {
                cachedPage = new CachedPage();
            }

            cachedPage.content = html_data;
            cachedPage.timestamp = System.currentTimeMillis();
            pageCache.put(url, cachedPage);
        }
        Logger.debug("html_source_data=" + html_data);

        int type = checkScriptChallenge(html_data);

        if (type > 0) {
            spiderResult.status = 1;
            spiderResult.content = buildJson(properties, html_data, filter);
        } else if (type == 0) {
            spiderResult.status = 2;
            spiderResult.content = extractScript(html_data);
            // The script page is dropped from the cache so the next request for this URL downloads
            // it again instead of returning the same script.
            pageCache.remove(url);
        }

        return spiderResult;
    }

    /**
     * Appends "name":value, to builder, always ending with a comma, and returns the HTML left
     * after the match so the next rule starts from there.
     */
    private String parseProperty(Property property, StringBuilder builder, String html_data, TextProcessor filter) {
        if(null == property || null == builder) {
            return html_data;
        }

        // The key is written before any check of the text, so every non-null rule yields a key
        // even when nothing matches.
        builder.append("\"");
        builder.append(property.name);
        builder.append("\":");

        boolean skip = false;
        // limitStart cuts the text from its left; limitEnd then sets end, the right bound of the
        // search region within that cut text.
        int len = html_data.length(), start = 0, end = len, keyIndex = -1;

        if (!isEmpty(property.limitStart)) {
            // A limitStart that is not found writes the value empty.
            int limit = html_data.indexOf(property.limitStart);
            if (limit >= 0) {
                html_data = html_data.substring(limit + property.limitStart.length());
            } else {
                skip = true;
            }
        }

        if (!isEmpty(property.limitEnd)) {
            // end is an index into the already cut text. If limitEnd is set but absent, the
            // limit runs to the end of that text.
            end = html_data.indexOf(property.limitEnd);
            if (-1 == end) {
                end = html_data.length();
            }
        }

        String tag, tmp;
        SpiderField field;

        switch (parseFormat(property)) {
            case Property.SUB_PROPERTY_TYPE_NULL: {
                if (skip) {
                    builder.append("\"\",");
                    return html_data;
                }

                builder.append("\"");

                tag = property.startTag;

                // Start -1 lets a startTag at index 0 count as found.
                field = findTag(html_data, tag, -1, end, true);
                if (-1 != field.index) {
                    keyIndex = field.index;
                    tag = field.key;
                    // Backward: the value is the text between the last endTag before startTag and
                    // startTag itself; e.g. "<i>Title</i>" with startTag "</i>" and endTag "<i>"
                    // gives "Title". Afterwards the text resumes just past startTag.
                    if (Property.DIRECTION_BACKWARD.equals(property.direction)) {
                        tmp = html_data.substring(0, keyIndex);
                        tag = property.endTag;
                        field = findTag(tmp, tag, -1, end, false);
                        if (-1 != field.index) {
                            builder.append(applyFilter(tmp.substring(field.index + field.key.length()), filter));
                            builder.append("\",");
                            html_data = html_data.substring(property.startTag.length() + keyIndex);
                        } else {
                            builder.append("\",");
                        }
                    } else if (Property.DIRECTION_FORWARD.equals(property.direction)) {
                        // Forward: the value runs from just after startTag to the next endTag, and
                        // the text resumes past endTag. Because start is 0, an endTag right after
                        // startTag is not accepted and the value is written empty.
                        tmp = html_data.substring(keyIndex + tag.length());
                        tag = property.endTag;
                        field = findTag(tmp, tag, 0, end, true);
                        if (-1 != field.index) {
                            keyIndex = field.index;
                            tag = field.key;
                            builder.append(applyFilter(tmp.substring(0, keyIndex), filter));
                            builder.append("\",");
                            html_data = tmp.substring(keyIndex + tag.length());
                        } else {
                            builder.append("\",");
                        }
                    }
                } else {
                    builder.append("\",");
                }
            }
            break;

            case Property.SUB_PROPERTY_TYPE_ARR_SET:
            case Property.SUB_PROPERTY_TYPE_ARR_SIMPLE: {
                if (skip) {
                    builder.append("[],");
                    return html_data;
                }

                builder.append("[");

                // start is always 0 here, so the region is the text from the beginning up to end.
                tmp = html_data.substring(start, end);

                // preLen starts at the maximum so the first pass always runs.
                int preLen = Integer.MAX_VALUE;
                int len2 = tmp.length();
                int stored = -1;
                boolean mark = false;
                int count = 0;

                // stop when the count is reached or an element consumed nothing
                while (count < property.subPropertyArrCount && preLen > len2) {
                    // Each pass emits one element. stored marks where it began in builder so an
                    // element that consumed nothing can be removed after the loop.
                    count++;
                    preLen = len2;
                    stored = builder.length();

                    keyIndex = tmp.indexOf(property.startTag);
                    // Skips ahead to the element's startTag when it occurs later in the text;
                    // sub-properties then search from there.
                    if (keyIndex > 0) {
                        tmp = tmp.substring(keyIndex);
                    }

                    if (Property.SUB_PROPERTY_TYPE_ARR_SET == property.subPropertyType) {
                        builder.append("{");
                    }

                    for (String sub : property.subPropertyArr) {
                        mark = true;
                        Property sp = properties.get(sub);
                        tmp = parseProperty(sp, builder, tmp, filter);
                    }

                    // Moving past the element's endTag keeps the next pass from matching inside
                    // the element just read.
                    tag = property.endTag;
                    if (StringUtils2.isNotEmpty(tag)) {
                        int index = tmp.indexOf(tag);
                        if (-1 != index) {
                            tmp = tmp.substring(index + tag.length());
                        }
                    }

                    // Removes the comma left by the last sub-property before closing the element.
                    if (mark) {
                        builder.delete(builder.length() - 1, builder.length());
                    }

                    if (Property.SUB_PROPERTY_TYPE_ARR_SET == property.subPropertyType) {
                        builder.append("},");
                    } else {
                        builder.append(",");
                    }
                    mark = true;
                    len2 = tmp.length();
                }

                // The last pass made no progress, so its repeated element is deleted. E.g. two
                // matching items and an unlimited count: pass three consumes nothing and its
                // output is removed.
                if (preLen == len2) {
                    builder.delete(stored, builder.length());
                }

                trimTrailingComma(builder);

                builder.append("],");

                // The text after end is returned only when len, the length before any limitStart
                // cut, exceeds end; otherwise the text is returned without that cut.
                if (len > end) {
                    html_data = html_data.substring(end);
                }
            }
            break;

            case Property.SUB_PROPERTY_TYPE_SET: {
                if (skip) {
                    builder.append("{},");
                    return html_data;
                }

                builder.append("{");

                // One object: sub-properties are read in order from the bounded region, each
                // consuming what it matched.
                tmp = html_data.substring(start, end);

                boolean mark = false;
                for (String sub : property.subPropertyArr) {
                    mark = true;
                    Property sp = properties.get(sub);
                    tmp = parseProperty(sp, builder, tmp, filter);
                }

                if (mark) {
                    builder.delete(builder.length() - 1, builder.length());
                }

                builder.append("},");
                if (len > end) {
                    html_data = html_data.substring(end);
                }
                break;
            }
            default:
                break;
        }
        return html_data;
    }

    /**
     * A non-numeric or empty count becomes Integer.MAX_VALUE, so "[{a,b}]" has no element limit
     * and stops only when a pass makes no progress.
     */
    int parseIntOrMax(String str) {
        int ret = Integer.MAX_VALUE;
        try {
            ret = Integer.parseInt(str);
        } catch(Exception ignored) {
        }
        return ret;
    }

    // 0: value, 1: array of objects, 2: array of values, 3: object
    int parseFormat(Property property) {
        // Besides returning the type, this stores subPropertyType, subPropertyArr and
        // subPropertyArrCount on the rule, and parseProperty reads them right after the call.
        int type = Property.SUB_PROPERTY_TYPE_NULL;
        if (!isEmpty(property.format)) {
            if (property.format.endsWith("}")) {
                type = Property.SUB_PROPERTY_TYPE_SET;
                property.subPropertyType = Property.SUB_PROPERTY_TYPE_SET;
                property.subPropertyArr = property.format.substring(1, property.format.length() - 1).split(",");
            } else if (property.format.endsWith("]")) {
                // Example: "5[{title,url}]" gives count 5, type array of objects and
                // sub-properties ["title","url"]; "[a,b]" gives an uncounted array of values.
                property.subPropertyArrCount = parseIntOrMax(property.format.substring(0, property.format.indexOf("[")));
                String endFormat = property.format.substring(property.format.length() - 2, property.format.length());
                if (endFormat.equals("}]")) {
                    type = Property.SUB_PROPERTY_TYPE_ARR_SET;
                    property.subPropertyType = Property.SUB_PROPERTY_TYPE_ARR_SET;
                    property.subPropertyArr = property.format.substring(property.format.indexOf("{") + 1, property.format.indexOf("}")).split(",");
                } else {
                    type = Property.SUB_PROPERTY_TYPE_ARR_SIMPLE;
                    property.subPropertyType = Property.SUB_PROPERTY_TYPE_ARR_SIMPLE;
                    property.subPropertyArr = property.format.substring(property.format.indexOf("[") + 1, property.format.indexOf("]")).split(",");
                }
            }
        }
        return type;
    }

    /**
     * Returns the decoded page body, or "error" for any exception, for a redirect without
     * Location, or for a status other than 200, 206, 301 or 302.
     */
    private String download(final String url) {
        String html_data = "error";

        boolean mark = true;
        HttpURLConnection urlConnection = null;
        URL nextUrl;
        InputStream in;
        try {
            String tmp;
            String spiderUrl = url;

            Logger.debug("spider_url=" + spiderUrl);

            // Each 301 or 302 reopens the connection at the Location URL, with spaces encoded as
            // %20; the loop ends after the first non-redirect response.
            while (mark) {
                nextUrl = new URL(spiderUrl);

                urlConnection = (HttpURLConnection) nextUrl.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.setUseCaches(true);
                urlConnection.setConnectTimeout(1000 * 60);
                urlConnection.setReadTimeout(1000 * 60);
                urlConnection.setRequestMethod("GET");

                int begin = spiderUrl.indexOf("//") + 2;
                tmp = spiderUrl.substring(begin);
                int end = tmp.indexOf("/");
                if (-1 == end) {
                    end = tmp.indexOf("?");
                }

                if (-1 == end) {
                    end = spiderUrl.length();
                } else {
                    end += begin;
                }

                urlConnection.setRequestProperty("Host", nextUrl.getHost());

                urlConnection.setRequestProperty("User-Agent", " Mozilla/5.0 (Linux; U; Android 6.0.1; zh-cn; MI 3W Build/MMB29M) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/46.0.2490.85 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.1.1");
                urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                urlConnection.setRequestProperty("Accept-Language", "zh-CN,en-US;q=0.8");
                // Setting Accept-Encoding by hand stops HttpURLConnection from decompressing
                // transparently, which is why gzip is decoded below.
                urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                urlConnection.setRequestProperty("UA-CPU", "x86");
                urlConnection.setRequestProperty("Connection", "close");

                urlConnection.connect();
                int code = urlConnection.getResponseCode();

                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                    tmp = urlConnection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(tmp)) {
                        spiderUrl = tmp.replace(" ", "%20");
                        Logger.debug(">>重定向的URL:" + spiderUrl);
                    } else {
                        mark = false;
                    }

                    urlConnection.disconnect();
                    continue;
                }

                // Only these two codes produce a body; any other status leaves html_data as
                // "error".
                if ((code == HttpURLConnection.HTTP_OK) || (code == HttpURLConnection.HTTP_PARTIAL)) {
                    String contentEncoding = urlConnection.getContentEncoding();

                    Logger.debug("contentEncoding=" + contentEncoding);

                    if (!TextUtils.isEmpty(contentEncoding)) {
                        if (contentEncoding.equalsIgnoreCase("gzip")) {
                            in = new GZIPInputStream(urlConnection.getInputStream());
                        } else {
                            in = new BufferedInputStream(urlConnection.getInputStream());
                        }
                    } else {
                        in = new BufferedInputStream(urlConnection.getInputStream());
                    }

                    // The charset comes from remote configuration, not from the response headers.
                    html_data = StreamUtils.readStream(in, RemoteConfig.getSpiderUrlCharset());
                    in.close();
                }
                mark = false;
            }
        } catch (Exception e) {
            Logger.error(e);
            html_data = "error";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return html_data;
    }

    /**
     * Rules run in list order, each consuming the HTML its match used. Any exception in a rule
     * discards all output and returns an empty string, which parseUrl still reports as status 1.
     */
    private String buildJson(List<Property> properties, String source, TextProcessor filter) {
        long start = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        String html_data = source;

        for (Property property : properties) {
            try {
                html_data = parseProperty(property, builder, html_data, filter);
            } catch (Exception e) {
                if (Logger.isDebug) e.printStackTrace();
                return "";
            }
        }
        trimTrailingComma(builder);
        builder.append("}");
        log("spider_time =" + (System.currentTimeMillis() - start));
        return builder.toString();
    }

    // returns 0 when the page is a script page using eval(, otherwise 1
    private int checkScriptChallenge(String html_data) {
        // The second search starts at the first hit, so it returns that same index whenever one
        // exists; the test amounts to the lowered page containing "<script>" and "eval(".
        int result = 1;
        if (!TextUtils.isEmpty(html_data)) {
            html_data = html_data.toLowerCase();
            int start = html_data.indexOf("<script>");
            int end = html_data.indexOf("<script>", start);
            if (-1 != start && start == end
                    && html_data.contains("eval(")) {
                result = 0;
            }
        }
        return result;
    }

    private String extractScript(String html_data) {
        String lower = html_data.toLowerCase();
        int start = lower.indexOf("<script>");
        int end = lower.indexOf("</script>", start);
        // Returns the text between the first "<script>" and the next "</script>", matched in
        // any case as checkScriptChallenge does, or to the end of the page when it is not closed.
        return html_data.substring(start + "<script>".length(), -1 == end ? html_data.length() : end);
    }

    boolean isEmpty(String str) {
        return null == str || 0 == str.length();
    }

    /**
     * Values starting with "/" become absolute URLs by prefixing baseUrl, e.g. "/a/1.html" becomes
     * baseUrl + "/a/1.html"; other values lose double quotes, turn <br> and <br/> into newlines
     * and &nbsp; into spaces, and are trimmed.
     */
    private String cleanText(String source) {
        if (null == source) {
            return "";
        }

        String str;
        if (source.startsWith("/")) {
            str = baseUrl + source;
        } else {
            source = source.replaceAll("\"", "");
            source = source.replaceAll("<br>", "\n");
            source = source.replaceAll("<br/>", "\n");
            source = source.replaceAll("&nbsp;", " ");
            str = source.trim();
        }
        return str;
    }

    /**
     * A caller's filter replaces cleanText entirely, so its output is written into the JSON
     * without quote removal.
     */
    private String applyFilter(final String str, TextProcessor filter) {
        if (null != filter) {
            return filter.process(str);
        } else {
            return cleanText(str);
        }
    }

    /**
     * key selects which configured rule list applies to the page; the result carries one of the
     * statuses described on SpiderResult.
     */
    public SpiderResult parse(String url, String key, TextProcessor filter) {
        SpiderResult result = null;
        // An empty url or a key without rules gives status 3 with content "error".
        if (StringUtils2.isNotEmpty(url) && StringUtils2.isNotEmpty(key) && siteProperties.containsKey(key)) {
            result = parseUrl(siteProperties.get(key), url, filter);
        }

        if (null == result) {
            result = new SpiderResult(3, "error");
        }
        Logger.debug("content=" + result.content);
        return result;
    }

    void log(String str) {
        Logger.debug(str);
    }

    /**
     * Every value written by parseProperty ends with a comma, so the last one must be removed
     * before a closing bracket or brace. The builder must not be empty.
     */
    void trimTrailingComma(StringBuilder builder) {
        if (null != builder && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
    }
}
