package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import org.json.JSONObject;

/**
 * A notification ad: the system notification's title, text and image, and the page ("html" inline
 * or "html_url") or URL that a tap opens.
 */
public class NotificationAd extends Ad2 {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private final String imageUrl;
	private final String htmlSource;
	private final String htmlUrl;
	private final boolean webJavaScriptEnabled;
	private long timestamp;

	public NotificationAd(JSONObject json, AdType type) {
		super(json, type);
		this.title = optString(json, "title");
		this.description = optString(json, "description");
		this.imageUrl = optString(json, "image_url");
		this.htmlSource = optString(json, "html");
		this.htmlUrl = optString(json, "html_url");
		this.webJavaScriptEnabled = json.optBoolean("javascript", false);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** The inline HTML, else the URL of the page; null when the ad has neither. */
	public String getWebContent() {
		return htmlSource != null ? htmlSource : htmlUrl;
	}

	public boolean isWebJavaScriptEnabled() {
		return webJavaScriptEnabled;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
