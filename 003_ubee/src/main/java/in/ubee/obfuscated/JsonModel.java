package in.ubee.obfuscated;

import in.ubee.models.exceptions.InvalidMappingException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model whose @ConfigKey fields are read from and written to JSON by reflection.
 */
public abstract class JsonModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public JsonModel parseFromJSON(JSONObject json) throws InvalidMappingException {
        readFields(json, false);
        return this;
    }

    public JSONObject parseToJSON() {
        return writeFields(false);
    }

    void readFields(JSONObject json, boolean stored) throws InvalidMappingException {
        for (Field field : fields(stored)) {
            String key = keyOf(field);
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            try {
                field.set(this, fromJson(json.get(key), field.getType(), field));
            } catch (Exception e) {
                throw new InvalidMappingException("Invalid json mapping for " + key, e);
            }
        }
    }

    JSONObject writeFields(boolean stored) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(stored)) {
                Object value = field.get(this);
                if (value != null) {
                    json.put(keyOf(field), toJson(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Invalid json mapping", e);
        }
        return json;
    }

    private List<Field> fields(boolean stored) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != null && c != JsonModel.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && (field.isAnnotationPresent(ConfigKey.class)
                        || (stored && field.isAnnotationPresent(StoredField.class)))) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String keyOf(Field field) {
        StoredField stored = field.getAnnotation(StoredField.class);
        if (stored != null) {
            return stored.key();
        }
        ConfigKey key = field.getAnnotation(ConfigKey.class);
        return !key.value().isEmpty() ? key.value() : !key.key().isEmpty() ? key.key() : key.name();
    }

    private static Object fromJson(Object value, Class<?> type, Field field) throws Exception {
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return number(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return number(value).longValue();
        } else if (type == float.class || type == Float.class) {
            return number(value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return number(value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        } else if (JsonModel.class.isAssignableFrom(type)) {
            return ((JsonModel) type.getDeclaredConstructor().newInstance()).parseFromJSON((JSONObject) value);
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i), itemType, null));
            }
            return list;
        }
        return value;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(value.toString());
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof JsonModel) {
            return ((JsonModel) value).parseToJSON();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }
}
