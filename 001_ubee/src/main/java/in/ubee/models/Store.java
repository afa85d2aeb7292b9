/*
 * An Area subtype built from JSON; the list parser reads the areas key and keeps only entries
 * whose name Preconditions.isEmpty does not report as empty.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.JsonUtil;
import in.ubee.obfuscated.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Store extends Area {

	private static final long serialVersionUID = -5813347494652132914L;

	public Store() {
		super();
	}

	public Store(JSONObject json) throws InvalidMappingException {
		this.parseFromJSON(json);
	}

	/**
	 * The override narrows the return type so callers get a Store without a cast; the cast relies
	 * on the inherited parser returning this same instance.
	 */
	@Override
	public Store parseFromJSON(JSONObject json)
			throws InvalidMappingException {
		return (Store) super.parseFromJSON(json);
	}

	public static List<Store> parseListFromJSON(JSONObject json)
			throws InvalidMappingException {
		List<Store> stores = JsonUtil.parseList(json, Store.class, "areas");

		final List<Store> filteredStores = new ArrayList<Store>();

		// Only stores that have a name are kept
		for (Store store : stores) {
			if (!Preconditions.isEmpty(store.getName())) {
				filteredStores.add(store);
			}
		}

		return filteredStores;
	}

	@Override
	public String toString() {
		return super.getName();
	}
}
