package in.ubee.models;

import android.graphics.PointF;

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

    /** The floor map the area lies on. */
    @ConfigKey(value = "retail_map_id")
    @DatabaseField(columnName = "retail_map_id")
    private String retailMapId;

    /** The area's point on its floor map, in the map's coordinates. */
    @ConfigKey(value = "x")
    @DatabaseField(columnName = "x")
    private float x;

    @ConfigKey(value = "y")
    @DatabaseField(columnName = "y")
    private float y;

    public Area() {
    }

    @Override
    public Area parseFromJSON(JSONObject jsonObject) throws InvalidMappingException {
        return (Area) super.parseFromJSON(jsonObject);
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRetailMapId() {
        return retailMapId;
    }

    public PointF getPoint() {
        return new PointF(x, y);
    }
}
