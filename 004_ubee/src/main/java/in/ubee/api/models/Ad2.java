package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An ad served by the ads endpoint: its id and type, and the URLs that register its impression, its
 * click and the user's return to the app. The subclasses hold what each type shows.
 */
public abstract class Ad2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final AdType type;
	private final String visualizationUrl;
	private final String clickUrl;
	private final String backToAppUrl;
	private final String url;
	private final String deeplink;
	private long identifier = -1;

	protected Ad2(JSONObject json, AdType type) {
		this.id = optString(json, "id");
		this.type = type;
		this.visualizationUrl = optString(json, "visualization_url");
		this.clickUrl = optString(json, "click_url");
		this.backToAppUrl = optString(json, "back_to_app_url");
		this.url = optString(json, "url");
		this.deeplink = optString(json, "deeplink");
	}

	/** The string value of the key, or null when it is missing or null. */
	protected static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}

	public String getId() {
		return id;
	}

	/** The analytics row of the request that brought this ad, or -1. */
	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public AdType getType() {
		return type;
	}

	public String getVisualizationUrl() {
		return visualizationUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getBackToAppUrl() {
		return backToAppUrl;
	}

	/** The landing URL that a direct click opens (none for HTML ads: their page holds the links). */
	public String getUrl() {
		return url;
	}

	public String getDeeplink() {
		return deeplink;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Ad2 other = (Ad2) o;
		return type == other.type && (id != null ? id.equals(other.id) : other.id == null);
	}

	@Override
	public int hashCode() {
		return 31 * (id != null ? id.hashCode() : 0) + (type != null ? type.hashCode() : 0);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id: " + id + ", type: " + type + "}";
	}
}
