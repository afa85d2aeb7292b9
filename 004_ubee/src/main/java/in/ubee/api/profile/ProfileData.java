package in.ubee.api.profile;

import in.ubee.private_.ProfileProto;

/**
 * What a profile upload carries: the device and, when one is saved, the user profile.
 */
public class ProfileData {

	private final DeviceProfile device;
	private final UserProfile user;
	private final int sdkCode;

	public ProfileData(DeviceProfile device, UserProfile user, int sdkCode) {
		this.device = device;
		this.user = user;
		this.sdkCode = sdkCode;
	}

	public ProfileProto getMessage() {
		ProfileProto.Builder builder = ProfileProto.newBuilder()
				.setDevice(device.toMessage())
				.setTimestamp(System.currentTimeMillis())
				.setSdkCode(sdkCode);
		if (user != null) {
			builder.putAllUserProfile(user.getFields());
		}
		return builder.build();
	}
}
