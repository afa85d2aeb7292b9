package in.ubee.api.maps;

import android.content.Context;

import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.api.models.Location;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.private_.ApiError;
import in.ubee.private_.Callback;
import in.ubee.private_.Graph;
import in.ubee.private_.NodeData;
import in.ubee.private_.RetailRequests;
import in.ubee.private_.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads a retail's floor maps, SVG plans, stores and floor graph for an indoor map view (the
 * maps.views one or the older ui.views one) and shows one floor at a time, lowest floor first.
 * Results are handed to the view and the listener on the main thread; results of a retail that
 * was replaced or cleared meanwhile are dropped.
 */
public class RetailMapManager {

	private final IndoorMapView mMapView;
	private final in.ubee.api.ui.views.IndoorMapView mZoomMapView;
	private final Context mContext;

	private MapViewLoadListener mListener;
	private Retail mRetail;
	private List<RetailMap> mRetailMaps;
	private int mFloorIndex = -1;
	private Graph<NodeData> mGraph;
	private int mGeneration;

	public RetailMapManager(IndoorMapView mapView) {
		mMapView = mapView;
		mZoomMapView = null;
		mContext = mapView.getContext();
	}

	public RetailMapManager(in.ubee.api.ui.views.IndoorMapView mapView) {
		mMapView = null;
		mZoomMapView = mapView;
		mContext = mapView.getContext();
	}

	public void setOnMapViewLoadListener(MapViewLoadListener listener) {
		mListener = listener;
	}

	/**
	 * Fetches the retail's maps and shows its lowest floor; a null listener keeps the current one.
	 */
	public void loadRetail(final Retail retail, MapViewLoadListener listener) {
		if (listener != null) {
			mListener = listener;
		}
		clear();
		mRetail = retail;
		final int generation = mGeneration;
		RetailRequests.fetchRetailMaps(mContext, retail.getId(), new UiCallback<List<RetailMap>>(generation) {
			@Override
			void onResult(List<RetailMap> maps) {
				Collections.sort(maps, RetailMap.getComparatorByFloor());
				mRetailMaps = maps;
				if (maps.isEmpty()) {
					notifyFailure(new ApiError("The retail has no maps"));
				} else {
					showFloorAt(0);
				}
			}
		});
		if (mMapView != null) {
			RetailRequests.fetchStores(mContext, retail.getId(), Locale.getDefault(), new UiCallback<List<Store>>(generation) {
				@Override
				void onResult(List<Store> stores) {
					mMapView.setStores(stores);
				}

				@Override
				void onError(ApiError error) {
					// Without stores the map still shows; a failed retail is reported by its maps.
				}
			});
			RetailRequests.fetchFloorPlan(mContext, retail.getId(), new UiCallback<Graph<NodeData>>(generation) {
				@Override
				void onResult(Graph<NodeData> graph) {
					mGraph = graph;
					mMapView.setGraph(graph);
				}

				@Override
				void onError(ApiError error) {
					// Without a graph the map still shows; routes are then unavailable.
				}
			});
		}
	}

	/**
	 * Shows the given map of the loaded retail.
	 */
	public void setRetailMap(RetailMap retailMap) {
		int index = mRetailMaps != null ? mRetailMaps.indexOf(retailMap) : -1;
		if (index >= 0) {
			showFloorAt(index);
		}
	}

	public boolean isRetailLoaded() {
		return mRetailMaps != null;
	}

	public boolean hasNextFloor() {
		return mRetailMaps != null && mFloorIndex < mRetailMaps.size() - 1;
	}

	public boolean hasPreviousFloor() {
		return mRetailMaps != null && mFloorIndex > 0;
	}

	public void nextFloor() {
		if (hasNextFloor()) {
			showFloorAt(mFloorIndex + 1);
		}
	}

	public void previousFloor() {
		if (hasPreviousFloor()) {
			showFloorAt(mFloorIndex - 1);
		}
	}

	/**
	 * Shows the map of floor z, if the retail has one.
	 */
	public void showFloor(int z) {
		RetailMap map = getRetailMapForFloor(z);
		if (map != null) {
			showFloorAt(mRetailMaps.indexOf(map));
		}
	}

	/**
	 * Null when no retail is loaded or it has no map on that floor.
	 */
	public RetailMap getRetailMapForFloor(int floor) {
		return mRetailMaps != null ? RetailMap.getRetailMapByFloor(mRetailMaps, floor) : null;
	}

	/**
	 * The retail's floor graph (its nodes carry their floor), when the map belongs to the retail.
	 */
	public Graph<NodeData> getGraphForRetailMap(String retailMapId) {
		for (RetailMap map : mRetailMaps != null ? mRetailMaps : Collections.<RetailMap>emptyList()) {
			if (map.getId().equals(retailMapId)) {
				return mGraph;
			}
		}
		return null;
	}

	/**
	 * Keeps the location; true when the view should show it: a loaded retail and a location that is
	 * null (hides the marker) or of that retail.
	 */
	public boolean updateUserLocation(Location location) {
		if (mRetail == null) {
			return false;
		}
		String retailId = location != null ? location.getRetailId() : null;
		return retailId == null || retailId.isEmpty() || retailId.equals(mRetail.getId());
	}

	/**
	 * Forgets the retail; results still on their way are dropped.
	 */
	public void clear() {
		mGeneration++;
		mRetail = null;
		mRetailMaps = null;
		mFloorIndex = -1;
		mGraph = null;
	}

	private void showFloorAt(final int index) {
		final RetailMap map = mRetailMaps.get(index);
		RetailRequests.fetchRetailMapDetail(mContext, mRetail.getId(), map.getId(), true,
				new UiCallback<MapSvgObject>(mGeneration) {
			@Override
			void onResult(MapSvgObject plan) throws UbeeAPIException {
				if (mMapView != null) {
					mMapView.loadRetailMap(map, plan);
					// The route view comes with the first floor, possibly after the graph.
					mMapView.setGraph(mGraph);
				} else {
					map.clearImage();
					try {
						map.loadImage(new ByteArrayInputStream(plan.getDocument().toSvg().getBytes(StandardCharsets.UTF_8)));
					} catch (Exception e) {
						throw new RetailMapImageInvalidException("The plan could not be read", e);
					}
					mZoomMapView.setRetailMap(map);
				}
				mFloorIndex = index;
				if (mListener != null) {
					mListener.onMapViewLoaded(map);
				}
			}
		});
	}

	private void notifyFailure(UbeeAPIException error) {
		if (mListener != null) {
			mListener.onMapViewLoadFailed(error);
		}
	}

	/**
	 * Moves a request's result to the main thread, unless the retail changed since it was sent.
	 */
	private abstract class UiCallback<T> implements Callback<T> {

		private final int generation;

		UiCallback(int generation) {
			this.generation = generation;
		}

		abstract void onResult(T result) throws UbeeAPIException;

		void onError(ApiError error) {
			notifyFailure(error);
		}

		@Override
		public void onSuccess(final T result) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (generation == mGeneration) {
						try {
							onResult(result);
						} catch (UbeeAPIException e) {
							notifyFailure(e);
						}
					}
				}
			});
		}

		@Override
		public void onFailure(final ApiError error) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (generation == mGeneration) {
						onError(error);
					}
				}
			});
		}
	}
}
