/*
 * Checks that SinaPlatform.share refuses a TEXT_AND_IMAGE request whose image is given as a
 * network URL, expecting a ShareException with code -6.
 */
package com.melsabex.dsharesdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinaPlatformTest {

	/** A text-and-image share whose image is a path, not a bitmap, is refused as -6. */
	@Test
	public void textAndImageFromPathIsRefused() throws Exception {
		// A ShareInfo for "sina" is registered before the platform is built under the same name.
		ShareInfoManager.getInstance().putShareInfo(new ShareInfo("sina", "app"));
		SinaPlatform platform = new SinaPlatform(RuntimeEnvironment.getApplication(), "sina");
		ShareRequest request = new ShareRequest();
		request.type = ShareRequest.ShareType.TEXT_AND_IMAGE;
		request.text = "text";
		request.imageSource = ShareRequest.ImageSource.NET_URL;
		request.imagePath = "http://127.0.0.1/img/cover.jpg";
		try {
			// The first argument is null; the refusal is expected before anything uses it.
			platform.share(null, request);
			fail("shared without an image");
		} catch (ShareException e) {
			assertEquals(-6, e.getCode());
		}
	}
}
