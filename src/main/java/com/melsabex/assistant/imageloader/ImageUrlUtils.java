/*
 * Turns cloud-scheme image URLs into REST download or thumbnail URLs for the loader, and appends
 * or reads the optional [width,height] suffix those URLs carry. createTask ties the helpers
 * together: it strips the scheme and suffix to get the file path, picks a thumbnail URL when the
 * parsed size is within the limit, and names the cached file by an MD5 of the original URL.
 */
package com.melsabex.assistant.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.melsabex.assistant.imageloader.config.LoaderConfig;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.melsabex.assistant.imageloader.core.ImageRequest;

import org.ixrotor.util.Md5Utils;
import org.ixrotor.util.ParseUtils;

public class ImageUrlUtils {

    public static ImageRequest createTask(ImageView imageView, String url, int scaledWidth, int scaledHeight, int width, int height, int maxWidth, DisplayOptions options) {
        ImageRequest task = null;
        if (!TextUtils.isEmpty(url) && url.startsWith(LoaderConfig.UrlSchemes.pcsScheme)) {
            String path = toPath(url);

            task = new ImageRequest();
            // Each dimension must be 1 to 1600 for a thumbnail; [800,600] yields a thumbnail URL,
            // while [-1,-1] or [2000,600] falls back to the full download URL.
            if (scaledWidth > 0 && scaledWidth <= 1600 && scaledHeight > 0 && scaledHeight <= 1600) {
                task.url = thumbnailUrl(path, scaledWidth, scaledHeight);
            } else {
                task.url = ImageUrlUtils.toCloudUrl(url);
            }
            // name and fileName come from the original URL including its suffix, so different
            // requested sizes of one file get different cache file names.
            task.name = url;
            task.width = width;
            task.height = height;
            task.maxWidth = maxWidth;
            task.fileName = Md5Utils.md5Base36(url);
            task.imageView = imageView;


            task.setOptions(options);

        }
        // Stays null when the url is empty or lacks the cloud scheme.
        return task;
    }

    public static String withSizeSuffix(String url, int scaledWidth, int scaledHeight) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(LoaderConfig.UrlSchemes.pcsScheme)) {
                // Out-of-range sizes are clamped to 1600 rather than dropped, so width 0 and
                // height 900 append [1600,900].
                if (scaledWidth <= 0 || scaledWidth > 1600) {
                    scaledWidth = 1600;
                }
                if (scaledHeight <= 0 || scaledHeight > 1600) {
                    scaledHeight = 1600;
                }
                url += "[" + scaledWidth + "," + scaledHeight + "]";
            }
        }
        return url;
    }


    public static int[] parseSizeSuffix(String url) {
        int[] scaled = {-1, -1};
        if (!TextUtils.isEmpty(url) && url.startsWith(LoaderConfig.UrlSchemes.pcsScheme)) {
            int start = url.indexOf("[");
            int end = url.indexOf("]");
            // Only the first [ and first ] are read; a missing bracket, ] before [, or anything
            // but exactly two comma-separated parts leaves both -1, and an unparsable number gives
            // -1 for that side alone.
            if (-1 < start && start < end) {
                String spacer[] = url.substring(start + 1, end).split(",");
                // 这里你长宽的参数  
                if (spacer != null && spacer.length == 2) {
                    scaled[0] = ParseUtils.parseInt(spacer[0], -1);
                    scaled[1] = ParseUtils.parseInt(spacer[1], -1);
                }
            }
        }
        return scaled;
    }


    public static String toCloudUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(LoaderConfig.UrlSchemes.pcsScheme)) {
                // What remains after removing the scheme is trimmed and appended unencoded as the
                // path parameter.
                url = url.replace(LoaderConfig.UrlSchemes.pcsScheme, "").trim();

                String header = "https://pcs.baidu.com/rest/2.0/pcs/file?&method=download&access_token=";

                // The token is read on every call, so a changed token applies to the next URL
                // built.
                String token = LoaderConfig.PcsToken.getToken();

                StringBuilder builder = new StringBuilder();
                builder.append(header).append(token).append("&").append("path=").append(url);
                url = builder.toString();
            }
        }

        return url;
    }

    private static String thumbnailUrl(String path, int width, int height) {
        String url = "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?&method=generate";
        url += ("&access_token=" + LoaderConfig.PcsToken.getToken());
        url += ("&path=" + path);
        url += ("&quality=100");
        url += ("&width=" + width);
        url += ("&height=" + height);
        return url;
    }

    private static String toPath(String url) {
        int head = LoaderConfig.UrlSchemes.pcsScheme.length();
        // The path runs from just past the scheme to the first [, or to the end; if that span
        // would be empty the url is returned unchanged.
        int end = url.indexOf("[");
        if (end < 0) {
            end = url.length();
        }
        if (head < end) {
            url = url.substring(head, end);
        }
        return url;
    }
}
