/*
 * Worker thread that maps the latest LocationReport to a PositionEstimate through LocationMapper
 * and reports the outcome to a LocationListener. Producers hand in data with setPendingData, which
 * sets the data under this thread's monitor and wakes it. Each loop pass maps only when the
 * report's timestamp differs from the last mapped result, then sleeps until the next hand-off.
 */
package in.ubee.obfuscated;

import in.ubee.communication.exception.NetworkException;
import in.ubee.models.LocationReport;
import in.ubee.models.PositionEstimate;
import in.ubee.resources.exception.UbeeException;

public final class LocationThread extends Thread {


	private final LocationListener listener;

	private final LocationMapper mapper;

	private LocationReport pendingData;

	private boolean pendingUpdate;

	private boolean running;

	private final LocationSettings settings;

	/**
	 * Volatile so other threads calling isActive see the value become false once run ends.
	 */
	private volatile boolean alive;
	


	public LocationThread(LocationListener listener,
			LocationSettings locationSettings) {
		this.mapper = new LocationMapper();
		this.listener = listener;
		this.settings = locationSettings;
		this.alive = true;
	}

	@Override
	public void run() {
		running = true;

		try {
			// When the config is locked the loop is skipped and the thread ends at once.
			if (!ConfigLockChecker.isLocked("LocationThread")) {
				processLoop();
			}
		} catch (Throwable e) {
			ErrorLogger.logError("LocationThread", e);
			if (listener != null) {
				listener.onThrowable(e);
			}
		}
		alive = false;
	}

	/**
	 * Loops, mapping gathered data (if available) and emitting result.
	 */
	private void processLoop() {
		while (running) {
			boolean isConfigured = isConfigured();

			if (!isConfigured) {
				running = false;
				break;
			}

			LocationReport data = this.pendingData;
			PositionEstimate mappedLocation = null;
			Exception mappingException = null;
			boolean dataAvailable = hasLocationChanged(data);
			long mappingStart = System.currentTimeMillis();


			if (dataAvailable) {
				try {
					// Three retries allow up to four requests when the API keeps throwing
					// RetryableException.
					mappedLocation = this.mapper.map(data, 3);
				} catch (NetworkException e) {
					ErrorLogger.logError(e);
					mappingException = e;
				} catch (UbeeException e) {
					ErrorLogger.logError(e);
					mappingException = e;
				}
			}

			// Without new data, mappedLocation stays null and the listener still gets
			// onLocationResult. For example, the first pass with no pending data calls
			// onLocationResult(null, null).
			if (mappingException != null) {
				listener.onException(mappingException);
			} else {
				onResultReady(mappedLocation);
				this.listener.onLocationResult(mappedLocation, data);
            }
			// Integer.MAX_VALUE ms is about 24.8 days, so the thread in effect waits until
			// setPendingData notifies it.
			waitFor(Integer.MAX_VALUE);
		}
	}

	private void onResultReady(PositionEstimate mappedLocation) {
	
	}


	private boolean isConfigured() {
		return settings != null && mapper != null && listener != null;
	}

	private boolean hasLocationChanged(LocationReport data) {
		PositionEstimate lastResult = mapper.getLastResult();
		// Relies on map copying the report's timestamp into the result. Example: last result at
		// 1000 and report at 1000 gives false, and a report at 1500 gives true.
		return (lastResult != null && data != null && lastResult.getTimestamp() != data
				.getTimestamp())
				|| (lastResult == null && data != null);
	}

	private void waitFor(long delay) {
		if (delay != 0) {
			synchronized (this) {
				try {
					// The pendingUpdate check keeps a hand-off that arrived during mapping from
					// being missed. The flag is then cleared so the next pass waits. An interrupt
					// is logged and the loop continues.
					if (!pendingUpdate) {
						this.wait(delay);
					}
				} catch (InterruptedException e) {
					ErrorLogger.logError(e);
				}
				pendingUpdate = false;
			}
		}
	}

	public boolean isActive() {
		return alive;
	}

	/**
	 * Data set twice before the thread wakes keeps only the newest report.
	 */
	public void setPendingData(LocationReport data) {
		synchronized (this) {
			this.pendingData = data;
			this.pendingUpdate = true;
			this.notifyAll();
		}
	}
}
