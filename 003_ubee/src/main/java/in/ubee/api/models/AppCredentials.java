/*
 * Holds an app id, secret, auth token, cache timeout and config version. The id and secret are
 * bound to config keys by annotation. Subclasses supply the token URL and storage key. configure
 * replaces the id and secret, resets the other fields and saves through the base class.
 */
package in.ubee.api.models;

import android.content.Context;

import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.ConfigModelBase;

public abstract class AppCredentials extends ConfigModelBase {
	
	@ConfigKey(value = "app_id")
	private String appId;
	
	@ConfigKey(value = "app_secret")
	private String appSecret;
	
	private String authToken = "";

	/**
	 * Starts equal to INITIALIZATION_VALUE, which resetCacheTimeout restores.
	 */
	private long cacheTimeout = 7000000L;
	
	private long configVersion = 0L;
	
	public abstract String getServiceKey();

	/**
	 * The default cache timeout.
	 */
	private static final long INITIALIZATION_VALUE = 7000000L;

	public AppCredentials(Context context) {
		super(context);
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	public String getAppSecret() {
		return this.appSecret;
	}

	public String getAuthToken() {
		return this.authToken;
	}
	
	public void configure(Context ctx, String appId, String appSecret) {
		
		// If either value is null, nothing changes and nothing is saved, so a missing meta-data
		// entry keeps the earlier values.
		if (appId == null || appSecret == null)
			return;
		
		this.appId = appId;
		this.appSecret = appSecret;
		this.authToken = "";
		this.cacheTimeout = INITIALIZATION_VALUE;
		// A fresh configure marks version 1, while the field starts at 0.
		this.configVersion = 1;

		save(ctx);
	}

	public void setAuthToken(String token) {
		this.authToken = token;
	}
	
	public void setCacheTimeout(long timeout) {
		this.cacheTimeout = timeout;
	}

	public void resetCacheTimeout() {
		this.cacheTimeout = INITIALIZATION_VALUE;
	}
	
	public void setConfigVersion(long version) {
		this.configVersion = version;
	}
	
}
