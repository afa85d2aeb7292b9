/*
 * Single broadcast receiver that relays location broadcasts from WifiLocationService to registered
 * listeners. getOrCreate builds and registers the instance. addListener turns the service's
 * listening on when the first listener arrives, and removeListener turns it off when the last one
 * leaves. onReceive rebuilds the position and error from intent extras and passes both to every
 * listener.
 */
package in.ubee.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import in.ubee.api.location.BaseLocationListener;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.WifiLocationService;
import in.ubee.api.models.AppCredentials;
import in.ubee.models.IndoorPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class LocationReceiver extends BroadcastReceiver
{
	private static LocationReceiver instance;
	private List<BaseLocationListener<?>> listeners;
	private Context context;
	private boolean registered;

	public static LocationReceiver getOrCreate(Context context) {
		// register runs only on the call that creates the instance; later calls return that
		// instance as it is.
		if (instance == null) {
			instance = new LocationReceiver();
			instance.register(context);
		}
		return instance;
	}
	
	public static void start(Context context, AppCredentials authModel, LocationType type) {
		  WifiLocationService.start(context, authModel, type);
	}

	/**
	 * Returns null until getOrCreate has run.
	 */
	public static LocationReceiver peekInstance() {
		return instance;
	}

	private LocationReceiver() {
		listeners = new ArrayList<BaseLocationListener<?>>();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(WifiLocationService.getLocationAction(context))) {
				IndoorPosition indoorPosition = null;
				LocationError error = null;

				// Either extra may be absent, so a listener can receive a position, an error,
				// both, or neither, with the missing one as null.
				if (intent.hasExtra("location_service.message_tag")) {
					String locationString = intent.getStringExtra("location_service.message_tag");
					indoorPosition = new IndoorPosition(new JSONObject(locationString));
				}
				if (intent.hasExtra("location_service.error_message_tag")) {
					Serializable errorSerialized = intent.getSerializableExtra("location_service.error_message_tag");
					error = (LocationError) errorSerialized;
				}

				notifyListeners(indoorPosition, error);
			}
		} catch (Throwable exc) {
			// Malformed JSON, a wrong extra type or a null action end here, and the listeners are
			// then not notified.
			Logger.logError("LocationBroadcastReceiver", exc);
		}
	}

	public synchronized boolean addListener(BaseLocationListener<?> listener) {
		boolean addedSuccessfully = listeners.add(listener);
		// ArrayList accepts duplicates, so add always succeeds; only the first listener's accuracy
		// is sent to the service, and later listeners do not change it.
		if ((addedSuccessfully) && (listeners.size() == 1)) {
			WifiLocationService.registerListener(context, listener.getAccuracy());
		}
		return addedSuccessfully;
	}

	public synchronized boolean removeListener(BaseLocationListener<?> listener) {
		boolean removedSuccessfully = listeners.remove(listener);
		// remove drops one matching entry; the service is unregistered only when none remain.
		if ((removedSuccessfully) && (listeners.isEmpty())) {
			WifiLocationService.unregisterListener(context);
		}
		return removedSuccessfully;
	}

	private void notifyListeners(IndoorPosition position, LocationError error) {
		// A copy, because a one-shot listener removes itself while it is notified.
		for (BaseLocationListener<?> listener : new ArrayList<BaseLocationListener<?>>(listeners)) {
			listener.onLocationResult(position, error);
		}
	}

	private IntentFilter createIntentFilter(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiLocationService.getLocationAction(context));
		return intentFilter;
	}

	private void register(Context context) {
		if (context != null) {
			if (!registered) {
				try {
					// The context is stored before registering, so addListener and removeListener
					// use the registration context.
					this.context = context;
					// From Android 13 the receiver is registered as not exported, so broadcasts
					// from other apps are not delivered to it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						context.registerReceiver(this, createIntentFilter(context), Context.RECEIVER_NOT_EXPORTED);
					} else {
						context.registerReceiver(this, createIntentFilter(context));
					}
					// Set only after registration succeeds.
					registered = true;
				} catch (Throwable e) {
					Logger.logException(e);
				}
			}
		}
		else
			Logger.logMessage("Vendor", "Invalid context for LocationBroadcastReceiver");
	}
}
