package in.ubee.api.ads.core;

import in.ubee.api.models.Ad2;

import java.io.Serializable;

/**
 * What a click on an ad opens: a URL and, when the ad has one, a deeplink tried first.
 */
public class AdClick implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String deeplink;

	private AdClick(String url, String deeplink) {
		this.url = url;
		this.deeplink = deeplink;
	}

	/** A link followed inside the ad's page. */
	public static AdClick forWebClick(Ad2 ad, String url) {
		return new AdClick(url, null);
	}

	/** A click on the ad itself: the given URL, or the ad's own landing URL when it is empty. */
	public static AdClick forDirectClick(Ad2 ad, String url) {
		return new AdClick(url == null || url.isEmpty() ? ad.getUrl() : url, ad.getDeeplink());
	}

	public static AdClick create(Ad2 ad, String url) {
		return new AdClick(url, ad.getDeeplink());
	}

	public String getUrl() {
		return url;
	}

	public String getDeeplink() {
		return deeplink;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AdClick)) return false;
		AdClick other = (AdClick) o;
		return (url != null ? url.equals(other.url) : other.url == null)
				&& (deeplink != null ? deeplink.equals(other.deeplink) : other.deeplink == null);
	}

	@Override
	public int hashCode() {
		return 31 * (url != null ? url.hashCode() : 0) + (deeplink != null ? deeplink.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "{url: " + url + ", deeplink: " + deeplink + "}";
	}
}
