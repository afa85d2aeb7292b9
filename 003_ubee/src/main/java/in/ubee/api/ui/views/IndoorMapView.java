package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.models.Location;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.maps.RetailMapManager;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.obfuscated.ZoomLayout;
import in.ubee.obfuscated.ZoomImageView;
import in.ubee.obfuscated.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a map and the current users location within.
 * 
 *
 */
public class IndoorMapView extends ZoomLayout {

	private RetailMapManager mManager;

	// Map Drawable View
	private ZoomImageView mapImageView;
	private UserPositionView userPositionView;
	private RetailMap retailMap;
	private ViewState state = ViewState.EMPTY;
	
	public IndoorMapView(Context context) {
		super(context);
		init(context);
	}
	
	public IndoorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndoorMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void validateThread() {
		// Throws unless the call runs on the main looper. Every method that changes the retail or
		// floor calls this first.
		if(!Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new RuntimeException("You need to be on the UI Thread to change the IndoorMapView data");
		}
	}
	
	/**
	 * Sets the current retail to display
	 * @param retail
	 */
	public void setRetail(Retail retail) {
		this.setRetail(retail, null);
	}
	
	/**
	 * Returns whether or not the retail has been set.
	 * @return true if the retail has been set and false if not
	 */
	public boolean hasRetailLoaded() {
		return this.mManager.isRetailLoaded();
	}

	/**
	 * Sets a {@link  MapViewLoadListener} for this IndoorMapView
	 * @param listener
	 */
	public void setOnMapViewLoadListener(MapViewLoadListener listener) {
		this.mManager.setOnMapViewLoadListener(listener);
	}
	
	/**
	 * Sets the current retail to the given one with a listener for when the
	 * map is done loading.
	 * @param retail
	 * @param listener
	 */
	public void setRetail(Retail retail, MapViewLoadListener listener) {
		validateThread();
		this.mManager.loadRetail(retail, listener);
	}
	
	/**
	 * Sets the current retail given its id
	 * @param retailId
	 */
	public void setRetailById(String retailId) {
		this.setRetailById(retailId, null);
	}
	
	/**
	 * Sets the current retail given its id with a listener for when the
	 * map is done loading.
	 * @param retailId
	 * @param listener
	 */
	public void setRetailById(String retailId, MapViewLoadListener listener) {
		// The id is checked before the thread, so an empty id fails on any thread.
		Preconditions.checkNotEmpty(retailId, "retail id");
		validateThread();
		// Only the id is set on this Retail, and the controller loads the rest.
		Retail retail = new Retail();
		retail.setId(retailId);
		this.mManager.loadRetail(retail, listener);
	}
	
	public boolean hasNextFloor() {
		return this.mManager.hasNextFloor();
	}
	
	public boolean hasPreviousFloor() {
		return this.mManager.hasPreviousFloor();
	}
	
	public void setNextFloor() {
		validateThread();
		this.mManager.nextFloor();
	}
	
	public void setPreviousFloor() {
		validateThread();
		this.mManager.previousFloor();
	}
	
	public void setFloor(int z) {
		validateThread();
		this.mManager.showFloor(z);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		// The image view is added before the position view, so the position is drawn above the
		// map.
		this.mManager = new RetailMapManager(this);

		this.userPositionView = new UserPositionView(context);
		this.mapImageView = new ZoomImageView(context);
		
		this.addView(mapImageView);
		this.addView(userPositionView);
		
		// LOADED here makes the first setRetailMap clear these views before adding them again.
		state = ViewState.LOADED;
		// Drawing uses a software layer on API 11 and later.
		if(Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public void clearView() {
		// Removes both child views, hides the view, frees the map image and leaves the state
		// EMPTY. setRetailMap adds the views back.
		this.setCenterView(null);
		this.removeView(mapImageView);
		this.removeView(userPositionView);
		this.setVisibility(View.INVISIBLE);
		if(this.retailMap != null && this.retailMap.getMapDrawable() != null) {
			this.retailMap.clearImage();
		}
		this.state = ViewState.EMPTY;
	}

	public void setRetailMap(RetailMap retailMap) throws RetailMapImageInvalidException {
		
		// Clearing comes first, so when the drawable is missing the exception leaves the view
		// empty and invisible.
		if(state == ViewState.LOADED) {
			this.clearView();
		}

		if(retailMap.getMapDrawable() != null) {
			this.retailMap = retailMap;

			this.mapImageView.setImageSource(this.retailMap.getMapDrawable());
			this.addView(this.mapImageView);

			// The map size is cut to whole pixels, and the position view uses it to decide whether
			// it can draw.
			this.userPositionView.setFloorAndSize(
					this.retailMap.getFloor(),
					(int)this.retailMap.getMapDrawable().getMeasuredWidth(),
					(int)this.retailMap.getMapDrawable().getMeasuredHeight()
			);
			this.addView(userPositionView);

			this.setCenterView(mapImageView);
			this.centralize(mapImageView, false);

			// Puts the position view and any other child above the map image.
			bringChildsToFrontOf(mapImageView);

			this.setVisibility(VISIBLE);
			state = ViewState.LOADED;
			this.invalidate();
		} else {
			throw new RetailMapImageInvalidException("The RetailMap either does not possess a bitmap or it is recycled");
		}
	}

	private void bringChildsToFrontOf(View view) {
		final int childCount = getChildCount();

		// Children are copied into a list first, because bringToFront reorders them and would
		// shift indexes in a live loop.
		List<View> list = new ArrayList<View>(getChildCount());
		for(int iter = 0; iter < childCount; iter++) {
			final View iterView = getChildAt(iter);
			if(iterView != view) {
				list.add(iterView);
			}
		}

		for(View iterView : list) {
			iterView.bringToFront();
		}
	}

	/**
	 * Sets a point to be representive of the users current location and
	 * draws it on the IndoorMapView if the point is within the current floor
	 * 
	 * @param location
	 */
	public void setLocationPoint(Location location) {
		// Not checked against the UI thread, unlike the methods above.
		this.userPositionView.setLocation(location);
		this.invalidate();
	}
	
	/**
	 * Sets a pin to represent the users current location on the map
	 * @param resource
	 */
	@Deprecated
	public void setUserPin(int resource) {
		this.userPositionView.setPinResource(resource);
	}
	
	/**
	 * Centralizes the map view to focus on the current location
	 */
	public void focusOnUserPosition() {
		this.centralize(this.userPositionView, false);
	}
}
