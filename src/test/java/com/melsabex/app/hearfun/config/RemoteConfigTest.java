/*
 * Checks RemoteConfig's sources and defaults, and that Preferences writes to a file other
 * processes can open. The spider rules test uses the shipped asset and then writes a file at the
 * downloaded path, deleting it in a finally block. The defaults test clears the cache first so
 * only shipped values apply. The last test reads Preferences through a MODE_MULTI_PROCESS handle
 * on the same file name.
 */
package com.melsabex.app.hearfun.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsabex.app.hearfun.util.FileWriters;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	/** The shipped rules work before any download; a downloaded file replaces them. */
	@Test
	public void spiderRulesComeFromTheAssetUntilAFileIsDownloaded() throws Exception {
		File downloaded = new File(AppConstants.DirPaths.internalDir + RemoteConfig.spiderRulesFile);
		// Removes any downloaded rules file first, so the shipped asset is what gets read.
		downloaded.delete();
		JSONObject methods = new JSONObject(RemoteConfig.getSpiderMethodFile());
		JSONObject properties = new JSONObject(RemoteConfig.getSpiderPropertyFile());
		// Every method the app calls has rules, and each of its properties is defined.
		String[] used = { AppConstants.ApiConstants.ApiMethods.getHomePageRecommendBookListMethod,
				AppConstants.ApiConstants.ApiMethods.getRankBookListMethod,
				AppConstants.ApiConstants.ApiMethods.getCategoryBookListMethod,
				AppConstants.ApiConstants.ApiMethods.getSearchBookListMethod,
				AppConstants.ApiConstants.ApiMethods.getBookDetailPageDataMethod,
				AppConstants.ApiConstants.ApiMethods.getBookChapterListMethod,
				AppConstants.ApiConstants.ApiMethods.getChapterDownloadUrlMethod };
		// Each entry in a method's array must name a key in the properties object; the failure
		// message is the method name.
		for (String method : used) {
			for (int i = 0; i < methods.getJSONArray(method).length(); i++) {
				assertTrue(method, properties.has(methods.getJSONArray(method).getString(i)));
			}
		}
		// The chapters property's name must equal chapterKey, the key the lists read chapters by.
		assertEquals(AppConstants.ApiConstants.BookListKeys.chapterKey,
				properties.getJSONObject("chapters").getString("name"));

		// A minimal file with one property p and one method m using it.
		assertTrue(FileWriters.write(downloaded.getPath(),
				"{\"properties\":{\"p\":{\"name\":\"x\"}},\"methods\":{\"m\":[\"p\"]}}", false));
		try {
			// The method file is the methods object of the downloaded file, serialized.
			assertEquals("{\"m\":[\"p\"]}", RemoteConfig.getSpiderMethodFile());
			// Nothing of the shipped asset, such as chapters, is mixed in.
			assertFalse(RemoteConfig.getSpiderPropertyFile().contains("chapters"));
		} finally {
			// Deleted in finally, so later code reads the asset again even if an assertion failed.
			downloaded.delete();
		}
	}

	/** Without online params the shipped defaults apply, and getNotification is never null. */
	@Test
	public void defaultsApplyWithoutOnlineParams() {
		RemoteConfig.clearCache();
		// The shipped URL charset for search and page requests is GB2312.
		assertEquals("gb2312", RemoteConfig.getSpiderUrlCharset());
		assertEquals(3, RemoteConfig.getRankSections().length);
		assertTrue(RemoteConfig.getBookCategories().get(0).getUrl()
				.startsWith(AppConstants.ApiConstants.ApiHosts.homeUrl + "/"));
		// For this key the result is the text null, not the empty default passed in.
		assertEquals("null", RemoteConfig.getConfigValue(ExtraKeys.CacheKeys.cacheKeyTwo, "", null, null));
		// An unknown key returns the default given.
		assertEquals("dft", RemoteConfig.getConfigValue("no_such_key", "dft", null, null));
		// Never null: with no message, the notification carries NO_MESSAGE.
		assertEquals(com.melsabex.app.hearfun.domain.notification.Notification.NO_MESSAGE,
				RemoteConfig.getNotification().getMessage());
	}

	/** What one process writes, the others read from the same preferences file. */
	@SuppressWarnings("deprecation")
	@Test
	public void preferencesAreTheSharedFileOtherProcessesOpen() {
		Preferences.putInt("update_tip", 7);
		Preferences.putFloat("l_c", 2.5f);
		Preferences.putBoolean(AppConstants.PlaybackSettings.autoPlayKey, false);
		SharedPreferences other = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Preferences.name, Context.MODE_MULTI_PROCESS);
		// The -1 default would show if the value were not in the shared file.
		assertEquals(7, other.getInt("update_tip", -1));
		// A delta of 0 requires the float to read back exactly as 2.5.
		assertEquals(2.5f, other.getFloat("l_c", 0f), 0f);
		assertFalse(other.getBoolean(AppConstants.PlaybackSettings.autoPlayKey, true));
	}
}
