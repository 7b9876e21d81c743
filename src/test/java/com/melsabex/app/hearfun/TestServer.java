package com.melsabex.app.hearfun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.umeng.analytics.MobclickAgent;
import com.sun.net.httpserver.HttpExchange;
import com.umeng.analytics.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loopback server on the tests' site port that serves the bodies a test puts under paths; the
 * online config (hearfun.onlineconfig.url) is the body under /config.
 */
public final class TestServer implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	public final String base;

	public TestServer() throws Exception {
		int port = URI.create(System.getProperty("hearfun.onlineconfig.url")).getPort();
		base = "http://127.0.0.1:" + port;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			byte[] body = bodies.get(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			ex.close();
		});
		server.start();
	}

	public String put(String path, byte[] body) {
		bodies.put(path, body);
		return base + path;
	}

	public String put(String path, String body) {
		return put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the params as /config and asks for them the way the splash does. */
	public void deliverConfig(String params) throws Exception {
		put("/config", params);
		String key = new JSONObject(params).keys().next();
		ActionManager.getInstance().runAction(AppConstants.ActionKeys.TaskKeys.updateUmengParamsTask, null, 17, 1, 1);
		await(() -> !MobclickAgent.getConfigParams(RuntimeEnvironment.getApplication(), key).isEmpty());
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done answers true, for at most 5 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first TextView under v whose text contains text, shown or not; null when none. */
	public static TextView findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
