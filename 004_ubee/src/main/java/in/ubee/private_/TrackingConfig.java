package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.RequestFactory;

/**
 * The visit-tracking settings (only the refresh period so far), refreshed from the server by ConfigManager.
 */
public final class TrackingConfig extends RemoteConfig {

	protected TrackingConfig(Context context) {
		super(context, 0);
	}

	@Override
	public Endpoint getUpdateSource() {
		return RequestFactory.getConfigEndpoint("tracking.conf");
	}

	@Override
	public String getUniqueName() {
		return "TrackingConfig";
	}

	@Override
	protected void onUpgrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void onDowngrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void resetToDefaults() {
	}
}
