package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists of {@link Jsonable} models and plain values to and from JSON arrays.
 */
public final class JsonModels {

	private JsonModels() {
	}

	/** Parses the array under {@code key} into {@code out}. */
	public static <T extends Jsonable> List<T> parseList(JSONObject json, Class<T> type, String key, List<T> out)
			throws InvalidMappingException {
		try {
			return parseArray(json.getJSONArray(key), type, out);
		} catch (JSONException e) {
			throw new InvalidMappingException("Missing array \"" + key + "\"", e);
		}
	}

	public static <T extends Jsonable> List<T> parseArray(JSONArray array, Class<T> type, List<T> out)
			throws InvalidMappingException {
		try {
			for (int i = 0; i < array.length(); i++) {
				out.add(type.cast(ModelBase.fromJson(array.get(i), type, type)));
			}
		} catch (InvalidMappingException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidMappingException("Invalid " + type.getSimpleName() + " list", e);
		}
		return out;
	}

	public static JSONArray toJSONArray(Collection<?> items) throws InvalidMappingException {
		JSONArray array = new JSONArray();
		for (Object item : items) {
			array.put(ModelBase.toJson(item));
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	public static <T> void fillFromJSONArray(JSONArray array, Collection<T> out) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			out.add((T) array.get(i));
		}
	}
}
