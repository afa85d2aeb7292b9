package in.ubee.api.profile;

import android.content.Context;

import in.ubee.api.ads.core.AdRequests;
import in.ubee.models.util.ModelsSetup;
import in.ubee.private_.Callback;

/**
 * Uploads the device and user profile (the USER_DATA product).
 */
public final class ProfileUploader {

	private ProfileUploader() {
	}

	public static void upload(Context context, Callback<Void> callback) {
		ProfileData data = new ProfileData(DeviceProfile.from(context), UserProfile.getSavedProfile(context),
				ModelsSetup.getSdkVersion());
		AdRequests.uploadProfile(context, data, callback);
	}
}
