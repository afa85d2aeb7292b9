/*
 * A single broadcast receiver per process that turns location-service intents into callbacks.
 * getOrCreate builds the instance and registers it with the given context. onReceive parses the
 * estimate JSON and the error extra and passes both to each listener. Adding the first listener
 * registers with LocationService at that listener's accuracy, and removing the last one
 * unregisters, so service registration follows whether the listener list is empty.
 */
package in.ubee.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import in.ubee.api.location.LocationCallback;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.LocationService;
import in.ubee.api.models.ApiCredentials;
import in.ubee.models.PositionEstimate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LocationReceiver extends BroadcastReceiver {

	private static LocationReceiver locationBroadcastReceiver;

	private List<LocationCallback<?>> listeners = new ArrayList<LocationCallback<?>>();

	private boolean registered;
	private Context context;

	/**
	 * The context from the first call is kept for later service registration and unregistration.
	 * Later calls ignore their context.
	 */
	public static LocationReceiver getOrCreate(Context context) {
		if (locationBroadcastReceiver == null) {
			locationBroadcastReceiver = new LocationReceiver();
			locationBroadcastReceiver.register(context);
		}
		return locationBroadcastReceiver;
	}

	public static void startService(Context context, ApiCredentials accessor,
			LocationAccuracy accuracy) {
		LocationService.start(context, accessor, accuracy);
	}

	public static LocationReceiver getInstance() {
		return locationBroadcastReceiver;
	}

	private LocationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// getAction may be null. The resulting NullPointerException is caught below and
			// logged.
			if (intent.getAction().equals(
					LocationService.getLocationAction(context))) {
				PositionEstimate estimate = null;
				LocationError error = null;
				// Either extra may be missing, and the missing part is passed as null. Listeners
				// can therefore receive an estimate, an error, both, or neither.
				if (intent.hasExtra("location_service.message_tag")) {
					String json = intent
							.getStringExtra("location_service.message_tag");
					JSONObject jsonObj = new JSONObject(json);
					estimate = new PositionEstimate(jsonObj);
				}
				if (intent.hasExtra("location_service.error_message_tag")) {
					error = (LocationError) intent
							.getSerializableExtra("location_service.error_message_tag");
				}

				dispatchResult(estimate, error);
			}
		} catch (Throwable e) {
			ErrorLogger.logError("LocationBroadcastReceiver", e);
		}

	}

	/**
	 * ArrayList.add accepts duplicates, so the same callback can be added twice and is then called
	 * twice per result. Service registration happens only on the change from zero to one listener
	 * and uses that listener's accuracy; accuracies of listeners added later are not applied.
	 */
	public synchronized boolean addListener(LocationCallback<?> listener) {
		boolean listenerAdded = listeners.add(listener);
		if (listenerAdded && listeners.size() == 1) {
			LocationService.registerListener(context, listener.getAccuracy());
		}
		return listenerAdded;
	}

	/**
	 * remove drops one occurrence, so a callback added twice stays registered. Unregistering
	 * happens only when the list becomes empty.
	 */
	public synchronized boolean removeListener(LocationCallback<?> listener) {
		boolean listenerRemoved = listeners.remove(listener);
		if (listenerRemoved && listeners.isEmpty()) {
			LocationService.unregisterListener(context);
		}
		return listenerRemoved;
	}

	@SuppressWarnings("unchecked")
	private void dispatchResult(PositionEstimate result, LocationError error) {
		List<LocationCallback<?>> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<LocationCallback<?>>(listeners);
		}
		for (LocationCallback listener : snapshot) {
			listener.onLocationResult(result, error);
		}
	}

	private IntentFilter createFilter(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationService.getLocationAction(context));
		return filter;
	}

	private void register(Context context) {
		// With a null context nothing is registered and the stored context stays null.
		if (context == null) {
			ErrorLogger.logMessage("LocationSdk",
					"Invalid context for LocationBroadcastReceiver");
			return;
		}

		if (!this.registered) {
			try {
				this.context = context;
				// From API 33 the receiver is registered as not exported, so broadcasts sent by
				// other apps are not delivered to it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.registerReceiver(this, createFilter(context),
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(this, createFilter(context));
				}
				registered = true;
			} catch (Throwable e) {
				ErrorLogger.logError(e);
			}
		}
	}
}
