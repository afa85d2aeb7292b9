/*
 * Store is an Area built from JSON, with two list parsers that drop any store whose name is empty.
 * The parseFromJSON override only narrows the return type to Store so callers need no cast.
 */
package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.JsonUtils;
import in.ubee.obfuscated.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends Area {

    private static final long serialVersionUID = -5813347494652132914L;

    public Store() {
    }

    public Store(JSONObject jsonObject) throws InvalidMappingException {
        super();
        parseFromJSON(jsonObject);
    }

    @Override
    public Store parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        return (Store) super.parseFromJSON(jsonObject);
    }

    public static List<Store> parseListFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        // Parses every element of the "areas" array first, then keeps only those with a non-empty
        // name. For example, areas named "A" and "" give a one-element list.
        List<Store> stores = (List<Store>) JsonUtils.parseList(jsonObject, Store.class, "areas");
        List<Store> cleanList = new ArrayList<Store>();
        for (Store store : stores) {
            if (!Preconditions.isEmpty(store.getName())) {
                cleanList.add(store);
            }
        }
        return cleanList;
    }
    
    /**
     * The stores of the array, with the same name filter as parseListFromJSON.
     */
    public static List<Store> parseListFromJSONArray(JSONArray jsonArray) throws InvalidMappingException {
        List<Store> stores = new ArrayList<Store>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Store store = new Store(jsonArray.getJSONObject(i));
                if (!Preconditions.isEmpty(store.getName())) {
                    stores.add(store);
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as an element that is not an object, becomes an
            // InvalidMappingException; one thrown by the Store constructor passes through
            // unchanged.
            throw new InvalidMappingException("Invalid store list", e);
        }
        return stores;
    }

    @Override
    public String toString() {
    	return super.getName();
    }
}
