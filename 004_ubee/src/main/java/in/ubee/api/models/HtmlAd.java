package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import org.json.JSONObject;

/**
 * A display ad: HTML given inline ("html") or at a URL ("html_url"), shown in an AdWebView.
 */
public class HtmlAd extends Ad2 {

	private static final long serialVersionUID = 1L;

	private final String htmlSource;
	private final String htmlUrl;
	private final boolean javaScriptEnabled;
	private long requestElapsedTime;

	public HtmlAd(JSONObject json, AdType type) {
		super(json, type);
		this.htmlSource = optString(json, "html");
		this.htmlUrl = optString(json, "html_url");
		this.javaScriptEnabled = json.optBoolean("javascript", false);
	}

	public String getHtmlSource() {
		return htmlSource;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	/** The inline HTML, else the URL of the HTML. */
	public String getContent() {
		return htmlSource != null ? htmlSource : htmlUrl;
	}

	public boolean isJavaScriptEnabled() {
		return javaScriptEnabled;
	}

	public long getRequestElapsedTime() {
		return requestElapsedTime;
	}

	public void setRequestElapsedTime(long requestElapsedTime) {
		this.requestElapsedTime = requestElapsedTime;
	}
}
