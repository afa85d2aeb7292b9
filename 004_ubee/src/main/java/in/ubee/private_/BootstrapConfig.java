package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.RequestFactory;
import in.ubee.models.util.ModelBase;

/**
 * The waits between location scans, and the back-off after scans that find no location, refreshed from the server by ConfigManager.
 */
public final class BootstrapConfig extends RemoteConfig {

	@ModelBase.JsonField(name = "high_frequency_wait")
	private long mHighFrequencyWaitMs;

	@ModelBase.JsonField(name = "low_frequency_wait")
	private long mLowFrequencyWaitMs;

	@ModelBase.JsonField(name = "max_no_fix_count")
	private int mMaxNoFixCount;

	@ModelBase.JsonField(name = "no_fix_interval")
	private long mNoFixIntervalMs;

	protected BootstrapConfig(Context context) {
		super(context, 0);
	}

	@Override
	public Endpoint getUpdateSource() {
		return RequestFactory.getConfigEndpoint("bootstrap.conf");
	}

	@Override
	public String getUniqueName() {
		return "BootstrapConfig";
	}

	@Override
	protected void onUpgrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void onDowngrade(int savedVersion, String savedJsonModel) {
	}

	public long getHighFrequencyWaitMs() {
		return mHighFrequencyWaitMs;
	}

	public long getLowFrequencyWaitMs() {
		return mLowFrequencyWaitMs;
	}

	public int getMaxNoFixCount() {
		return mMaxNoFixCount;
	}

	public long getNoFixIntervalMs() {
		return mNoFixIntervalMs;
	}

	@Override
	protected void resetToDefaults() {
		mHighFrequencyWaitMs = 2000L;
		mLowFrequencyWaitMs = 15000L;
		mMaxNoFixCount = 5;
		mNoFixIntervalMs = 1800000L;
	}
}
