package in.ubee.private_;

import java.io.Serializable;

/**
 * An application id (key) and its secret. Serializable: it travels to LocationService as an Intent extra.
 */
public class AppCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String secret;
	private String token = "";

	public AppCredentials(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public String getKey() {
		return key;
	}

	public String getAppId() {
		return key;
	}

	public String getAppKey() {
		return secret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** The base URL of the service these credentials are for; empty when not bound to one. */
	public String getBaseUrl() {
		return "";
	}
}
