package in.ubee.api.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import in.ubee.private_.DeviceProfileProto;
import in.ubee.private_.PlayServicesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device: its ids, OS version, model and manufacturer.
 */
public final class DeviceProfile {

	public static final int OS_VERSION = Build.VERSION.SDK_INT;
	public static final String DEVICE_MODEL = Build.MODEL;
	public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
	public static final String DEVICE_INFO = Build.MANUFACTURER + " " + Build.MODEL;

	private final String deviceId;
	private final String advertisingId;
	private final String appPackage;

	private DeviceProfile(String deviceId, String advertisingId, String appPackage) {
		this.deviceId = deviceId;
		this.advertisingId = advertisingId;
		this.appPackage = appPackage;
	}

	/** The profile of this device; call off the main thread (the advertising id may block). */
	public static DeviceProfile from(Context context) {
		return new DeviceProfile(getDeviceId(context), getAdvertisingId(context), context.getPackageName());
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The advertising id from Play services, or null when they are not available. */
	public static String getAdvertisingId(Context context) {
		return PlayServicesHelper.getAdvertisingId(context);
	}

	/** Whether an app on the device opens the URL. */
	public static boolean canHandleUrl(Context context, String url) {
		if (url == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** Writes the device fields into a request body. */
	public static void writeTo(Context context, JSONObject json) throws JSONException {
		json.put("device_id", getDeviceId(context));
		json.put("mad_id", getAdvertisingId(context));
		json.put("os_version", OS_VERSION);
		json.put("device_model", DEVICE_MODEL);
		json.put("device_manufacturer", DEVICE_MANUFACTURER);
	}

	public DeviceProfileProto toMessage() {
		DeviceProfileProto.Builder builder = DeviceProfileProto.newBuilder()
				.setOsVersion(OS_VERSION)
				.setDeviceModel(String.valueOf(DEVICE_MODEL))
				.setDeviceManufacturer(String.valueOf(DEVICE_MANUFACTURER))
				.setAppPackage(appPackage);
		if (deviceId != null) {
			builder.setDeviceId(deviceId);
		}
		if (advertisingId != null) {
			builder.setAdvertisingId(advertisingId);
		}
		return builder.build();
	}
}
