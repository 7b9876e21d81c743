/*
 * Setup the tests run before each launch, plus helpers to serve bytes on the local site, push an
 * online config and poll the main looper. Robolectric's main looper runs queued tasks only when
 * idled. So every helper that waits sleeps in real time, letting background threads post their
 * results, and then idles so the main thread handles them.
 */
package com.melsabex.app.hearfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.service.SpiderService;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.localsite.LocalSite;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What Android does around the app, for the start command and the tests: the local site standing in
 * for the outside servers, install-time permissions, SpiderService's binder handed to bindService,
 * and launching the activities the app starts.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Starts the local site on the port of hearfun.site (forgetting what an earlier test served), grants install-time permissions, mounts
	 * the SD card, gives the disk free space and registers SpiderService's binder for bindService.
	 */
	public static void setup() throws Exception {
		String site = System.getProperty("hearfun.site");
		if (site != null) {
			// Only the port is taken from the property; without the property no local site is
			// started.
			LocalSite.start(new URL(site).getPort());
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the root path 1 << 20 blocks, all of them free and available.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		// A real SpiderService is created and its onBind binder is returned to any bindService
		// call for the intent below.
		IBinder binder = Robolectric.buildService(SpiderService.class).create().get().onBind(null);
		// Must match the intent the app binds with: the same action and package.
		Intent bind = new Intent(AppConstants.ServiceConfig.spiderServiceClassName).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SpiderService.class), binder);
	}

	/** Launches the launcher intent and follows the started activities until none is started. */
	public static Activity launch(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = null;
		// At most 10 hops, so activities that keep starting each other cannot loop forever; it
		// stops once an activity starts nothing.
		for (int i = 0; intent != null && i < 10; i++) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			String name = ri != null ? ri.activityInfo.name : intent.getComponent().getClassName();
			// setup takes the activity through create, start and resume and makes its window
			// visible.
			current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			intent = shadowOf(current).getNextStartedActivity();
		}
		return current;
	}

	/** Serves body under path on the local site until the next setup; returns its URL. */
	public static String serve(String path, byte[] body) {
		LocalSite.serve(path, body);
		return System.getProperty("hearfun.site") + path.substring(1);
	}

	/** Serves the params as the online config and asks for them the way the splash does. */
	public static void deliverConfig(String params) throws Exception {
		serve("/config", params.getBytes(StandardCharsets.UTF_8));
		JSONObject json = new JSONObject(params);
		// Only the first key is checked; the wait below ends once the library reports that key's
		// value.
		String key = json.keys().next();
		String value = json.getString(key);
		ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.updateUmengParamsTask, null, 17, 1, 1);
		// await gives up after about 5 s without failing, so a config that never arrives shows up
		// in later assertions.
		await(() -> value.equals(MobclickAgent.getConfigParams(RuntimeEnvironment.getApplication(), key)));
		// A short sleep and a last idle let callbacks posted right after the value arrived run.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done answers true, for at most 5 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		// done is checked before each 50 ms round, so an already true condition costs nothing; the
		// method returns quietly when time runs out.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first TextView under v whose text contains text, shown or not; null when none. */
	public static TextView findText(View v, String text) {
		// Parent before children, so the outermost match wins; matching is by substring.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

}
