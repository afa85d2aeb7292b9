package in.ubee.models;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModels;
import in.ubee.models.util.ModelBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * An advertisement category, as the server lists it under "categories".
 */
public class Category extends ModelBase {

    private static final long serialVersionUID = 1L;

    @JsonField(name = "id")
    private String id;

    @JsonField(name = "name")
    private String name;

    public static List<Category> parseListFromJSONArray(JSONArray jsonArray) throws InvalidMappingException {
        return JsonModels.parseArray(jsonArray, Category.class, new ArrayList<Category>());
    }

    public static JSONArray parseListToJSONArray(List<Category> categories) throws InvalidMappingException {
        return JsonModels.toJSONArray(categories);
    }

    /** Orders categories by name, ignoring case. */
    public static Comparator<Category> getComparator() {
        return new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(lhs.name), String.valueOf(rhs.name));
            }
        };
    }

    public String getId() {
        return id;
    }
}
