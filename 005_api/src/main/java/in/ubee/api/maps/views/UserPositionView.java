package in.ubee.api.maps.views;

import android.content.Context;

import in.ubee.api.models.Location;

/**
 * The user's marker of the maps IndoorMapView: the older view's dot and accuracy halo, fed with
 * the last position. The map view attaches it only while the position is on the floor shown.
 */
public class UserPositionView extends in.ubee.api.ui.views.UserPositionView {

	private Location mUserPosition;
	private int mNavigationArrowPinResId;

	public UserPositionView(Context context) {
		super(context);
	}

	public Location getUserPosition() {
		return mUserPosition;
	}

	public void setUserPosition(Location location) {
		mUserPosition = location;
		if (location != null) {
			// The marker draws on its location's floor; the map view decides whether it is shown.
			setFloorAndSize(location.getFloor(), 0, 0);
		}
		setLocation(location);
		invalidate();
	}

	public void setUserNavigationPin(int resId) {
		setPinResource(resId);
	}

	public void setUserNavigationArrowPin(int resId) {
		mNavigationArrowPinResId = resId;
	}

	public void setUserShadowColor(int color) {
		setHaloColor(color);
	}
}
