/*
 * Gathers the constants shared by activities, services and the spider, grouped by use in nested
 * static classes. Most are compile-time values, but a few are computed when their class first
 * loads: the site address and the storage directories, which are created on disk at that moment.
 * Others are mutable per-process switches, such as defaultName and the PlaybackSettings flags.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;
import android.os.Environment;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.util.Logger;

import java.io.File;

/**
 * App-wide constants. Each value lives in one place here; task keys are the names the task
 * handlers return from getName().
 */
public class AppConstants {

	public static class IntentKeys {
		public static final String extraWhat = "extra_what";
		public static final String extraData = "extra_data";
		public static final String extraData1 = "extra_data1";
		public static final String extraData2 = "extra_data2";
		// Bundle key naming the process that sent a play message.
		public static final String extraComeFrom = "extra_come_from";
		// Request code of the deferred-layout screen.
		public static final int loginRequest = 1;
		// extraWhat marker: open a book's chapter list from the notification.
		public static final int fromNotification = 2;
	}

	/**
	 * defaultName is not final, so a process can set its own name; static fields are per process,
	 * so each process keeps its own copy.
	 */
	public static class AppInfo {
		public static final String mainActionName = "com.mfday.but.persist.hearfun.action.MAIN";
		// Splash wait in ms.
		public static final long timeoutMillis = 3000;
		// Sender name of this process: "app", the spider service or the play process.
		public static String defaultName = "app";
		// Analytics events are reported only while this is on; the one debug switch is Logger.DEBUG.
		public static final boolean debugEnabled = Logger.debugEnabled;
	}

	public static class ActionKeys {
		public static class TaskKeys {
			public static final String spiderTask = "spider_task";
			public static final String playMessageTask = "play_message_task";
			public static final String clientMessageTask = "client_message_task";
			public static final String coinWallTask = "coin_wall_task";
			public static final String updateUmengParamsTask = "update_umeng_params_task";
			public static final String fileOperatorTask = "file_operator_task";
			public static final String asyncInitTask = "async_init_task";
		}
	}

	public static class ApiConstants {
		public static class ApiHosts {
			// The site the app scrapes; the system property hearfun.site points it elsewhere.
			public static final String homeUrl = trimSlash(System.getProperty("hearfun.site", "http://www.520tingshu.com/"));
			/**
			 * The join yields a single '/' only because trimSlash stripped homeUrl's trailing
			 * slash.
			 */
			public static final String bookSearchUrl = homeUrl + "/search";
		}

		// Method names of the spider method file.
		public static class ApiMethods {
			public static final String getHomePageRecommendBookListMethod = "home_page";
			public static final String getRankBookListMethod = "rank_page";
			public static final String getCategoryBookListMethod = "category_page";
			public static final String getSearchBookListMethod = "search_page";
			public static final String getBookDetailPageDataMethod = "book_detail_page";
			public static final String getBookChapterListMethod = "chapter_list_page";
			public static final String getChapterDownloadUrlMethod = "chapter_download_url";
		}

		// JSON names the spider rules produce.
		public static class BookListKeys {
			public static final String weekRecommendBookListKey = "week_recommend";
			public static final String categoryListKey = "categories";
			public static final String categoryRecommendListKey = "category_recommends";
			public static final String categoryNameKey = "category_name";
			public static final String categoryRecommendBookListKey = "category_books";
			public static final String todayHotBookListKey = "today_hot";
			public static final String newBookListKey = "new_books";
			public static final String monthTopBookListKey = "month_top";
			public static final String categoryBookListKey = "category_book_list";
			public static final String categoryListNextPageKey = "category_next_page";
			public static final String searchBookListKey = "search_book_list";
			public static final String searchBookListNextPageKey = "search_next_page";
			public static final String bookProfileBookDetailKey = "book_profile";
			public static final String bookDetailKey = "book_detail";
			public static final String relativeBookListKey = "relative_books";
			public static final String sameTypeBookListKey = "same_type_books";
			public static final String chapterKey = "chapters";
			public static final String downloadUrlKey = "download_url";
		}
	}

	public static class RecommendKeys {
		// DataCache key of the home page's weekly recommendations.
		public static final String weekRecommendBookListKey = "week_recommend_books";
	}

	public static class Codes {
		// Download types; DownloadManager2 routes callbacks by them.
		public static class SubCodes {
			public static final int playerDownload = 2;
			public static final int chapterDownload = 3;
			public static final int apkDownload = 4;
		}
	}

	// Player controller events handled by PlayService.
	public static class IntCodes {
		public static final int toSmallPlayer = 1;
		public static final int toBigPlayer = 2;
		public static final int moveWindow = 4;
		public static final int nextChapter = 5;
		public static final int previousChapter = 6;
		public static final int openChapterList = 7;
		public static final int playStateChanged = 8;
		public static final int addFavorite = 9;
		public static final int removeFavorite = 10;
	}

	// Directories, each ending with '/'.
	public static class DirPaths {
		/**
		 * Created on disk when DirPaths first loads. The result of mkdirs is ignored, so the path
		 * is returned even when creation failed, for example without storage permission.
		 */
		public static final String rootDir = dir(Environment.getExternalStorageDirectory(), "hearfun");
		/**
		 * These subfolders are plain strings: unlike rootDir and the config folder, nothing here
		 * creates them.
		 */
		public static final String downloadDir = rootDir + "download/";
		public static final String apkDir = rootDir + "apk/";
		public static final String imageDir = rootDir + "image/";
		public static final String cacheDir = rootDir + "cache/";
		public static final String spiderDir = cacheDir + "spider/";
		// Downloaded config files; they replace the shipped assets of the same name.
		public static final String internalDir = internalDir();

		/**
		 * Reads rootDir for its fallback, which works only because rootDir is declared above
		 * internalDir. Static fields initialise in textual order, so reordering them would make
		 * this read rootDir as null.
		 */
		private static String internalDir() {
			Context context = MyApplication.getInstance();
			// When getInstance() returns null, for example if DirPaths loads before the
			// application object exists, a config folder under rootDir is used instead.
			return context != null ? dir(context.getFilesDir(), "config") : rootDir + "config/";
		}

		private static String dir(File parent, String name) {
			File dir = new File(parent, name);
			dir.mkdirs();
			// The trailing '/' lets callers append a file name directly, as in internalDir +
			// spiderRulesFile.
			return dir.getAbsolutePath() + "/";
		}
	}

	public static class UrlPrefixes {
		public static final String filePrefix = "file://";
		public static final String httpPrefix = "http://";
		public static final String httpsPrefix = "https://";
	}

	/**
	 * The two keys name the saved preferences for the switches below. The switches are static, so
	 * each process keeps its own copy, and a change made in one process is not seen by another.
	 */
	public static class PlaybackSettings {
		public static final String diskCacheKey = "disk_cache";
		public static final String autoPlayKey = "auto_play";
		// Disk-cache default, then the user's choice.
		public static boolean diskCacheEnabled = true;
		// Auto-play default, then the user's choice.
		public static boolean autoPlayEnabled = true;
		// True while a sleep timer or chapter countdown runs.
		public static boolean alarmActive = false;
	}

	public static class ServiceConfig {
		public static final String spiderServiceClassName = "com.melsabex.app.hearfun.service.SpiderService";
		public static final boolean spiderServiceEnabled = true;
	}

	/**
	 * Removes at most one slash: "site/" becomes "site", but "site//" keeps one. A url without a
	 * trailing slash is returned unchanged.
	 */
	static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
