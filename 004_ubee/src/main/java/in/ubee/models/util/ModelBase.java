package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model whose {@link JsonField} fields (of this class and its superclasses) map to JSON keys. A
 * key missing from the JSON leaves its field unchanged.
 */
public abstract class ModelBase implements Jsonable {

	private static final long serialVersionUID = 1L;

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface JsonField {
		String name();
	}

	@Override
	public void parseFromJSON(JSONObject json) throws InvalidMappingException {
		// Every valid value is set, then the first invalid one is reported
		InvalidMappingException invalid = null;
		for (Field field : jsonFields(getClass())) {
			String key = field.getAnnotation(JsonField.class).name();
			if (!json.has(key)) {
				continue;
			}
			try {
				field.set(this, fromJson(json.get(key), field.getType(), field.getGenericType()));
			} catch (Exception e) {
				if (invalid == null) {
					invalid = new InvalidMappingException("Invalid value for \"" + key + "\" in " + getClass().getSimpleName(), e);
				}
			}
		}
		if (invalid != null) {
			throw invalid;
		}
	}

	@Override
	public JSONObject parseToJSON() throws InvalidMappingException {
		JSONObject json = new JSONObject();
		for (Field field : jsonFields(getClass())) {
			String key = field.getAnnotation(JsonField.class).name();
			try {
				Object value = field.get(this);
				if (value != null) {
					json.put(key, toJson(value));
				}
			} catch (Exception e) {
				throw new InvalidMappingException("Cannot write \"" + key + "\" of " + getClass().getSimpleName(), e);
			}
		}
		return json;
	}

	private static List<Field> jsonFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(JsonField.class) && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	static Object toJson(Object value) throws InvalidMappingException {
		if (value instanceof Jsonable) {
			return ((Jsonable) value).parseToJSON();
		}
		if (value instanceof Collection) {
			return JsonModels.toJSONArray((Collection<?>) value);
		}
		return value;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object fromJson(Object value, Class<?> type, Type genericType) throws Exception {
		if (value == JSONObject.NULL) {
			return type.isPrimitive() ? fromJson(0, type, type) : null;
		}
		if (type == int.class || type == Integer.class) {
			return ((Number) number(value)).intValue();
		} else if (type == long.class || type == Long.class) {
			return ((Number) number(value)).longValue();
		} else if (type == float.class || type == Float.class) {
			return ((Number) number(value)).floatValue();
		} else if (type == double.class || type == Double.class) {
			return ((Number) number(value)).doubleValue();
		} else if (type == boolean.class || type == Boolean.class) {
			return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
		} else if (type == String.class) {
			return value.toString();
		} else if (Jsonable.class.isAssignableFrom(type)) {
			Jsonable model = (Jsonable) type.getDeclaredConstructor().newInstance();
			model.parseFromJSON((JSONObject) value);
			return model;
		} else if (Collection.class.isAssignableFrom(type)) {
			Class<?> itemType = Object.class;
			if (genericType instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					itemType = (Class<?>) arg;
				}
			}
			Collection list = type.isInterface() ? new ArrayList() : (Collection) type.getDeclaredConstructor().newInstance();
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				list.add(itemType == Object.class ? array.get(i) : fromJson(array.get(i), itemType, itemType));
			}
			return list;
		}
		return value;
	}

	private static Object number(Object value) throws JSONException {
		return value instanceof Number ? value : Double.valueOf(value.toString());
	}
}
