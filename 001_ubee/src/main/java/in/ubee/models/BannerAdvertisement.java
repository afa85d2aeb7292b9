/*
 * An Advertisement subtype whose image URL comes from its own iurl field; both constructors only
 * delegate to the parent.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;

import org.json.JSONObject;

public class BannerAdvertisement extends Advertisement {

	/**
	 * This field has no initializer, so a value set during super(json) is not overwritten when
	 * this class's initializers run afterwards.
	 */
	@ConfigKey(key="iurl")
	private String imageUrl;

	public BannerAdvertisement() {
		super();
	}

	public BannerAdvertisement(JSONObject json) throws InvalidMappingException {
		super(json);
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

}
