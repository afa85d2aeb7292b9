package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads of a feed: one page as served ({"ads": [...], "next_token"}), or the pages
 * received so far appended into one.
 */
public class AdPage {

	private final List<Ad2> items;
	private final AdType type;
	private String nextToken;

	public AdPage(List<Ad2> items, AdType type) {
		this.items = items;
		this.type = type;
	}

	public AdPage(JSONObject json, AdType type) throws InvalidMappingException {
		this(new ArrayList<Ad2>(), type);
		JSONArray ads = json.optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			items.add(AdMapper.toAdModel(ads.optJSONObject(i), type));
		}
		this.nextToken = Ad2.optString(json, "next_token");
	}

	public Ad2 getItem(int position) {
		return items.get(position);
	}

	public int size() {
		return items.size();
	}

	public AdType getType() {
		return type;
	}

	/** Adds the page's ads after these; its next token replaces this one. */
	public void append(AdPage page) {
		items.addAll(page.items);
		nextToken = page.nextToken;
	}

	public void clear() {
		items.clear();
		nextToken = null;
	}

	/** The token that asks for the page after these (sent as "feed_token"), or null. */
	public String getNextToken() {
		return nextToken;
	}
}
