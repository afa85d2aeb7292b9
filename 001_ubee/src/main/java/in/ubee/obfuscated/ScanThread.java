/*
 * Worker thread that repeatedly samples Wi-Fi and, optionally, GPS through LocationSampler and
 * hands each LocationReport to a ScanListener. Passes are spaced by the scan interval, and wake
 * cuts the current wait short. Settings are reloaded from the listener's context on each pass. The
 * loop ends when the listener or its context is unavailable, or when the thread is interrupted
 * while waiting.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.models.LocationReport;

public final class ScanThread extends Thread {



	private final ScanListener callback;
	/**
	 * Replaced on every pass by LocationSettings.load. The constructor's value only matters for
	 * the first isConfigured check.
	 */
	private LocationSettings settings;
	private final LocationSampler sampler;
	private final Object lock = new Object();
	private boolean running;
	private volatile boolean alive;

	public ScanThread(ScanListener callback, String apiProvider,
			LocationSettings settings) {
		this.callback = callback;
		this.sampler = new LocationSampler(apiProvider);
		this.settings = settings;
		this.alive = true;
	}

	@Override
	public void run() {
		// Set state
		this.running = true;

		try {
			// Loop
			if (!ConfigLockChecker.isLocked("ScanThread")) {
				scanLoop();
			}
		} catch (Throwable e) {
			ErrorLogger.logError("ScanThread", e);
			if (this.callback != null) {
				this.callback.onScanError(e);
			}
		}
		this.alive = false;
	}

	private void scanLoop() {
		LocationReport data = null;
		while (this.running) {
			long scanTimestamp = System.currentTimeMillis();
			boolean isConfigured = isConfigured();
			boolean considerGps;

			if (isConfigured) {
				Context context = this.callback.getContext();
				// Reloading on each pass lets changed settings take effect on the next scan.
				settings = LocationSettings.load(context);
				considerGps = settings.shouldUseGps();

				data = sampler.sample(context, settings, considerGps);


				if (considerGps) {
					// Stored after sampling completes, so the time recorded is the end of the GPS
					// sample.
					settings.setLastGpsTimestamp(System.currentTimeMillis());
				}

				callback.onScanResult(data);
			} else {
				this.running = false;
				break;
			}

			long sampleDuration = System.currentTimeMillis() - scanTimestamp;
			// Example: an interval of 10000 ms and sampling of 3000 ms give a 7000 ms wait.
			// Sampling of 12000 ms gives a negative value, which is clamped to 0, so the next pass
			// starts at once.
			long waitTime = settings.getScanInterval() - sampleDuration;
			waitTime = Math.max(0, waitTime);
			
			onScanComplete(data, considerGps, sampleDuration, waitTime);
			waitFor(waitTime);
		}
	}

	private void onScanComplete(LocationReport data, boolean considerGps, long sampleDuration, long waitTime) {
	
	}


	private boolean isConfigured() {
		return this.settings != null && this.sampler != null
				&& this.callback != null && this.callback.getContext() != null;
	}

	private void waitFor(long delay) {
		// A zero wait skips locking entirely.
		if (delay > 0) {
			synchronized (lock) {
				try {
					lock.wait(delay);
				} catch (InterruptedException e) {
					ErrorLogger.logError(e);
					// An interrupt stops the loop and restores the thread's interrupt flag for
					// callers.
					running = false;
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Only a thread that is currently waiting is woken. A wake sent during sampling has no effect,
	 * since no flag records it.
	 */
	public void wake() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public boolean isActive() {
		return alive;
	}
}
