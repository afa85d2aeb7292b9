/*
 * An Advertisement with a title, a description and its own iurl image URL; both constructors
 * delegate to the parent, which runs the JSON parse.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;

import org.json.JSONObject;

public class TextAdvertisement extends Advertisement {

	/**
	 * These fields have no initializers, so values set during the parent constructor's parse are
	 * not overwritten afterwards.
	 */
	@ConfigKey(key="title")
	private String title;

	@ConfigKey(key="description")
	private String description;

	@ConfigKey(key="iurl")
	private String imageUrl;

	public TextAdvertisement() {
		super();
	}

	public TextAdvertisement(JSONObject json) throws InvalidMappingException {
		super(json);
	}
	
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

}
