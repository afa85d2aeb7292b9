package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationRequest;

/**
 * The tracking engine's radio part, running from the tracker's start to its stop; LocationTracker's
 * idle check waits for it. Its crowdsourcing recorder (002's CrowdSourcer chain) is not joined yet:
 * the fixes, scans and steps it is handed are not recorded.
 */
class RadioMonitor {

	private volatile boolean running;

	RadioMonitor(Context context, LocationTracker tracker) {
	}

	void start() {
		running = true;
	}

	void stop() {
		running = false;
	}

	boolean isRunning() {
		return running;
	}

	void onLocation(LocationFix fix, boolean levelLoaded) {
	}

	void onRequest(LocationRequest request) {
	}

	void onMovement(MovementEvent event) {
	}
}
