package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

/**
 * A native ad: the texts and images the app or an AdView's children draw.
 */
public class NativeAd extends Ad2 {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private final Double rating;
	private final String highlightText;
	private final String iconUrl;
	private final String imageUrl;
	private final String callToAction;
	private final String nearestRetailsUrl;

	public NativeAd(JSONObject json, AdType type) {
		super(json, type);
		this.title = optString(json, "title");
		this.description = optString(json, "description");
		this.rating = json.has("rating") && !json.isNull("rating") ? json.optDouble("rating") : null;
		this.highlightText = optString(json, "highlight_text");
		this.iconUrl = optString(json, "icon_url");
		this.imageUrl = optString(json, "image_url");
		this.callToAction = optString(json, "call_to_action");
		this.nearestRetailsUrl = optString(json, "nearest_retails_url");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Double getRating() {
		return rating;
	}

	public String getHighlightText() {
		return highlightText;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCallToAction() {
		return callToAction;
	}

	/** The content an app may draw itself. */
	public Ad toAd() throws InvalidMappingException {
		if (title == null) {
			throw new InvalidMappingException("Native ad without a title: " + getId());
		}
		return new Ad(title, description, imageUrl, highlightText, callToAction, getUrl(),
				getType() == AdType.NATIVE_OFFER, nearestRetailsUrl, this);
	}
}
