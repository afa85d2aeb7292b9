package in.ubee.api.profile;

import android.content.Context;

import in.ubee.models.util.PersistentModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app user's profile fields (name → value), sent with ad requests and profile uploads, and kept
 * on the device once saved.
 */
public class UserProfile extends PersistentModel {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> fields = new LinkedHashMap<>();

	public UserProfile() {
		super(0, false);
	}

	/** The saved profile, or null when none was saved. */
	public static UserProfile getSavedProfile(Context context) {
		UserProfile profile = new UserProfile();
		return profile.restore(context) ? profile : null;
	}

	public boolean isValid() {
		return !fields.isEmpty();
	}

	public Map<String, String> getFields() {
		return fields;
	}

	/** Writes the profile fields into the given object. */
	public JSONObject parseToJSON(JSONObject json) throws JSONException {
		for (Map.Entry<String, String> field : fields.entrySet()) {
			json.put(field.getKey(), field.getValue());
		}
		return json;
	}

	@Override
	public JSONObject parseToJSON() {
		try {
			return parseToJSON(new JSONObject());
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public void parseFromJSON(JSONObject json) {
		fields.clear();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			fields.put(key, json.optString(key));
		}
	}

	@Override
	public String getUniqueName() {
		return "UserProfile";
	}

	@Override
	protected void onUpgrade(int savedVersion, String savedJsonModel) {
	}

	@Override
	protected void onDowngrade(int savedVersion, String savedJsonModel) {
	}
}
