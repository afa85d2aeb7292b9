package in.ubee.api.ads.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;

import in.ubee.api.SdkState.Product;
import in.ubee.api.ads.core.AdRequests;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.private_.ApiError;
import in.ubee.private_.Callback;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationOptions;
import in.ubee.private_.LocationRegistry;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Geofence management
 */
public class GeofencingManager implements Thread.UncaughtExceptionHandler {

	private static final String TAG = LogTags.tagFor(GeofencingManager.class);
	private static final String CLASS_NAME = GeofencingManager.class.getName();
	private static volatile GeofencingManager instance = null;

	/**
	 * Lazy singleton. Only the first context passed is ever used; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static GeofencingManager getInstance(@NonNull Context context) {
		if (instance == null) {
			synchronized (GeofencingManager.class) {
				if (instance == null) {
					instance = new GeofencingManager(context);
				}
			}
		}
		return instance;
	}

	private final Context context;
	private final GeofenceDbHelper geofenceStore;
	private final AtomicBoolean locationPending;
	private final AtomicBoolean visitPending;
	private final Set<GeofenceListener> registeredGeofences;
	private AtomicBoolean started;

	/**
	 * Keeps the application context so the manager, which lives as long as the process, does not
	 * hold on to an Activity.
	 */
	public GeofencingManager(@NonNull Context context) {
		this.context = context.getApplicationContext();
		this.geofenceStore = new GeofenceDbHelper(context, this);
		this.locationPending = new AtomicBoolean(false);
		this.visitPending = new AtomicBoolean(false);
		this.registeredGeofences = new HashSet<>();
		this.started = new AtomicBoolean(false);
	}

	/**
	 * Only the first call registers listeners; later calls are ignored even if they pass a
	 * different list.
	 */
	public void startGeofencing(@Nullable ArrayList<GeofenceListener> geofenceListeners) {
		if (started.compareAndSet(false, true))  {
            if (geofenceListeners != null) addGeofences(geofenceListeners);
        }
	}

	// Re-synchronize all geofences
	public void refresh() {
		try {
			reset();
			// Also reached from addGeofence and removeGeofence while they hold this lock; Java
			// monitors are reentrant, so this does not deadlock.
			synchronized (registeredGeofences) {
				if (registeredGeofences != null && registeredGeofences.size() > 0) {
					fetchLocation();
				}
			}
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	// Reset local state
	private void reset() {
		try {
			LocationRegistry.unregisterTag(context, CLASS_NAME);
			GeofenceRegistrar.unregister(context);
			GeofenceIntents.cancelExpiration(context);
			GeofenceIntents.cancelSleep(context);
			GeofenceIntents.cancelPolling(context);
			locationPending.set(false);
			visitPending.set(false);
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	/**
	 * The set drops duplicate listeners. A refresh only happens when the stored categories
	 * actually change.
	 */
	public void addGeofences(List<GeofenceListener> geofences) {
		try {
			synchronized (registeredGeofences) {
				registeredGeofences.addAll(geofences);
				if (GeofencePreferences.updateCategories(context, geofences)) {
					refresh();
				}
			}
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	public void addGeofence(GeofenceListener geofence) {
		try {
			synchronized (registeredGeofences) {
				registeredGeofences.add(geofence);
				if (GeofencePreferences.addCategory(context, geofence)) {
					refresh();
				}
			}
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	/**
	 * Does nothing when the listener is not registered.
	 */
	public void removeGeofence(GeofenceListener geofence) {
		try {
			synchronized (registeredGeofences) {
				if (registeredGeofences.contains(geofence)) {
					registeredGeofences.remove(geofence);
					GeofencePreferences.removeCategory(context, geofence);
					refresh();
				}
			}
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	// Request a location update to refresh geofences
	protected void fetchLocation() {
		// The flag allows at most one outstanding location request. It is cleared after the result
		// is handled, or on error before the retry is scheduled.
		if (locationPending.compareAndSet(false, true)) {
			// A direct fetch replaces any pending retry alarm.
			GeofenceIntents.cancelSleep(context);
			LocationRegistry.registerTagged(context, new LocationListener() {
				@Override
				public void onLocationReceived(final LocationFix location, LocationReport report) {
					ThreadUtils.runInBackground(new Runnable() {
						@Override
						public void run() {
							handleLocation(location);
							locationPending.set(false);
						}
					});
				}

				@Override
				public void onLocationError(LocationError error, LocationReport report) {
					locationPending.set(false);
					// Request id 0 marks a retry of the geofence fetch.
					scheduleRetry(0, null);
				}
			}, new LocationOptions(), CLASS_NAME);
		}
	}

	protected void handleLocation(LocationFix location) {
		updateGeofences(location);
	}

	/**
	 * Rebuilds the whole geofence set around the given location. The store is emptied before the
	 * server call, so a failed call leaves nothing stored.
	 */
	protected void updateGeofences(LocationFix location) {
		try {
			// Always wipe DB
			geofenceStore.clearGeofences();

			// Send list of categories for this new set of geofences
			List<String> categories;
			// Copy the categories under the lock so the network request does not hold it.
			synchronized (registeredGeofences) {
				categories = new ArrayList<>(registeredGeofences.size());
				for (GeofenceListener registeredGeofence : registeredGeofences) {
					categories.add(registeredGeofence.getCategory());
				}
			}

			// Get geofences
			GeofenceServerModel geofenceServerModel = AdRequests.fetchGeofences(context, location, categories);
			ArrayList<SimpleGeofence> geofences = geofenceServerModel.toGeofenceList();

			// Store geofence sleep time for later use
			GeofencePreferences.setSleepTime(context, geofenceServerModel.sleepTime);

			// Register geofences
			if (geofences.size() > 0) {
				registerGeofences(geofences, geofenceServerModel.macroGeofence.expirationDate, location);
			} else {
				// An empty answer is treated like a failure: retry after the stored sleep time.
				scheduleRetry(0, null);
			}
		} catch (Throwable t) {
			// Expected API errors are not reported, but every failure still unregisters and
			// retries.
			if (ApiError.isUnhandledError(t)) {
				uncaughtException(Thread.currentThread(), t);
			}
			try {
				// Clear active geofences
			    GeofenceRegistrar.unregister(context);
				scheduleRetry(0, null);
			} catch (Throwable ti) {
				uncaughtException(Thread.currentThread(), ti);
			}
		}
	}

	/**
	 * Geofences are stored before they are registered, so transition intents can resolve their
	 * request ids from the store.
	 */
	protected void registerGeofences(ArrayList<SimpleGeofence> geofences, long macroExpiration, @Nullable LocationFix location) {
		// Store geofences
		geofenceStore.insertGeofences(geofences);
		// Register geofences
		GeofenceRegistrar.register(context, geofences);
		// Schedule alarm for the macro geofence expiration time
		GeofenceIntents.scheduleExpiration(context, macroExpiration);
		// Check the current state of geofences
		if (location != null) {
			// Type-1 enter geofences that already contain the location are handled at once rather
			// than waiting for a system event.
			ArrayList<SimpleGeofence> typeOneGeofences = GeofenceUtils.filterNearby(
					GeofenceUtils.filterByFlag(geofences, Geofence.GEOFENCE_TRANSITION_ENTER),
					new LatLng(location.getLatitude(), location.getLongitude()));
			if (typeOneGeofences.size() > 0) {
				handleTransition(location, typeOneGeofences, Geofence.GEOFENCE_TRANSITION_ENTER);
			}
		}
	}

	/**
	 * Runs off the calling thread. Error events, events without triggering geofences and ids
	 * missing from the store are dropped.
	 */
	public void onGeofenceIntent(final Intent intent) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					GeofencingEvent event = GeofencingEvent.fromIntent(intent);
					if (event.hasError()) {
						return;
					}
					List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
					int transitionType = event.getGeofenceTransition();
					if (triggeredGeofences == null || triggeredGeofences.isEmpty()) {
						return;
					}

					ArrayList<SimpleGeofence> geofences = GeofenceUtils.toSimpleGeofences(triggeredGeofences, geofenceStore);
					if (!geofences.isEmpty()) {
						onGeofenceTransition(geofences, transitionType);
					}
				} catch (Throwable t) {
					uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	/**
	 * Handles the transition against a fresh location. On error the geofences and transition type
	 * go into the retry bundle with request id 2.
	 */
	protected void onGeofenceTransition(final ArrayList<SimpleGeofence> geofences, final int transitionType) {
		// Fetch a location before handling the transition
		final Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("qjmxkxoenuhkxetxokhxuxqnte", geofences);
		bundle.putInt("jkmqbxakqxacgkxaclkxhxkqkelo9", transitionType);
		LocationRegistry.registerTagged(context, new LocationListener() {
			@Override
			public void onLocationReceived(final LocationFix location, LocationReport locationReport) {
				ThreadUtils.runInBackground(new Runnable() {
					@Override
					public void run() {
						handleTransition(location, geofences, transitionType);
					}
				});
			}

			@Override
			public void onLocationError(LocationError error, LocationReport locationReport) {
				scheduleRetry(2, bundle);
			}
		}, new LocationOptions(), CLASS_NAME);
	}

	/**
	 * Exiting the macro (type 2) geofence rebuilds everything. Otherwise only type-1 geofences are
	 * handled, and listeners are only notified when some are present.
	 */
	protected void handleTransition(LocationFix location, ArrayList<SimpleGeofence> geofences, int transitionType) {
		try {
			// Check if we completed exiting the macro geofence
			if (GeofenceUtils.containsTypeTwo(geofences) && GeofenceUtils.hasFlag(transitionType, Geofence.GEOFENCE_TRANSITION_EXIT)) {
				GeofenceIntents.cancelPolling(context);
				// Update geofences after macro geofence exit
				updateGeofences(location);
			} else {
				ArrayList<SimpleGeofence> typeOneGeofences = GeofenceUtils.filterType1(geofences);
				if (!typeOneGeofences.isEmpty()) {
					if (GeofenceUtils.hasFlag(transitionType, Geofence.GEOFENCE_TRANSITION_ENTER)) {
						// Register entering geofences with server
						reportVisits(typeOneGeofences, null);
						// Schedule polling for the entering geofences
						updateVisitTracking(location, false);
					// Stop polling when no stored geofence is nearby
					} else if (Preconditions.isEmpty(GeofenceUtils.nearbyGeofences(location, geofenceStore))) {
						GeofenceIntents.cancelPolling(context);
					}
					// Notify geofence transition
					notifyTransitionListeners(transitionType, typeOneGeofences, location);
				}
			}
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	/**
	 * With no trackable ids, the callback, if any, gets an error and no request is sent.
	 */
	protected void reportVisits(List<SimpleGeofence> geofences, Callback<Void> callback) {
		List<String> ids = GeofenceUtils.getVisitIds(geofences);
		if (!ids.isEmpty()) {
			AdRequests.sendUserTags(context, ids, callback);
		} else if (callback != null) {
			callback.onFailure(new ApiError("No geofence registered for visit tracking"));
		}
	}

	public void refreshVisitTracking() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					fetchVisitTracking(true);
				} catch (Throwable t) {
					uncaughtException(Thread.currentThread(), t);
				}
			}
		});
	}

	/**
	 * The flag allows at most one visit request at a time. Polling is cancelled first because
	 * updateVisitTracking schedules it again.
	 */
	protected void fetchVisitTracking(final boolean updateTracking) {
		if (visitPending.compareAndSet(false, true)) {
			GeofenceIntents.cancelPolling(context);
			LocationRegistry.registerTagged(context, new LocationListener() {
				@Override
				public void onLocationReceived(final LocationFix location, LocationReport report) {
					ThreadUtils.runInBackground(new Runnable() {
						@Override
						public void run() {
							updateVisitTracking(location, updateTracking);
							visitPending.set(false);
						}
					});
				}

				@Override
				public void onLocationError(LocationError error, LocationReport locationReport) {
					visitPending.set(false);
					// Request id 1 marks a retry of visit tracking.
					scheduleRetry(1, null);
				}
			}, new LocationOptions(), CLASS_NAME);
		}
	}

	/**
	 * Polling is scheduled only for a positive delay, for example now + 30000 ms. Listeners hear
	 * of visits only on the polling path (updateTracking true).
	 */
	protected void updateVisitTracking(LocationFix location, boolean updateTracking) {
		ArrayList<SimpleGeofence> geofences = GeofenceUtils.nearbyGeofences(location, geofenceStore);
		if (geofences.size() > 0) {
			long delay = GeofenceUtils.computeMinDelay(geofences, location);
			if (delay > 0) {
				GeofenceIntents.schedulePolling(context, System.currentTimeMillis() + delay);
			}
			if (updateTracking) {
				notifyVisitListeners(geofences, location);
			}
		}
	}

	/**
	 * The retry fires at now + the last stored sleep time. A given bundle is changed in place to
	 * carry the request id.
	 */
	protected void scheduleRetry(int requestId, @Nullable Bundle bundle) {
		try {
			long sleepTime = GeofencePreferences.getSleepTime(context);
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt("mkbxqkxcy45idpiuxkeoutt", requestId);
			GeofenceIntents.scheduleSleep(context, System.currentTimeMillis() + sleepTime, bundle);
		} catch (Throwable t) {
			uncaughtException(Thread.currentThread(), t);
		}
	}

	/**
	 * Any request id other than the missing-value -1 leads to a plain location fetch. A missing id
	 * is reported, not thrown.
	 */
	public void onAlarm(final Bundle bundle) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					int requestId = bundle.getInt("mkbxqkxcy45idpiuxkeoutt", -1);
					if (requestId != -1) {
						fetchLocation();
					} else {
						throw new RuntimeException("Invalid request id received at GeofencingManager.onSleepAlarmReceived()!");
					}
				} catch (Throwable e) {
					uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public void retryFetch() {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					fetchLocation();
				} catch (Throwable e) {
					uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Listeners run while the lock is held, so other threads changing the set wait until every
	 * callback returns.
	 */
	protected void notifyTransitionListeners(int transitionType, ArrayList<SimpleGeofence> geofences, LocationFix location) {
		synchronized (registeredGeofences) {
			if (!hasGeofences()) {
				return;
			}
			for (GeofenceListener geofence : registeredGeofences) {
				geofence.onTransition(transitionType, geofences, location);
			}
		}
	}

	protected void notifyVisitListeners(ArrayList<SimpleGeofence> geofences, LocationFix location) {
		synchronized (registeredGeofences) {
			if (!hasGeofences()) {
				return;
			}
			for (GeofenceListener geofence : registeredGeofences) {
				geofence.onVisit(geofences, location);
			}
		}
	}

	private boolean hasGeofences() {
		synchronized (registeredGeofences) {
			return !registeredGeofences.isEmpty();
		}
	}

	/**
	 * Every caught error in this package ends here. It is reported under GEOFENCING and never
	 * rethrown.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ErrorReporter.report(TAG, ex, Product.GEOFENCING);
	}
}
