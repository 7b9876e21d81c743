/*
 * Feeds the app a remote config and follows what it sets off. The spider rules file is downloaded
 * and its version stored in Preferences, and an update dialog is shown whose button downloads the
 * APK behind a progress dialog before the installer intent is started. Files are served through
 * Host on the local site. Each test deletes the files it writes in a finally block so that a rerun
 * starts empty.
 */
package com.melsabex.app.hearfun.task;

import static com.melsabex.app.hearfun.Host.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.activity.main.SplashActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.version.VersionUpdate;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.manager.VersionUpdateManager;
import com.mfday.but.persist.hearfun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigHandlerTest {

	/**
	 * The config the splash asks for brings a rule file on the cloud host (a pcs:// path, its name
	 * with a space) that the spider then reads, and an update offered once the home screen opens, whose APK
	 * downloads with progress.
	 */
	@Test
	public void onlineConfigUpdatesRulesAndDownloadsTheNewVersion() throws Exception {
		Host.setup();
		File rules = new File(AppConstants.DirPaths.internalDir + RemoteConfig.spiderRulesFile);
		// Deleted first so a file left by an earlier run cannot satisfy the length check.
		File apkFile = new File(AppConstants.DirPaths.apkDir + "enjoylisten_version_2.apk");
		apkFile.delete();
		// 300 KiB of zeros, 307200 bytes; only the length is checked.
		byte[] apk = new byte[300 * 1024];
		try {
			Host.serve("/files/new rules.json",
					"{\"properties\":{\"p\":{\"name\":\"x\"}},\"methods\":{\"m\":[\"p\"]}}".getBytes(StandardCharsets.UTF_8));
			String apkUrl = Host.serve("/app.apk", apk);
			// Each config value is a JSON object turned into a string, so the config carries
			// strings rather than nested objects.
			Host.serve("/config", new JSONObject()
					.put(RemoteConfig.ConfigKeys.spiderMethodKey, new JSONObject().put("version", 3).put("path", "pcs://new rules.json")
							.put("name", RemoteConfig.spiderRulesFile).toString())
					.put(RemoteConfig.ConfigKeys.versionUpdateKey, new JSONObject().put("version", 2)
							.put("download_url", apkUrl).put("update_words", "新版本来了").toString()).toString().getBytes(StandardCharsets.UTF_8));
			// The launcher's splash asks for the config, which comes before its wait is over.
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Waits for the rules file, then advances 3000 ms so the splash's wait ends and it
			// starts MainActivity, which is built from that started intent.
			Host.await(() -> rules.isFile());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
			// The stored rules are only the methods object of the served file, and the preference
			// holds version 3 from the config.
			assertEquals("{\"m\":[\"p\"]}", RemoteConfig.getSpiderMethodFile());
			assertEquals(3, Preferences.getInt(RemoteConfig.ConfigKeys.spiderMethodKey, -1));

			Dialog update = ShadowDialog.getLatestDialog();
			assertNotNull(findText(update.getWindow().getDecorView(), "新版本来了"));
			findText(update.getWindow().getDecorView(), main.getString(R.string.common_alert_dialog_btn_update)).performClick();
			// Done once the file has all 307200 bytes and the update dialog has been replaced by
			// the progress dialog.
			Host.await(() -> apkFile.length() == apk.length && ShadowDialog.getLatestDialog() != update);
			View progress = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertNotNull(findText(progress, "100%"));
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			rules.delete();
			apkFile.delete();
		}
	}

	/** An update is forced only when its rule matches this version and its channels list this one; otherwise it is offered once. */
	@Test
	public void forcedUpdateFollowsItsRuleAndChannels() throws Exception {
		Host.setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shared prefix leaves out the channels list; each case appends its own array and the
		// closing brace.
		String update = "{\"version\":2,\"is_force_update\":true,\"force_update_rule\":2,\"force_update_version\":1,"
				+ "\"force_update_words\":\"必须升级\",\"update_words\":\"可以升级\",\"channels\":";
		VersionUpdateManager.getInstance().setVersionUpdate(
				GsonHolder.getInstance().fromJsonClass(update + "[\"360\",\"local\"]}", VersionUpdate.class));
		// With local among the channels, the forced dialog shows the force words and the confirm
		// button.
		VersionUpdateManager.getInstance().checkUpdate(false);
		View forced = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(findText(forced, "必须升级"));
		assertNotNull(findText(forced, main.getString(R.string.common_alert_dialog_confirm_tip)));

		VersionUpdateManager.getInstance().setVersionUpdate(
				GsonHolder.getInstance().fromJsonClass(update + "[\"360\"]}", VersionUpdate.class));
		// Without local, the same update is only offered.
		VersionUpdateManager.getInstance().checkUpdate(false);
		Dialog offered = ShadowDialog.getLatestDialog();
		assertNotNull(findText(offered.getWindow().getDecorView(), "可以升级"));
		// A second check must not open another dialog, so the latest dialog is still the first
		// offer.
		VersionUpdateManager.getInstance().checkUpdate(false);
		assertSame(offered, ShadowDialog.getLatestDialog());
	}

	/** A rule file that fails keeps its old version for the next config; a failed APK download is retried by a tap. */
	@Test
	public void failedDownloadsAreRetried() throws Exception {
		Host.setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File apkFile = new File(AppConstants.DirPaths.apkDir + "enjoylisten_version_3.apk");
		apkFile.delete();
		// Both paths sit on the site from hearfun.site, which serves neither yet, so both
		// downloads fail.
		String site = System.getProperty("hearfun.site");
		try {
			// The local site has neither file yet.
			Host.deliverConfig(new JSONObject()
					.put(RemoteConfig.ConfigKeys.spiderMethodKey, new JSONObject().put("version", 4)
							.put("path", site + "missing.json").put("name", "missing.json").toString())
					.put(RemoteConfig.ConfigKeys.versionUpdateKey, new JSONObject().put("version", 3)
							.put("download_url", site + "v3.apk").put("update_words", "有新版本").toString()).toString());
			Dialog update = ShadowDialog.getLatestDialog();
			findText(update.getWindow().getDecorView(), main.getString(R.string.common_alert_dialog_btn_update)).performClick();
			Host.await(() -> ShadowDialog.getLatestDialog() != update
					&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载失败，点击重试") != null);
			// The failed rules download leaves the preference unset (-1 here), so a later config
			// with version 4 tries again.
			assertEquals(-1, Preferences.getInt(RemoteConfig.ConfigKeys.spiderMethodKey, -1));

			// Serving the APK now lets the retry tap succeed; after 1000 bytes the install intent
			// must follow.
			Host.serve("/v3.apk", new byte[1000]);
			findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载失败，点击重试").performClick();
			Host.await(() -> apkFile.length() == 1000);
			Host.await(() -> shadowOf(main).peekNextStartedActivity() != null);
			assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
		} finally {
			apkFile.delete();
		}
	}
}
