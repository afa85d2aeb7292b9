package in.ubee.api.ads.core;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "config" object of an ads response: what the app may do with the ads it gets.
 */
public class AdConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean contentAccess;

	public AdConfig(JSONObject json) {
		this.contentAccess = json.optBoolean("content_access", false);
	}

	/** Whether the app may read the ads' content (see AdMapper#extractAd). */
	public boolean hasContentAccess() {
		return contentAccess;
	}
}
