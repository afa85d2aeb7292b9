package in.ubee.api.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import in.ubee.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

	@Test
	public void showsTheServedImage() throws Exception {
		StubServer server = ServerSetup.init();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebImageView view = new WebImageView(activity);
		activity.setContentView(view);
		String url = server.getUrl() + "/api/v1/retails/r1/image.png";

		view.setImageUrl(url, false);
		long end = System.currentTimeMillis() + 10000;
		while (!(view.getDrawable() instanceof BitmapDrawable)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
