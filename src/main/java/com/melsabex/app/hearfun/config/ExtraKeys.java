/*
 * Holds string keys shared between the code that writes a bundle, preference or remote-config
 * entry and the code that reads it back; each nested class groups the keys of one use.
 */
package com.melsabex.app.hearfun.config;

/**
 * Bundle, preference and remote-config keys.
 */
public class ExtraKeys {

	// Bundle keys of a spider task.
	public static class SpiderKeys {
		public static final String spiderUrl = "spider_url";
		public static final String spiderMethod = "spider_method";
		public static final String spiderPage = "spider_page";
		public static final String spiderCurIndex = "spider_cur_index";
	}

	public static class DownloadKeys {
		// Preference key of the chosen download folder.
		public static final String downloadSavePath = "download_save_path";
	}

	// Remote-config keys of the channel/version rules (MyApplication.isBlockedByRule).
	public static class CacheKeys {
		// Rule two: coins and the download charge.
		public static final String cacheKeyTwo = "rule_two";
		// Rule three: the splash ad.
		public static final String cacheKeyThree = "rule_three";
		// Rule one: banner ads.
		public static final String cacheKeyFour = "rule_one";
	}
}
