/*
 * Drives Wi-Fi positioning. Scan records arrive through notifyLocation, where they get the last
 * known coordinates, are stored for batch upload when they hold measures, and go to a
 * LocationThread when a restart is pending or a scan is due. Outcomes arrive through onResult and
 * onError, which record them in the LocationConfig and broadcast them through the attached
 * LocationBroadcaster. attach must run before any of these, because it sets the broadcaster,
 * context and settings that the constructor leaves unset, and it starts the ScanThread poller that
 * requestRestart and markUpdated wake.
 */
package in.ubee.api.location;

import android.content.Context;

import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.communication.exception.NetworkUnavailableException;
import in.ubee.communication.exception.UnauthorizedException;
import in.ubee.models.IndoorPosition;
import in.ubee.models.LocationRecord;
import in.ubee.models.UnavailableReason;
import in.ubee.obfuscated.LocationBroadcaster;
import in.ubee.obfuscated.LocationConfig;
import in.ubee.obfuscated.LocationListener;
import in.ubee.obfuscated.LocationThread;
import in.ubee.obfuscated.LocationType;
import in.ubee.obfuscated.BatchUploader;
import in.ubee.obfuscated.ResultCallback;
import in.ubee.obfuscated.ScanThread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the Wifi location updates
 */
public class WifiLocationManager implements LocationListener, ResultCallback
{
	// Wifi
	private LocationThread scanner;
	/**
	 * Previous record, kept even when it had no data; its coordinates fill in those missing from
	 * the next record.
	 */
	private LocationRecord lastRequest;
	private ScanThread pollTask;
	private LocationConfig locationStore;
	/**
	 * Set by requestRestart and consumed by one compareAndSet in notifyLocation, so one restart
	 * request forces at most one scan start.
	 */
	private AtomicBoolean requestPending = new AtomicBoolean(false);

	private LocationBroadcaster broadcaster;
	// Service
	private Context context;
	/**
	 * Created by the first getInstance(Context) call; later calls ignore their context.
	 */
	private static WifiLocationManager instance;

	public static WifiLocationManager getInstance(final Context context) throws InvalidAndroidSDKVersion
	{
		if(instance == null)
		{
			instance = new WifiLocationManager(context);
		}

		return instance;
	}

	/**
	 * The running manager, or null before getInstance(Context).
	 */
	public static WifiLocationManager getInstance()
	{
		return instance;
	}

	public LocationConfig getSettings()
	{
		return locationStore;
	}

	public WifiLocationManager(final Context context) throws InvalidAndroidSDKVersion
	{
	}

	@Override
	public void notifyLocation(LocationRecord request)
	{
		boolean hasRequest = false;
		if(request != null)
		{
			// Coordinates are copied only when the new record has no position and a previous
			// record exists; a record without a position that follows one at (lat, lon) takes
			// those same values.
			if((lastRequest != null) && !request.hasPosition())
			{
				request.setLatitude(lastRequest.getLatitude());
				request.setLongitude(lastRequest.getLongitude());
			}
			if(request.hasMeasures())
			{
				persistRequest(request);
			}

			// A record with no data at all skips scanning and leads to a WIFI_UNAVAILABLE
			// broadcast below.
			hasRequest = request.hasAnyData();

			// The compareAndSet runs first: a pending restart is cleared and forces a scan without
			// consulting isScanDue, which decides only when none is pending. A record with data
			// but no pending restart and no scan due is neither scanned nor reported as an error.
			if(hasRequest && (requestPending.compareAndSet(true, false) || locationStore.isScanDue()))
			{
				// A running thread is given the new record instead of a second thread being
				// started.
				if((scanner != null) && scanner.isRunning())
				{
					scanner.setCurrentLocation(request);
				}
				else
				{
					scanner = new LocationThread(this, locationStore);
					scanner.setCurrentLocation(request);
					scanner.start();
				}
				hasRequest = true;
			}
		}
		if(!hasRequest)
		{
			// Also reached for a null request, which then becomes lastRequest, so the next record
			// gets no coordinates filled in.
			broadcaster.broadcastLocationError(LocationError.WIFI_UNAVAILABLE);
		}

		lastRequest = request;
	}

	private void persistRequest(LocationRecord request)
	{
		// Records are added only while the uploader reports itself enabled; otherwise they are
		// dropped.
		BatchUploader persistence = BatchUploader.getInstance();
		if(persistence.isEnabled())
		{
			persistence.addRecord(request);
		}
	}

	@Override
	public void onResult(final IndoorPosition positionResult, final LocationRecord request)
	{
		// A null positionResult means no fetch was due: there is nothing to record or broadcast.
		// WIFI_UNAVAILABLE is attached only when precision is missing and the request lists that
		// reason.
		if(positionResult == null)
		{
			return;
		}
		// Every non-null result is recorded, including one that is broadcast with an error.
		locationStore.recordScanResult(positionResult);

		LocationError locationError = null;

		if(!positionResult.hasPrecision())
		{
			if(request != null &&
				request.getUnavailableReasons().contains(UnavailableReason.WIFI_UNAVAILABLE))
			{
				locationError = LocationError.WIFI_UNAVAILABLE;
			}
		}
		broadcaster.broadcastLocationResult(positionResult, locationError);
	}

	@Override
	public void onError(Throwable throwable)
	{

	}

	@Override
	public void onError(Exception exception)
	{
		// A failure is recorded as a null scan result before the error is mapped and broadcast.
		locationStore.recordScanResult((IndoorPosition) null);

		final LocationError locationError;

		// These tests use the communication-layer exception types: no network maps to
		// NETWORK_UNAVAILABLE, an UnauthorizedException to UNAUTHORIZED and anything else to
		// UNAVAILABLE.
		if(exception instanceof NetworkUnavailableException)
		{
			locationError = LocationError.NETWORK_UNAVAILABLE;
		}
		else if(exception instanceof UnauthorizedException)
		{
			locationError = LocationError.UNAUTHORIZED;
		}
		else
		{
			locationError = LocationError.UNAVAILABLE;
		}

		broadcaster.broadcastLocationError(locationError);
	}

	private void cancelPolling()
	{
		// Nothing happens when there is no poll thread or it has stopped.
		if((pollTask != null) && pollTask.isRunning())
		{
			pollTask.wakeUp();
		}
	}

	@Override
	public synchronized Context getContext()
	{
		return context;
	}

	public synchronized void requestRestart()
	{
		// The flag is set before the poller is woken, so any record delivered after the wake-up
		// already finds it set.
		requestPending.set(true);
		cancelPolling();
	}

	public void updateAccuracy(final LocationType locationType)
	{
		final LocationType oldLocationType = locationStore.getLocationType();
		// The stored type is replaced by LocationType.merge of the requested and current types,
		// not by the requested type alone.
		final LocationType updatedLocationType = LocationType.merge(locationType, oldLocationType);
		locationStore.setLocationType(updatedLocationType);
	}

	public void markUpdated()
	{
		// Stamps the current time and wakes the poller; clearLastUpdate resets the stamp to 0
		// without waking it.
		locationStore.setStartTime(System.currentTimeMillis());
		cancelPolling();
	}

	public void clearLastUpdate()
	{
		locationStore.setStartTime(0L);
	}

	public synchronized void attach(final LocationBroadcaster broadcaster)
	{
		// Only the first broadcaster is kept; later calls still rerun LocationConfig.init and
		// restart the poller if it has stopped.
		if(this.broadcaster == null)
		{
			this.broadcaster = broadcaster;

			// A broadcaster without a context leaves context null, and that null is then passed to
			// LocationConfig.init.
			context = this.broadcaster.getContext() != null ? this.broadcaster.getContext().getApplicationContext() : null;
		}

		locationStore = LocationConfig.init(getContext());

		// The poll thread starts only if none is running. It needs LocationApi.peekInstance()
		// to be set, which LocationService does via getInstance before attach.
		if(pollTask == null || !pollTask.isRunning())
		{
			pollTask = new ScanThread(this,
				LocationApi.peekInstance().getAccountId(),
				locationStore);
			pollTask.start();
		}
	}
}
