package in.ubee.api.maps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.android.R;
import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.maps.RetailMapManager;
import in.ubee.api.models.Location;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.models.MapSvgObject;
import in.ubee.private_.LogTags;
import in.ubee.private_.Graph;
import in.ubee.private_.NodeData;
import in.ubee.private_.Preconditions;
import in.ubee.resources.ui.views.InteractiveView;
import in.ubee.resources.ui.views.MapImageView;

import java.util.List;

public class IndoorMapView extends InteractiveView {

	static final String TAG = LogTags.tagFor(IndoorMapView.class);

	/*Set to 16ms because this corresponds to a period of time for 60fps*/
	private static final long PERIOD_FOR_60_FPS = 1000 / 60;

	//Validation Tags
	private static final String MAIN_THREAD_VALIDATION_TAG = "IndoorMapView data change error";

	//Managers
	private RetailMapManager mManager;

	//Views
	private MapImageView mMapImageView;
	private UserPositionView mUserPositionView;
	private BalloonView mBalloonView;
	private RouteView mRouteView;
	private CloseRouteView mCloseRouteView;

	//Map
	private RetailMap mRetailMap;
	private Store mClickedStore;

	//Internals
	private StoreClickListener mListener;
	private Options mOptions;
	private ViewState mState;
	private boolean mIsTrackUserEnabled;
	private long mLastValidUserLocationReceivedTimestamp;

	//External customizations
	private int mBalloonLayoutResId;
	private int mCloseRouteLayoutResId;
	private int mCloseRouteGravity;
	private int mCloseRouteXOffset;
	private int mCloseRouteYOffset;
	private int mDifferentFloorsErrorStringId;
	private int mRouteNotAvailableErrorStringId;

	public interface StoreClickListener {
		public void onStoreClick(Store store);
	}

	/**
	 * The states advance EMPTY to LOADED to NAVIGATING to GOAL_IS_REACHED. Closing a route returns
	 * to LOADED, and nothing returns to EMPTY.
	 */
	private enum ViewState {
		EMPTY,	// initial state, no action has been taken
		LOADED, // state achieved when the view is loaded or after clearing a route
		NAVIGATING, // state achieved after starting to trace a route
		GOAL_IS_REACHED; // final state when the user has reached the goal
	}

	public IndoorMapView(Context context) {
		super(context);
		init(context);
	}

	public IndoorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndoorMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context ctx) {
		// In the layout editor nothing is initialized, so every field stays null.
		if (isInEditMode())
			return;

		setBalloonLayoutResId(R.layout.ub_balloon);
		setCloseRouteLayout(R.layout.ub_close_route);
		setDifferentFloorsErrorStringId(R.string.ub_error_different_floors);
		setRouteNotAvailableErrorStringId(R.string.ub_error_graph_not_found);

		mOptions = Options.defaultOptions();
		mState = ViewState.EMPTY;
		mManager = new RetailMapManager(this);
		mMapImageView = new MapImageView(ctx);
		// This default replaces the gravity field after the layout id is set. A custom gravity
		// must be set before the close route view is first shown.
		mCloseRouteGravity = Gravity.FILL_VERTICAL;

		addView(mMapImageView);

		setSoftwareAccelerated();
	}

	/**
	 * Defines a set of options which control this view behavior. Must be called before a map is loaded
	 * 
	 * @param options
	 */
	public void setOptions(Options options) {
		// Options are locked once a map has loaded. Only a successful loadRetailMap leaves EMPTY,
		// and clear does not return to it.
		if (mState != ViewState.EMPTY) {
			throw new UnsupportedOperationException("You can not change the map options after loading it");
		}
		mOptions = options;
	}

	/**
	 * Loads the maps given a retail
	 * 
	 * @param retail
	 */
	public void setRetail(Retail retail) {
		setRetail(retail, null);
	}

	/**
	 * Loads the maps of the given {@link Retail}, notifying the given listener
	 * 
	 * @param retail
	 * @param onMapViewLoadListener
	 */
	public void setRetail(Retail retail, final MapViewLoadListener onMapViewLoadListener) {
		Preconditions.checkOnUiThread(MAIN_THREAD_VALIDATION_TAG);
		mManager.loadRetail(retail, onMapViewLoadListener);
	}
	
	/**
	 * Loads the maps of the {@link Retail} with the given id
	 * @param retailId
	 */
	public void setRetailById(String retailId) {
		setRetailById(retailId, null);
	}
	
	/**
	 * Loads the maps of the {@link Retail} with the given id, notifying the given listener
	 * @param retailId
	 * @param onMapViewLoadListener
	 */
	public void setRetailById(String retailId, final MapViewLoadListener onMapViewLoadListener) {
		Preconditions.checkNotNull(retailId, "retail id");
		Preconditions.checkOnUiThread(MAIN_THREAD_VALIDATION_TAG);
		Retail retail = new Retail();
		retail.setId(retailId);
		mManager.loadRetail(retail, onMapViewLoadListener);		
	}

	/**
	 * Sets the retail map
	 * @param retailMap
	 */
	public void setRetailMap(RetailMap retailMap){
		mManager.setRetailMap(retailMap);
	}
	
	/**
	 * Goes to the next floor given a retail
	 */
	public void setNextFloor() {
		Preconditions.checkOnUiThread(MAIN_THREAD_VALIDATION_TAG);
		mManager.nextFloor();
	}

	/**
	 * Goes to the previous floor given a retail
	 */
	public void setPreviousFloor() {
		Preconditions.checkOnUiThread(MAIN_THREAD_VALIDATION_TAG);
		mManager.previousFloor();
	}

	/**
	 * Centralizes the map on the current user location in the current floor
	 */
	public void focusOnUserPosition() {
		centralize(mUserPositionView, false);
	}
	/**
	 * Sets a callback listener to be fired when the map is loaded
	 * 
	 * @param listener
	 */
	public void setOnMapViewLoadListener(MapViewLoadListener listener) {
		mManager.setOnMapViewLoadListener(listener);
	}

	/**
	 * Sets a listener to handle when the user clicks on a {@link Store}
	 * 
	 * @param onStoreClickListener
	 */
	public void setOnStoreClickListener(StoreClickListener onStoreClickListener) {
		mListener = onStoreClickListener;
	}

	/**
	 * Loads a retail map and its svg objects into the view
	 * 
	 * @param retailMap
	 * @param mapSvgObjectManager
	 * @throws RetailMapImageInvalidException
	 *             if the retail map or its svg object manager is null
	 */
	public void loadRetailMap(RetailMap retailMap, MapSvgObject mapSvgObjectManager) throws RetailMapImageInvalidException {
		setVisibility(View.INVISIBLE);
		// The state is computed up front but only stored on success. EMPTY becomes LOADED, while
		// NAVIGATING and GOAL_IS_REACHED carry over to the new floor. If loading fails, the
		// exception leaves the view invisible with its children detached.
		ViewState newState = mState;

		if (mState == ViewState.EMPTY) {
			newState = ViewState.LOADED;
		}

		// Every child is detached before being re-added below. Android refuses to add a view that
		// already has a parent, and reusing views across floors depends on this order.
		unattachChildren();

		if (mMapImageView != null && mMapImageView.getMapDrawable() != null) {
			mMapImageView.releaseMapDrawable();
		}

		if (retailMap != null && mapSvgObjectManager != null) {
			//Setup the new retail map image
			mMapImageView.loadRetailMap(retailMap, mapSvgObjectManager);
			// The add order sets the drawing order: map first, then route, balloon and user
			// position on top. The close route view is never detached, so it is brought back to
			// the front after the route is re-added.
			addView(mMapImageView);

			if (mOptions.isRouteEnabled()) {
				if (mRouteView == null) {
					mRouteView = new RouteView(getContext());
				}
				mRouteView.loadRetailMap(retailMap, mapSvgObjectManager);
				addView(mRouteView);

				if (mCloseRouteView != null) {
					bringChildToFront(mCloseRouteView);
				}
			}

			if (mOptions.isUserInteractionEnabled()) {
				// The balloon is re-added only when the selected store belongs to this map.
				// mClickedStore and mBalloonView are always set and cleared together, so the
				// balloon exists here.
				if (mClickedStore != null && mClickedStore.getRetailMapId().equals(retailMap.getId())) {
					addView(mBalloonView);
				}
			}

			//Apply user location to new MapView
			if (mOptions.userPositionEnabled) {
				if (mUserPositionView == null) {
					mUserPositionView = new UserPositionView(getContext());
				}
				Location location = mUserPositionView.getUserPosition();
				// The user marker is attached only when the last known position is on the floor
				// being loaded.
				if (location != null && location.getFloor() == retailMap.getFloor()) {
					addView(mUserPositionView);
				}
			}

			setCenterView(mMapImageView);
			centralize(mMapImageView, false);

			setVisibility(View.VISIBLE);
			// Loading a map recentres on the map image, so user tracking is turned off.
			mIsTrackUserEnabled = false;
			mState = newState;
			mRetailMap = retailMap;

			invalidate();
		} else {
			throw new RetailMapImageInvalidException("The RetailMap either does not possess a bitmap or it is recycled");
		}
	}

	private void unattachChildren() {
		//remove the current centered view
		setCenterView(null);

		//Remove the current child views from this view
		if (mMapImageView != null && mMapImageView.getParent() != null) {
			removeView(mMapImageView);
		}
		if (mUserPositionView != null && mUserPositionView.getParent() != null) {
			removeView(mUserPositionView);
		}
		if (mRouteView != null && mRouteView.getParent() != null) {
			removeView(mRouteView);
		}
		if (mBalloonView != null && mBalloonView.getParent() != null) {
			removeView(mBalloonView);
		}
	}

	/**
	 * Clears the view
	 */
	public void clear() {
		// Only the manager, children, drawable and map reference are reset. State, selection and options remain.
		mManager.clear();
		mRetailMap = null;

		unattachChildren();

		if (mMapImageView != null && mMapImageView.getMapDrawable() != null) {
			mMapImageView.releaseMapDrawable();
		}
	}

	/**
	 * Updates the user location on map
	 * 
	 * @param locationPoint
	 */
	public void setUserLocation(Location locationPoint) {
		// The manager is always updated. Redrawing happens only when it returns true and more than
		// 16 ms have passed since the last accepted update. For example, with the last update at
		// 1000, a call at 1016 is dropped and one at 1017 is accepted.
		boolean isFloorDifferent = mManager.updateUserLocation(locationPoint);
		//This condition is needed to ensure that this method is called max 60 times/sec
		// since the maximum refresh interval of the screen is 16ms
		if (isFloorDifferent && (System.currentTimeMillis() > mLastValidUserLocationReceivedTimestamp + 16)) {
			mLastValidUserLocationReceivedTimestamp = System.currentTimeMillis();

			if (mOptions.userPositionEnabled) {
				if (mUserPositionView == null) {
					mUserPositionView = new UserPositionView(getContext());
				}

				// A null location or no loaded map counts as "not on this floor", and the marker
				// is detached.
				boolean addChildView = locationPoint != null && mRetailMap != null
						&& locationPoint.getFloor() == mRetailMap.getFloor();

				// The marker is attached or detached only when its parent state has to change, so
				// repeated calls never add it twice.
				if (mUserPositionView.getParent() == null) {
					if (addChildView) {
						addView(mUserPositionView);
					}
				} else {
					if (!addChildView) {
						removeView(mUserPositionView);
					}
				}

				mUserPositionView.setUserPosition(locationPoint);
			}

			//Only trace the route if the state is NAVIGATING or GOAL_IS_REACHED. Otherwise, there is no user interest in knowing this information
			if (mOptions.isRouteEnabled() && locationPoint != null
					&& (mState == ViewState.NAVIGATING || mState == ViewState.GOAL_IS_REACHED)) {
				// Routes are recomputed against the map of the user's floor, which may differ from
				// the one displayed.
				int distanceToGoal = mRouteView
						.updateRoute(locationPoint.getPoint(), mManager.getRetailMapForFloor(locationPoint.getFloor()));
				// A distance from 1 to 5 counts as arrival. Above 5, a reached goal reverts to
				// NAVIGATING. Zero or a negative value leaves the state unchanged.
				if (distanceToGoal > 0 && distanceToGoal <= 5) {
					onGoalIsReached();
				} else if (distanceToGoal > 5) {
					if (mCloseRouteView != null) {
						mCloseRouteView.setGoalReached(false);
					}
					mState = ViewState.NAVIGATING;
				}

				//center view on user after calculating path using the new POI
				if (mIsTrackUserEnabled) {
					centralize(mUserPositionView, false);
				}
			}

			invalidate();
		}
	}

	@Override
	public void onPointClick(PointF point) {
		if (mOptions.isUserInteractionEnabled()) {
			// Taps are ignored until a map has been loaded (EMPTY state).
			switch (mState) {
				case LOADED:
				case NAVIGATING:
				case GOAL_IS_REACHED:
					Store store = mMapImageView.findStoreAt(point);
					if (store != null) {
						onStoreSelected(store);
					} else {
						dismissBalloon();
					}
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onLongPress(PointF point) {
		
	}
	
	/**
	 * Sets a store as selected and shows the balloon details over it
	 * @param store
	 */
	public void onStoreSelected(Store store) {
		//Ignore if this store was already clicked or is not on the current retail map
		if (store.equals(mClickedStore) || mRetailMap == null || !mRetailMap.getId().equals(store.getRetailMapId())) {
			return;
		}
		// The listener fires only for a newly selected store on the current map, and it fires even
		// when balloons are disabled.
		if (mListener != null) {
			mListener.onStoreClick(store);
		}
		showBalloonOnStore(store);
	}

	private void showBalloonOnStore(final Store store) {
		// A balloon layout id of 0 disables balloons. mClickedStore then stays unchanged, so
		// tapping the same store again notifies the listener again.
		if (mBalloonLayoutResId != 0) {
			dismissBalloon();

			//Instances the new balloon and displays it
			mBalloonView = new BalloonView(getContext(), store, mBalloonLayoutResId);
			mBalloonView.setOnTraceRouteClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTraceRouteClick(store);
				}
			});
			addView(mBalloonView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			//Center the map on the balloon
			centralize(mBalloonView, true);

			// The store is recorded only after its balloon is attached, keeping the two fields in
			// step.
			mClickedStore = store;
		}
	}

	private void onTraceRouteClick(Store clickedStore) {
		// The user marker and the route view are only created when their options are enabled.
		// Without either of them the route is reported as not available.
		Location userPosition = mUserPositionView != null ? mUserPositionView.getUserPosition() : null;
		boolean hasLocation = mRouteView != null && mRouteView.isRouteAvailable();
		if (hasLocation && userPosition != null) {
			if (userPosition.getFloor() == mRetailMap.getFloor()) {
				dismissBalloon();
				int response = traceRouteFromUser(clickedStore);

				// A result of 1 is treated as already standing at the store, so no route UI is
				// shown.
				if (response == 1) {
					onGoalIsReached();
				} else {
					showHighlightStore(clickedStore);
					showCloseRouteView();

					//Centralize on route
					centralize(mRouteView, true);

					//Track the user in case he starts moving
					mIsTrackUserEnabled = true;
					//Change the state to start navigating
					mState = ViewState.NAVIGATING;
				}
			} else {
				// The message is formatted with the user's floor name first and the displayed
				// floor name second. It is shown only if the user's floor maps to a known retail
				// map.
				RetailMap lastFloor = mManager.getRetailMapForFloor(userPosition.getFloor());
				if (lastFloor != null && mDifferentFloorsErrorStringId != 0) {
					String differentFloorsMsg = getContext().getString(mDifferentFloorsErrorStringId);
					mBalloonView.showMessage(String.format(differentFloorsMsg, lastFloor.getName(), mRetailMap.getName()));
				}
			}
		} else {
			if (mRouteNotAvailableErrorStringId != 0) {
				String msg = getContext().getString(mRouteNotAvailableErrorStringId);
				mBalloonView.showMessage(msg, 3000);
			}
		}
	}

	private void onGoalIsReached() {
		// The transition runs once. Repeated arrivals do not touch the close route view again.
		if (mState != ViewState.GOAL_IS_REACHED) {
			if (mCloseRouteView != null) {
				mCloseRouteView.setGoalReached(true);
			}
			mState = ViewState.GOAL_IS_REACHED;
		}
	}

	private void dismissBalloon() {
		// Clearing both fields together keeps loadRetailMap from re-adding a stale balloon.
		removeView(mBalloonView);
		mBalloonView = null;
		mClickedStore = null;
	}

	private void showCloseRouteView() {
		if (mCloseRouteLayoutResId != 0) {
			// The close route view is created once and reused. Later gravity or offset changes do
			// not affect an existing instance.
			if (mCloseRouteView == null) {
				mCloseRouteView = new CloseRouteView(getContext(), mCloseRouteLayoutResId, mCloseRouteGravity,
						mCloseRouteXOffset, mCloseRouteYOffset);
				mCloseRouteView.setOnCloseClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCloseRouteButtonClick();
					}
				});
				addView(mCloseRouteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, mCloseRouteGravity));
			}
			// The goal flag is reset on every new route, because the view may still show a
			// previous arrival.
			mCloseRouteView.setGoalReached(false);
			mCloseRouteView.setVisibility(View.VISIBLE);
		}
	}

	private void onCloseRouteButtonClick() {
		mRouteView.clearRoute();
		mCloseRouteView.setVisibility(View.GONE);
		dismissHighlightStore();
		// Returning to LOADED makes setUserLocation stop updating the route.
		mState = ViewState.LOADED;
	}

	private void showHighlightStore(Store clickedStore) {
		mMapImageView.setHighlightPoint(clickedStore.getPoint());
	}

	private void dismissHighlightStore() {
		mMapImageView.clearHighlight();
	}


	/**
	 * Tracks the user and always focus on him/her
	 * 
	 * @param trackUser
	 */
	public void setTrackUserEnabled(boolean trackUser) {
		mIsTrackUserEnabled = trackUser;
		if (mIsTrackUserEnabled) {
			focusOnUserPosition();
		}
	}

	public boolean isTrackUserEnabled() {
		return mIsTrackUserEnabled;
	}
	
	/**
	 * Traces a route from the user's position to the given store
	 * @param store
	 * @return -1 if there is no route view or no known user position
	 */
	public int traceRouteFromUser(Store store) {
		if (mRouteView == null || mUserPositionView == null || mUserPositionView.getUserPosition() == null) {
			return -1;
		}
		// get the user's position
		PointF position = mUserPositionView.getUserPosition().getPoint();
		RetailMap map = mManager.getRetailMapForFloor(mUserPositionView.getUserPosition().getFloor());
		int s = mRouteView.traceRoute(position, map, store.getPoint(), mManager.getGraphForRetailMap(store.getRetailMapId()));
		return s;
	}

	/**
	 * Traces a route from an {@link PointF} to another PointF
	 * @param fromPoint
	 * @param fromRetailMap
	 * @param toPoint
	 * @param toRetailMap
	 * @return -1 if there is no route view
	 */
	public int traceRoute(PointF fromPoint, RetailMap fromRetailMap, PointF toPoint, RetailMap toRetailMap){
		if (mRouteView == null) {
			return -1;
		}
		return mRouteView.traceRoute(fromPoint, fromRetailMap, toPoint, toRetailMap);
	}
	
	/**
	 * Returns true if the RetailMapManager has a retail loaded
	 */
	public boolean isRetailLoaded() {
		return mManager.isRetailLoaded();
	}

	/**
	 * Returns true if this view has a retail map loaded to be displayed
	 */
	public boolean hasRetailMapLoaded() {
		return mRetailMap != null;
	}

	/**
	 * Sets the pin to track the user in the mapView
	 * @param userPin
	 * @param navArrowPinResId
	 * @param shadowColor
	 */
	public void setUserResources(int userPin, int navArrowPinResId, int shadowColor) {
		// The user marker is only created by loadRetailMap or setUserLocation with user position
		// enabled, so this must be called after one of them.
		mUserPositionView.setUserNavigationPin(userPin);
		mUserPositionView.setUserNavigationArrowPin(navArrowPinResId);
		mUserPositionView.setUserShadowColor(shadowColor);
	}

	/**
	 * Sets the route color
	 * @param routeColor
	 */
	public void setRouteColor(int routeColor) {
		// The route view only exists after a map was loaded with routes enabled.
		mRouteView.setRouteColor(routeColor);
	}

	/**
	 * Sets the store color
	 * @param storeColor
	 */
	public void setStoreColor(int storeColor) {
		mMapImageView.setStoresColor(storeColor);
	}
	
	/**
	 * Sets the text color
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		mMapImageView.setTextColor(textColor);
	}
	
	/**
	 * Sets the selected store color
	 * 
	 * @param highlightColor
	 */
	public void setHighlightColor(int highlightColor) {
		mMapImageView.setHighlightColor(highlightColor);
	}

	/**
	 * Sets the hall color
	 * @param hallColor
	 */
	public void setHallColor(int hallColor) {
		mMapImageView.setHallColor(hallColor);
	}

	/**
	 * Sets the ub_balloon view resource id. Set to 0 to avoid having a balloon view
	 * 
	 * @param balloonLayoutResId
	 */
	public void setBalloonLayoutResId(int balloonLayoutResId) {
		mBalloonLayoutResId = balloonLayoutResId;
	}

	/**
	 * Sets the string resource id when the route fails to be traced because the user or the marked point are on a
	 * different floor. Pass "0" to avoid showing errors
	 * 
	 * @param differentFloorsErrorStringId
	 */
	public void setDifferentFloorsErrorStringId(int differentFloorsErrorStringId) {
		mDifferentFloorsErrorStringId = differentFloorsErrorStringId;
	}

	/**
	 * Sets the string resource id when the route could not be traced. Pass "0" to not show errors
	 * 
	 * @param routeNotAvailableErrorStringId
	 */
	public void setRouteNotAvailableErrorStringId(int routeNotAvailableErrorStringId) {
		mRouteNotAvailableErrorStringId = routeNotAvailableErrorStringId;
	}

	/**
	 * Sets the layout to be shown when there is an active route. Pass "0" to not show it
	 * 
	 * @param layoutResId
	 */
	public void setCloseRouteLayout(int layoutResId) {
		mCloseRouteLayoutResId = layoutResId;
	}

	/**
	 * Sets the gravity and the vertical and horizontal offsets of the displayed close route view
	 * @param closeRouteGravity
	 * @param ofsX
	 * @param ofsY
	 */
	public void setCloseRouteGravity(int closeRouteGravity, int ofsX, int ofsY) {
		mCloseRouteGravity = closeRouteGravity;
		mCloseRouteXOffset = ofsX;
		mCloseRouteYOffset = ofsY;
	}

	public boolean hasNextFloor() {
		return mManager.hasNextFloor();
	}

	public boolean hasPreviousFloor() {
		return mManager.hasPreviousFloor();
	}

	public void setStores(List<Store> stores){
		mMapImageView.setStores(stores);
	}
	
	/**
	 * Sets the graph for the current map
	 */
	public void setGraph(Graph<NodeData> graph){
		if (mRouteView != null) {
			mRouteView.setGraph(graph);
		}
	}

	@SuppressLint("NewApi")
	private void setSoftwareAccelerated() {
		// setLayerType exists only from API 11. The layer forces software drawing for this view
		// and its children.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void onScroll(float distanceX, float distanceY) {
		// Any manual scroll stops following the user until tracking is enabled again.
		mIsTrackUserEnabled = false;
	}

	public Options getOptions() {
		return mOptions;
	}

	/**
	 * A class containing several options which manage the IndoorMapView
	 * 
	 */
	public static class Options {

		private boolean userInteractionEnabled;
		private boolean zoomEnabled;
		private boolean translationEnabled;
		private boolean routeEnabled;
		private boolean userPositionEnabled;

		public boolean isUserInteractionEnabled() {
			return userInteractionEnabled;
		}

		public void setUserInteractionEnabled(boolean userInteractionEnabled) {
			this.userInteractionEnabled = userInteractionEnabled;
		}

		public boolean isZoomEnabled() {
			return zoomEnabled;
		}

		public void setZoomEnabled(boolean zoomEnabled) {
			this.zoomEnabled = zoomEnabled;
		}

		public boolean isTranslationEnabled() {
			return translationEnabled;
		}

		public void setTranslationEnabled(boolean translationEnabled) {
			this.translationEnabled = translationEnabled;
		}

		public boolean isRouteEnabled() {
			return routeEnabled;
		}

		public void setRouteEnabled(boolean routeEnabled) {
			this.routeEnabled = routeEnabled;
		}

		/**
		 * Creates a default {@link Options} instance
		 */
		public static Options defaultOptions() {
			// Every feature is enabled by default.
			Options options = new Options();
			options.userInteractionEnabled = true;
			options.zoomEnabled = true;
			options.translationEnabled = true;
			options.routeEnabled = true;
			options.userPositionEnabled = true;
			return options;
		}
		
	}

}
