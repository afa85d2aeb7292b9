package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.RequestFactory;
import in.ubee.models.util.ModelBase;

/**
 * How long the location service runs for ads, refreshed from the server by ConfigManager.
 */
public final class AdSettingsConfig extends RemoteConfig {

	@ModelBase.JsonField(name = "service_timeout")
	private long mServiceTimeoutMs;

	protected AdSettingsConfig(Context context) {
		super(context, 0);
	}

	@Override
	public Endpoint getUpdateSource() {
		return RequestFactory.getConfigEndpoint("ad-settings.conf");
	}

	@Override
	public String getUniqueName() {
		return "AdSettingsConfig";
	}

	@Override
	protected void onUpgrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void onDowngrade(int savedVersion, String savedJsonModel) {
	}

	public long getServiceTimeoutMs() {
		return mServiceTimeoutMs;
	}

	@Override
	protected void resetToDefaults() {
		mServiceTimeoutMs = 240000L;
	}
}
