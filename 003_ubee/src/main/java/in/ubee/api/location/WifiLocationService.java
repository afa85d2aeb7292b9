/*
 * Routes Wi-Fi location commands through an IntentService. The static helpers start,
 * requestLocation, registerListener and unregisterListener each send an intent whose extras select
 * the work. onHandleIntent gets the LocationApi and WifiLocationManager singletons, configures
 * credentials when they are present, and attaches this service as broadcaster. It then applies the
 * accuracy, registration and restart requests in that order. Results and errors go out as
 * broadcasts on a package-specific action.
 */
package in.ubee.api.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import in.ubee.api.models.AppCredentials;
import in.ubee.models.IndoorPosition;
import in.ubee.obfuscated.LocationBroadcaster;
import in.ubee.obfuscated.LocationType;
import in.ubee.obfuscated.Logger;
import in.ubee.obfuscated.ServiceValidator;

/**
 * Responsible for starting location listening
 */
public final class WifiLocationService extends IntentService implements LocationBroadcaster
{
	private final static String TAG = WifiLocationService.class.getSimpleName();

	public WifiLocationService()
	{
		super("in.ubee.api.indoorlocation.service");
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// Intents are handled one at a time on the worker thread. Any throwable is logged and
		// broadcast as UNAVAILABLE, so failures inside configure or attach still reach listeners.
		try
		{
			if(!ServiceValidator.isValidated(TAG))
			{
				final LocationApi locationClient = LocationApi.getInstance(this);
				final WifiLocationManager locationManager = WifiLocationManager.getInstance(this);

				// Only start() sets this extra, together with the credentials, so configure runs
				// only for intents sent by start().
				if(intent.hasExtra("message.wifi_unavailable"))
				{
					if(locationClient != null)
					{
						locationClient.configure((AppCredentials) intent.getSerializableExtra("service.authentication_token"));
					}
				}

				if(locationManager == null || locationClient == null)
				{
					broadcastLocationError(LocationError.UNAVAILABLE);
					return;
				}

				// attach must come before the updates below, because it creates the LocationConfig
				// that updateAccuracy, markUpdated and clearLastUpdate write to.
				locationManager.attach(WifiLocationService.this);

				if(locationClient.isEnabled())
				{
					if(intent.hasExtra("service.location.register_message_tag"))
					{
						// Both start() and registerListener() send this extra, so each of them
						// merges a new accuracy into the stored one.
						final LocationType locationType = (LocationType) intent
							.getSerializableExtra("service.location.register_message_tag");

						locationManager.updateAccuracy(locationType);
					}
					if(intent.hasExtra("service.location.register_tag"))
					{
						final boolean isRegistered = intent.getBooleanExtra("service.location.register_tag", false);

						// true comes from registerListener and stamps an update now; false comes
						// from unregisterListener and clears the stamp.
						if(isRegistered)
						{
							locationManager.markUpdated();
						}
						else
						{
							locationManager.clearLastUpdate();
						}
					}
					if(intent.hasExtra("service.advertisement.request_message_tag"))
					{
						// Sent by requestLocation; it makes the next record with data start a scan
						// even if none is due.
						locationManager.requestRestart();
					}
				}
				else
				{
					broadcastLocationError(LocationError.UNAVAILABLE);
				}
			}
			else
			{
				broadcastLocationError(LocationError.UNAVAILABLE);
			}
		}
		catch(Throwable e)
		{
			Logger.logError(TAG, e);
			broadcastLocationError(LocationError.UNAVAILABLE);
		}
	}

	@Override
	public Context getContext()
	{
		return getApplicationContext();
	}

	@Override
	public void broadcastLocationResult(final IndoorPosition locationResult, final LocationError error)
	{
		// Each part is added only when non-null, so broadcastLocationError sends the error alone
		// and a result without an error carries only the JSON position.
		final Intent intent = new Intent(getLocationAction(this));
		if(locationResult != null)
		{
			intent.putExtra("location_service.message_tag", locationResult.parseToJSON().toString());
		}
		if(error != null)
		{
			intent.putExtra("location_service.error_message_tag", error);
		}
		sendBroadcast(intent);
	}

	@Override
	public void broadcastLocationError(final LocationError error)
	{
		broadcastLocationResult(null, error);
	}

	public static void start(final Context context, final AppCredentials credentials, final LocationType locationTyoe)
	{
		final Intent intent = new Intent(context, WifiLocationService.class);
		// Marks this intent as carrying credentials; onHandleIntent checks this extra before
		// calling configure.
		intent.putExtra("message.wifi_unavailable",
			true);
		intent.putExtra("service.authentication_token", credentials);
		intent.putExtra("service.location.register_message_tag", locationTyoe);

		context.startService(intent);
	}

	public static void requestLocation(final Context context)
	{
		final Intent intent = new Intent(context, WifiLocationService.class);
		intent.putExtra("service.advertisement.request_message_tag",
			true);

		context.startService(intent);
	}

	public static void registerListener(final Context context, final LocationType locationType)
	{
		final Intent intent = new Intent(context, WifiLocationService.class);
		intent.putExtra("service.location.register_tag", true);
		intent.putExtra("service.location.register_message_tag", locationType);

		context.startService(intent);
	}

	public static void unregisterListener(final Context context)
	{
		// Carries no accuracy extra, so unregistering leaves the stored accuracy unchanged.
		final Intent intent = new Intent(context, WifiLocationService.class);
		intent.putExtra("service.location.register_tag", false);

		context.startService(intent);
	}

	public static String getLocationAction(final Context context)
	{
		// For package com.example.app the action is com.example.app.action.new_location_action;
		// sender and receiver both build it from the package name.
		return context.getPackageName() + ".action.new_location_action";
	}
}
