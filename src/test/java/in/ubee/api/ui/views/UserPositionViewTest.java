package in.ubee.api.ui.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import in.ubee.api.models.Location;
import in.ubee.obfuscated.ZoomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Focusing on the user, as IndoorMapView.focusOnUserPosition does: ZoomLayout centres the user's view. */
@RunWith(RobolectricTestRunner.class)
public class UserPositionViewTest {

	@Test
	public void focusingCentresTheUserAndWaitsForAFix() {
		Context context = RuntimeEnvironment.getApplication();
		ZoomLayout layout = new ZoomLayout(context);
		UserPositionView user = new UserPositionView(context);
		layout.addView(user);
		layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 400, 400);

		layout.centralize(user, false);

		user.setLocation(new Location(300, 120, 0, 10, "r1"));
		layout.centralize(user, false);
		PointF centre = layout.mapToContent(200, 200);
		assertEquals(300, centre.x, user.getCenteringWidth());
		assertEquals(120, centre.y, user.getCenteringHeight());
	}
}
