/*
 * Resolves each remote setting through a chain of sources and memoises the raw strings and the
 * loaded spider plug-in in ConfigCache. Typed getters call getValue, parse the JSON with Gson and
 * replace a missing or malformed result with a default. readConfigFile supplies both the defaults
 * file and the spider rules, preferring a downloaded copy over the asset. clearCache must be
 * called after new config arrives; otherwise cached strings and the plug-in are reused for the
 * life of the process.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.domain.notification.Notification;
import com.melsabex.app.hearfun.domain.others.KeyWordFilter;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.FileReaders;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.view.SlideShowView;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.common.android.dynamicloader.inter.EnjoyListenSpiderInterface;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import dalvik.system.DexClassLoader;

/**
 * Remote settings. A value comes from the online config params, else from the shipped defaults
 * file; config files downloaded into DirPaths.internalDir replace the shipped assets of the same
 * name.
 */
public class RemoteConfig {

	// Online config param names; the file keys are also the preference keys of the file versions.
	public static class ConfigKeys {
		public static final String versionUpdateKey = "version_update";
		public static final String spiderMethodKey = "spider_rules";
		public static final String recommendAppKey = "recommend_app";
		public static final String dynamicJarKey = "dynamic_jar";
		public static final String apkKey = "apk";
		public static final String adPublisherIdKey = "ad_publisher_id";
		public static final String adFeedIdKey = "ad_feed_id";
		public static final String adInterstitialIdKey = "ad_interstitial_id";
		public static final String adVideoIdKey = "ad_video_id";
		public static final String adIdListKey = "ad_id_list";
		public static final String integerSettingKey = "ad_points_reward";
		public static final String userQqGroupKey = "user_qq_group";
		public static final String notificationKey = "notification";
		public static final String keyWordFilterKey = "keyword_filter";
		public static final String categoriesKey = "categories";
		public static final String slideAdsKey = "slide_ads";
		public static final String rankSectionsKey = "rank_sections";
		public static final String spiderUrlCharsetKey = "spider_charset";
		public static final String baiduPcsTokenKey = "pcs_token";
	}

	// Files: shipped as assets, replaced by a downloaded file of the same name.
	public static final String defaultParamsFile = "online_params.json";
	public static final String spiderRulesFile = "spider_rules.json";

	private static final String spiderKey = "dynamic_jar_spider";

	/**
	 * Values computed from the config, dropped by clearCache.
	 */
	public static class ConfigCache {
		/**
		 * One map per process, shared by all callers; every access is synchronized on the
		 * instance.
		 */
		private static final ConfigCache instance = new ConfigCache();
		private final Map<String, Object> map = new HashMap<String, Object>();

		public static ConfigCache getInstance() {
			return instance;
		}

		public synchronized void put(String key, Object value) {
			map.put(key, value);
		}

		@SuppressWarnings("unchecked")
		public synchronized <T> T getOrTake(String key, T dft, boolean remove) {
			// With remove set, the entry is taken out as it is read. A stored null and a missing
			// key both give dft.
			Object value = remove ? map.remove(key) : map.get(key);
			// The cast is unchecked, so a value of a different type than the caller expects fails
			// with ClassCastException where the caller uses it.
			return value != null ? (T) value : dft;
		}

		synchronized void clear() {
			map.clear();
		}
	}

	public static void clearCache() {
		ConfigCache.getInstance().clear();
	}

	/**
	 * The value of an online param: from params when given, else the last received params, else the
	 * shipped defaults, else dft.
	 */
	public static String getConfigValue(String key, String dft, Context context, JSONObject params) {
		// Params that are passed in are read directly, and the cache is neither read nor updated.
		if (params != null) {
			return params.optString(key, dft);
		}
		// The "param:" prefix keeps these strings apart from other cache entries, such as the
		// spider plug-in.
		String cacheKey = "param:" + key;
		String value = ConfigCache.getInstance().getOrTake(cacheKey, null, false);
		if (value == null) {
			value = MobclickAgent.getConfigParams(context != null ? context : MyApplication.getInstance(), key);
			if (StringUtils2.isEmpty(value)) {
				value = getDefaultParams().optString(key, "");
			}
			// A miss is cached too, as "". A key absent both online and in the defaults file is
			// looked up once, then answers dft until clearCache.
			ConfigCache.getInstance().put(cacheKey, value);
		}
		return StringUtils2.isEmpty(value) ? dft : value;
	}

	private static String getValue(String key, String dft) {
		return getConfigValue(key, dft, null, null);
	}

	private static JSONObject getDefaultParams() {
		try {
			// A missing or unreadable file gives "", which fails to parse and yields an empty
			// object, so every key then reads as absent.
			return new JSONObject(readConfigFile(defaultParamsFile));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * The downloaded file in internalDir when there is one, else the asset; "" when neither exists.
	 */
	public static String readConfigFile(String name) {
		String text = FileReaders.readFile(AppConstants.DirPaths.internalDir + name);
		// An empty downloaded file counts as absent, so the asset is used instead.
		if (StringUtils2.isEmpty(text)) {
			text = FileReaders.readAsset(name);
		}
		return text == null ? "" : text;
	}

	private static <T> T fromJson(String key, TypeToken<T> type) {
		String json = getValue(key, null);
		// getValue with a null default returns null for an unset or empty param, so callers see
		// null instead of parsing nothing.
		return json == null ? null : GsonHolder.getInstance().<T>fromJsonType(json, type.getType());
	}

	public static String getAdPublisherId() {
		return getValue(ConfigKeys.adPublisherIdKey, "");
	}

	public static String getAdFeedId() {
		return getValue(ConfigKeys.adFeedIdKey, "");
	}

	public static String getAdInterstitialId() {
		return getValue(ConfigKeys.adInterstitialIdKey, "");
	}

	public static String getAdVideoId() {
		return getValue(ConfigKeys.adVideoIdKey, "");
	}

	public static String[] getAdIdList() {
		String[] ids = fromJson(ConfigKeys.adIdListKey, new TypeToken<String[]>() {});
		return ids != null ? ids : new String[0];
	}

	public static int getIntegerSetting() {
		try {
			// The value is trimmed before parsing, so " 20 " gives 20; text that is not a whole
			// number gives 0.
			return Integer.parseInt(getValue(ConfigKeys.integerSettingKey, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getUserQqGroup() {
		return getValue(ConfigKeys.userQqGroupKey, "");
	}

	/**
	 * Never null: without a notice, one saying there is none.
	 */
	public static Notification getNotification() {
		// A plain Gson, so the condition's expression (no @Expose) is read too.
		Notification notification = null;
		try {
			notification = new Gson().fromJson(getValue(ConfigKeys.notificationKey, null), Notification.class);
		} catch (Exception e) {
			Logger.error(e);
		}
		// A null or empty param makes Gson return null, and bad JSON lands in the catch; both end
		// in the no-message notice.
		return notification != null ? notification : new Notification(Notification.NO_MESSAGE);
	}

	public static KeyWordFilter getKeyWordFilter() {
		return fromJson(ConfigKeys.keyWordFilterKey, new TypeToken<KeyWordFilter>() {});
	}

	/**
	 * The site's categories; a url or image starting with "/" is on the site's host.
	 */
	public static List<Category> getBookCategories() {
		List<Category> categories = fromJson(ConfigKeys.categoriesKey, new TypeToken<List<Category>>() {});
		if (categories == null) {
			return new ArrayList<Category>();
		}
		for (Category category : categories) {
			// Each call parses a fresh list from the cached string, so prefixing in place never
			// stacks: "/list/1" becomes homeUrl + "/list/1" exactly once per call.
			category.setUrl(onSite(category.getUrl()));
			category.setImgUri(onSite(category.getImgUri()));
		}
		return categories;
	}

	private static String onSite(String path) {
		return path != null && path.startsWith("/") ? AppConstants.ApiConstants.ApiHosts.homeUrl + path : path;
	}

	public static List<SlideShowView.SlideAds> getSlideAds() {
		return fromJson(ConfigKeys.slideAdsKey, new TypeToken<List<SlideShowView.SlideAds>>() {});
	}

	/**
	 * Titles of the rank sections: today hot, new, month top.
	 */
	public static String[] getRankSections() {
		String[] sections = fromJson(ConfigKeys.rankSectionsKey, new TypeToken<String[]>() {});
		// A config with only two titles still shows all three built-in titles.
		return sections != null && sections.length >= 3 ? sections : new String[] { "今日热门", "最新上架", "本月排行" };
	}

	public static String getSpiderUrlCharset() {
		return getValue(ConfigKeys.spiderUrlCharsetKey, "gb2312");
	}

	public static String getBaiduPcsToken() {
		return getValue(ConfigKeys.baiduPcsTokenKey, "");
	}

	public static VersionUpdate getVersionUpdate() {
		return fromJson(ConfigKeys.versionUpdateKey, new TypeToken<VersionUpdate>() {});
	}

	/**
	 * JSON map of property name to spider Property.
	 */
	public static String getSpiderPropertyFile() {
		return getSpiderRules("properties");
	}

	/**
	 * JSON map of method name to its ordered property names.
	 */
	public static String getSpiderMethodFile() {
		return getSpiderRules("methods");
	}

	private static String getSpiderRules(String part) {
		try {
			// The rules file is read and parsed on every call; a missing part or an unparsable
			// file gives "".
			JSONObject rules = new JSONObject(readConfigFile(spiderRulesFile));
			JSONObject value = rules.optJSONObject(part);
			return value != null ? value.toString() : "";
		} catch (Exception e) {
			Logger.error(e);
			return "";
		}
	}

	/**
	 * A scraped audio URL made playable by the spider plug-in jar that the online config delivered
	 * under dynamicJarKey; without one the URL is used as it is.
	 */
	public static String resolveDownloadUrl(String url) {
		EnjoyListenSpiderInterface spider = getSpiderInterface();
		// A missing plug-in, an empty result or any thrown error leaves the scraped url as it was.
		if (spider != null && StringUtils2.isNotEmpty(url)) {
			try {
				String resolved = spider.getDownloadUriFromJiamiUrl(url, true);
				if (StringUtils2.isNotEmpty(resolved)) {
					return resolved;
				}
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		return url;
	}

	/**
	 * The EnjoyListenSpiderInterface the delivered jar names in its
	 * META-INF/services, or null.
	 */
	private static EnjoyListenSpiderInterface getSpiderInterface() {
		// A loaded plug-in is reused until clearCache drops it; the next call then builds a new
		// class loader.
		EnjoyListenSpiderInterface spider = ConfigCache.getInstance().getOrTake(spiderKey, null, false);
		if (spider != null) {
			return spider;
		}
		String json = getValue(ConfigKeys.dynamicJarKey, null);
		if (json == null) {
			return null;
		}
		UmengFileUpdater.UmengConfigFile file = GsonHolder.getInstance().fromJsonClass(json,
				UmengFileUpdater.UmengConfigFile.class);
		// The config value only names the jar file. The jar must already be in internalDir, since
		// nothing here downloads it.
		if (file == null || StringUtils2.isEmpty(file.name)) {
			return null;
		}
		File jar = new File(AppConstants.DirPaths.internalDir + file.name);
		if (!jar.isFile()) {
			return null;
		}
		try {
			Context context = MyApplication.getInstance();
			// Optimised dex output goes to the app's private "dex" folder. This class's loader is
			// the parent, so the jar's implementation and this code share one
			// EnjoyListenSpiderInterface class, which the returned instance needs to match the
			// type.
			ClassLoader loader = new DexClassLoader(jar.getAbsolutePath(),
					context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null,
					RemoteConfig.class.getClassLoader());
			Iterator<EnjoyListenSpiderInterface> it = ServiceLoader.load(EnjoyListenSpiderInterface.class, loader)
					.iterator();
			// Only the first provider is used. When there is none, nothing is cached, so later
			// calls load the jar again.
			if (it.hasNext()) {
				spider = it.next();
				ConfigCache.getInstance().put(spiderKey, spider);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return spider;
	}
}
