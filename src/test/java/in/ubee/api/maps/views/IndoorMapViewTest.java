package in.ubee.api.maps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import in.ubee.ServerSetup;
import in.ubee.android.R;
import in.ubee.api.Services;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.models.Location;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndoorMapViewTest {

	private final List<RetailMap> loaded = new ArrayList<RetailMap>();
	private IndoorMapView view;
	private Store clicked;

	@Before
	public void setUp() throws Exception {
		ServerSetup.init();
		Services.initSecondaryConfig(AppContext.get(), "maps-app", "maps-secret");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new IndoorMapView(activity);
		activity.setContentView(view);
		view.setOnStoreClickListener(new IndoorMapView.StoreClickListener() {
			@Override
			public void onStoreClick(Store store) {
				clicked = store;
			}
		});
		view.setRetailById("r1", new MapViewLoadListener() {
			@Override
			public void onMapViewLoaded(RetailMap retailMap) {
				loaded.add(retailMap);
			}

			@Override
			public void onMapViewLoadFailed(UbeeAPIException error) {
				throw new AssertionError(error);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() == 1;
			}
		});
	}

	@Test
	public void showsTheFirstFloorThenTheNext() throws Exception {
		assertEquals("m1", loaded.get(0).getId());
		assertTrue(view.hasRetailMapLoaded());
		assertFalse(view.hasPreviousFloor());

		view.setNextFloor();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() == 2;
			}
		});
		assertEquals(1, loaded.get(1).getFloor());
		assertFalse(view.hasNextFloor());
	}

	@Test
	public void userPositionShowsOnlyOnItsFloor() throws Exception {
		view.setUserLocation(new Location(150, 250, 0, 10, "r1"));
		UserPositionView marker = child(UserPositionView.class);
		assertNotNull(marker);

		Thread.sleep(20);
		view.setUserLocation(new Location(150, 250, 1, 10, "r1"));
		assertNull(marker.getParent());

		Thread.sleep(20);
		view.setUserLocation(new Location(150, 250, 0, 10, "another retail"));
		assertNull(marker.getParent());
	}

	@Test
	public void storeTapReachesTheListenerAndItsBalloonTracesTheRoute() throws Exception {
		CloseRouteView bar = openRouteBar();
		assertEquals("a1", clicked.getId());

		// The bar stands at the top of the view, unscaled: its Close button takes a tap where it is laid out.
		tapCloseButton(bar, 0);
	}

	@Test
	public void closeRouteBarStandsWhereItsGravityPutsIt() throws Exception {
		view.setCloseRouteGravity(Gravity.BOTTOM, 0, 0);
		CloseRouteView bar = openRouteBar();
		// After a zoom too, the bar stands at the bottom, unscaled.
		view.scaleTo(2, 100, 100);
		tapCloseButton(bar, view.getHeight() - bar.getHeight());
	}

	@Test
	public void routeFromUserBeforeAnyPositionIsUnavailableAndClearForgetsTheMap() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tap(150, 120);
				return clicked != null;
			}
		});
		assertEquals(-1, view.traceRouteFromUser(clicked));

		view.clear();
		assertFalse(view.hasRetailMapLoaded());
	}

	@Test
	public void unknownRetailFailsOnce() throws Exception {
		final List<UbeeAPIException> failures = new ArrayList<UbeeAPIException>();
		view.setRetailById("unknown", new MapViewLoadListener() {
			@Override
			public void onMapViewLoaded(RetailMap retailMap) {
				throw new AssertionError(retailMap);
			}

			@Override
			public void onMapViewLoadFailed(UbeeAPIException error) {
				failures.add(error);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !failures.isEmpty();
			}
		});
		// The stores and floor graph requests fail too, but only the maps request reports it.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, failures.size());
	}

	/** Taps store a1 and then its balloon's Route button; the route's close bar shows. */
	private CloseRouteView openRouteBar() throws Exception {
		view.setUserLocation(new Location(150, 250, 0, 10, "r1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Stores and the floor graph arrive on their own; a tap on store a1 finds it once they have.
				tap(150, 120);
				return clicked != null && view.traceRoute(new PointF(150, 150), loaded.get(0),
						new PointF(400, 250), loaded.get(0)) == 3;
			}
		});

		BalloonView balloon = child(BalloonView.class);
		shadowOf(Looper.getMainLooper()).idle();
		View button = balloon.findViewById(R.id.ub_balloon_route);
		View row = (View) button.getParent();
		tap(balloon.getTranslationX() + row.getLeft() + button.getLeft() + button.getWidth() / 2f,
				balloon.getTranslationY() + row.getTop() + button.getTop() + button.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(balloon.getParent());
		CloseRouteView bar = child(CloseRouteView.class);
		assertEquals(View.VISIBLE, bar.getVisibility());
		return bar;
	}

	/** Taps the bar's Close button where it shows, the bar's top at screen row top, unscaled; the route closes. */
	private void tapCloseButton(CloseRouteView bar, int top) {
		view.getViewTreeObserver().dispatchOnPreDraw(); // as the next frame does
		View button = bar.findViewById(R.id.ub_close_route_button);
		PointF origin = view.mapToContent(0, 0);
		tap(origin.x + button.getLeft() + button.getWidth() / 2f,
				origin.y + top + button.getTop() + button.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/** A tap at a point of the map, sent as touch events at its place on the screen. */
	private void tap(float x, float y) {
		PointF origin = view.mapToContent(0, 0);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - origin.x, y - origin.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - origin.x, y - origin.y, 0));
	}

	private <V extends View> V child(Class<V> type) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (type.isInstance(view.getChildAt(i))) {
				return type.cast(view.getChildAt(i));
			}
		}
		return null;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
