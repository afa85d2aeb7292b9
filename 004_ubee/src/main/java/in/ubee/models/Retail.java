package in.ubee.models;

import com.j256.ormlite.field.DatabaseField;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONObject;

/**
 * A retail (a mall or shop) as the server lists it; equal by id.
 */
public class Retail extends JsonModel {

    private static final long serialVersionUID = 1L;

    @ConfigKey(value = "id")
    @DatabaseField(id = true, columnName = "retail_id")
    private String id;

    @ConfigKey(value = "name")
    @DatabaseField(columnName = "name")
    private String name;

    public Retail() {
    }

    public Retail(JSONObject jsonObject) throws InvalidMappingException {
        parseFromJSON(jsonObject);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Retail && (id == null ? ((Retail) obj).id == null : id.equals(((Retail) obj).id));
    }
}
