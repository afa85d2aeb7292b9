/*
 * An abstract ad model: the JSON constructor hands the object to the inherited parseFromJSON, and
 * the ConfigKey annotations give the JSON key for the id, validation URL, click URL and timestamp.
 * Each subclass supplies the image URL, and the bitmap is attached later through setImage.
 * Equality and the hash both depend only on the click URL. Two ads of the same class with the same
 * click URL therefore compare equal even when their ids differ.
 */
package in.ubee.models;

import android.graphics.Bitmap;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONObject;

/**
 * Base for ads mapped from JSON through ConfigKey keys. Each subclass supplies its own image
 * URL.
 */
public abstract class Advertisement extends JsonModel {

	private static final long serialVersionUID = 1692143295088426602L;

	@ConfigKey(key="id")
	private String mId;

	@ConfigKey(key="viurl")
	private String mRealValidationUrl;

	@ConfigKey(key="curl")
	private String mUrl;

	@ConfigKey(key="timestamp")
	private long mTimestamp;

	/**
	 * This has no ConfigKey key, so parsing never fills it. Only setImage does.
	 */
	private Bitmap mImage;


	public Advertisement() {
		super();
	}

	/**
	 * Parsing runs after the superclass constructor, so bad JSON surfaces as
	 * InvalidMappingException from construction itself.
	 */
	public Advertisement(JSONObject json) throws InvalidMappingException {
		super();
		parseFromJSON(json);
	}

	public Bitmap getImage() {
		return mImage;
	}

	public abstract String getImageUrl();

	public void setImage(Bitmap mImage) {
		this.mImage = mImage;
	}

	public String getClickUrl() {
		return mUrl;
	}

	public void setClickUrl(String url) {
		this.mUrl = url;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

	public String getRealValidationUrl() {
		return mRealValidationUrl;
	}

	public void setRealValidationUrl(String mRealValidationUrl) {
		this.mRealValidationUrl = mRealValidationUrl;
	}

	/**
	 * Only the click URL feeds the hash, matching equals; a null click URL gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getClickUrl() == null) ? 0 : getClickUrl().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means a banner ad never equals a text ad, even when both have the
		// same click URL.
		if (getClass() != obj.getClass())
			return false;
		Advertisement other = (Advertisement) obj;
		// Two null click URLs count as equal.
		if (getClickUrl() == null) {
			if (other.getClickUrl() != null)
				return false;
		} else if (!getClickUrl().equals(other.getClickUrl()))
			return false;
		return true;
	}

}
