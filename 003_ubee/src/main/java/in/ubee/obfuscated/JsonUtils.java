package in.ubee.obfuscated;

import in.ubee.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes lists of JsonModels held under one key of a JSON object.
 */
public final class JsonUtils {

    public static <T extends JsonModel> List<T> parseList(JSONObject json, Class<T> type, String key)
            throws InvalidMappingException {
        List<T> list = new ArrayList<T>();
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return list;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                T item = type.getDeclaredConstructor().newInstance();
                item.parseFromJSON(array.getJSONObject(i));
                list.add(item);
            }
        } catch (InvalidMappingException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidMappingException("Invalid json mapping for " + key, e);
        }
        return list;
    }

    public static JSONObject toJson(List<? extends JsonModel> list, String key) throws InvalidMappingException {
        JSONArray array = new JSONArray();
        for (JsonModel item : list) {
            array.put(item.parseToJSON());
        }
        try {
            return new JSONObject().put(key, array);
        } catch (JSONException e) {
            throw new InvalidMappingException("Invalid json mapping for " + key, e);
        }
    }
}
