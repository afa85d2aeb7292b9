package in.ubee.api.models;

import java.io.Serializable;

/**
 * The content of an ad that the app may draw itself (see NativeAd#toAd()).
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private final String imageUrl;
	private final String highlightText;
	private final String callToAction;
	private final String url;
	private final boolean offer;
	private final String nearestRetailsUrl;
	/** The served ad that this content came from (NativeAd#toAd()), or null when the app made the content. */
	public final Ad2 served;

	public Ad(String title, String description, String imageUrl, String highlightText, String callToAction,
			  String url, boolean offer, String nearestRetailsUrl) {
		this(title, description, imageUrl, highlightText, callToAction, url, offer, nearestRetailsUrl, null);
	}

	Ad(String title, String description, String imageUrl, String highlightText, String callToAction,
	   String url, boolean offer, String nearestRetailsUrl, Ad2 served) {
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.highlightText = highlightText;
		this.callToAction = callToAction;
		this.url = url;
		this.offer = offer;
		this.nearestRetailsUrl = nearestRetailsUrl;
		this.served = served;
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

	public String getHighlightText() {
		return highlightText;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOffer() {
		return offer;
	}

	public String getNearestRetailsUrl() {
		return nearestRetailsUrl;
	}
}
