package in.ubee.private_;

import android.content.Context;

/**
 * The user's current activity (still, walking, in a vehicle...) for ad requests. No activity
 * recognition runs in this SDK, so the activity is unknown: a negative value, which leaves
 * "activity_type" out of the request.
 */
public final class UserActivityDetector {

	public static final int UNKNOWN = -1;

	private UserActivityDetector() {
	}

	public static int getActivityType(Context context) {
		return UNKNOWN;
	}
}
