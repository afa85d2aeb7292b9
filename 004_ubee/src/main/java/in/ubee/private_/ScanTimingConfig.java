package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.RequestFactory;
import in.ubee.models.util.ModelBase;

/**
 * When and how the device scans for its location, refreshed from the server by ConfigManager.
 */
public final class ScanTimingConfig extends RemoteConfig {

	@ModelBase.JsonField(name = "scan_interval")
	private long mScanInterval;

	@ModelBase.JsonField(name = "scan_timeout")
	private long mScanTimeout;

	@ModelBase.JsonField(name = "gps_enabled")
	private boolean mGpsEnabled;

	@ModelBase.JsonField(name = "network_enabled")
	private boolean mNetworkEnabled;

	@ModelBase.JsonField(name = "fix_timeout")
	private long mFixTimeoutMs;

	@ModelBase.JsonField(name = "high_frequency_scan_interval")
	private long mHighFrequencyScanIntervalMs;

	@ModelBase.JsonField(name = "low_frequency_scan_interval")
	private long mLowFrequencyScanIntervalMs;

	@ModelBase.JsonField(name = "background_scan_enabled")
	private boolean mBackgroundScanEnabled;

	@ModelBase.JsonField(name = "foreground_scan_enabled")
	private boolean mForegroundScanEnabled;

	protected ScanTimingConfig(Context context) {
		super(context, 0);
	}

	@Override
	public Endpoint getUpdateSource() {
		return RequestFactory.getConfigEndpoint("scan-timing.conf");
	}

	@Override
	public String getUniqueName() {
		return "ScanTimingConfig";
	}

	@Override
	protected void onUpgrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void onDowngrade(int savedVersion, String savedJsonModel) {
	}

	public long getScanInterval() {
		return mScanInterval;
	}

	public long getScanTimeout() {
		return mScanTimeout;
	}

	public boolean isGpsEnabled() {
		return mGpsEnabled;
	}

	public boolean isNetworkEnabled() {
		return mNetworkEnabled;
	}

	public long getFixTimeoutMs() {
		return mFixTimeoutMs;
	}

	public long getHighFrequencyScanIntervalMs() {
		return mHighFrequencyScanIntervalMs;
	}

	public long getLowFrequencyScanIntervalMs() {
		return mLowFrequencyScanIntervalMs;
	}

	public boolean isBackgroundScanEnabled() {
		return mBackgroundScanEnabled;
	}

	public boolean isForegroundScanEnabled() {
		return mForegroundScanEnabled;
	}

	@Override
	protected void resetToDefaults() {
		mScanInterval = 300000L;
		mScanTimeout = 15000L;
		mGpsEnabled = false;
		mNetworkEnabled = true;
		mFixTimeoutMs = 30000L;
		mHighFrequencyScanIntervalMs = 16000L;
		mLowFrequencyScanIntervalMs = 300000L;
		mBackgroundScanEnabled = true;
		mForegroundScanEnabled = true;
	}
}
