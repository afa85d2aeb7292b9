package in.ubee.models;

import com.j256.ormlite.field.DatabaseField;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONObject;

/**
 * A named area of a retail (Store's base).
 */
public class Area extends JsonModel {

    private static final long serialVersionUID = 1L;

    @ConfigKey(value = "id")
    @DatabaseField(id = true, columnName = "area_id")
    private String id;

    @ConfigKey(value = "name")
    @DatabaseField(columnName = "name")
    private String name;

    public Area() {
    }

    @Override
    public Area parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        return (Area) super.parseFromJSON(jsonObject);
    }


    public String getName() {
        return name;
    }
}
