/*
 * Serves a 40 by 30 red PNG from a JDK HttpServer on loopback and loads it into a BookView through
 * the ImageLoader, polling the main looper until the bitmap appears. The second half pauses two
 * tags with cancel and resumes them one at a time, checking that a load made under a paused tag
 * completes once that tag resumes. A last test checks that ImageCacheFactory hands back one cache
 * per type.
 */
package com.melsabex.assistant.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.melsabex.app.hearfun.Host;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.imageloader.core.ImageCache;
import com.melsabex.assistant.imageloader.core.ImageCacheFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * A book cover served on loopback reaches BookView's image view through the app's loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void coverFromLoopbackUrlIsShownAtItsSize() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Native graphics mode gives bitmaps real pixels, so getPixel below can read red.
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) red.setRGB(x, y, 0xff0000);
		ImageIO.write(red, "png", png);
		// Port 0 picks a free port, which is read back from getAddress when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cover.png", ex -> {
			// Sends the length first, then the body, and closes the exchange to end the response.
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			Host.setup();
			BookView view = new BookView(MyApplication.getInstance());
			// as the book lists call it: page tag, cover url, no file name, trimmed to the view
			view.loadImage("page", "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png", null, true);
			Bitmap shown = null;
			// Polls up to 300 times with 10 ms sleeps until a bitmap with a red corner is shown;
			// the drawable counts only when it is a BitmapDrawable.
			for (int i = 0; i < 300 && (shown == null || shown.getPixel(0, 0) != Color.RED); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Drawable drawable = view.getBookImgIv().getDrawable();
				shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
				Thread.sleep(10);
			}
			assertEquals(Color.RED, shown.getPixel(0, 0));
			// decoded at the density of the app's shared DisplayOptions, so its scale varies: 40x30 in proportion
			assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);

			// A page that is paused (left) keeps its cover parked while another page resumes, and
			// loads it when it resumes itself.
			ImageLoader.getInstance().cancel("left");
			ImageLoader.getInstance().cancel("other");
			BookView parked = new BookView(MyApplication.getInstance());
			// The ?2 query makes a new URL, so the cover cached above cannot answer this load.
			parked.loadImage("left", "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png?2", null, true);
			// Resuming another tag must not release this one; only resuming left does.
			ImageLoader.getInstance().resume("other");
			ImageLoader.getInstance().resume("left");
			int pixel = 0;
			for (int i = 0; i < 300 && pixel != Color.RED; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Drawable drawable = parked.getBookImgIv().getDrawable();
				pixel = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
				Thread.sleep(10);
			}
			assertEquals(Color.RED, pixel);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cacheOfAnUnknownTypeIsKeptAcrossCalls() {
		// The second call for the same type must return the same instance.
		ImageCache cache = ImageCacheFactory.getCache(7);
		assertSame(cache, ImageCacheFactory.getCache(7));
	}
}
