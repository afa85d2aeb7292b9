package in.ubee.api.ads;

/**
 * Enumerates all possible errors for an advertisement request.
 * 
 */
public enum AdError {

	/**
	 * AD Error associated with absence of ads.
	 */
	NO_FILL("No Fill"),

	/**
	 * AD Error associated with an invalid request.
	 */
	REQUEST_INVALID("Request Invalid"),

	/**
	 * AD Error associated with an unavailable network.
	 */
	NETWORK_NOT_AVAILABLE("Network not available"),

	/**
	 * AD Error associated with an unauthorized request.
	 */
	UNAUTHORIZED("Unauthorized"),

	/**
	 * AD Error associated with an internal error.
	 */
	INTERNAL_ERROR("Internal Error"),

	/**
	 * AD Error associated with a request timeout.
	 */
	TIMEOUT("Timeout"),

	/**
	 * AD Error associated with an occurrence in which Google Play services are not found.
	 */
	GOOGLE_PLAY_SERVICES_NOT_FOUND("GooglePlayServices not found"),

	/**
	 * AD Error associated with an occurrence in which the app is running on a device below Android SDK 14.
	 */
	INVALID_SDK_VERSION("Android SDK version bellow 14");

	/**
	 * This is the human-readable text returned by toString. name() still gives the constant name
	 * where a stable identifier is needed.
	 */
	private String value;

	private AdError(String value){
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
